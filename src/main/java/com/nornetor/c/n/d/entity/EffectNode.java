/*
 * Sprite batch that writes its geometry into a VertexBuffer held in shape and keeps a bounds box,
 * bounds3, grown by every triangle or quad it writes. Each write goes to the buffer first and then
 * expands the bounds, and draw blends the node color before letting the buffer draw. advance steps
 * a TileGrid animation by translating the buffer by the cell-position difference. setParts merges
 * other nodes' buffers and bounds into one. The node owns its buffer: replacing the buffer or
 * disposing the node disposes it.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.core.node.RectUtil;
import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.CountingSink;

public class EffectNode extends SpriteBatch implements Attachable {
	
	/**
	 * Scratch rectangles are static, so every instance shares them for setColor's bounds math.
	 */
	private static final Rectangle scratchA = new Rectangle(); // for setColor
	private static final Rectangle scratchB = new Rectangle();
	
	private VertexBuffer shape;
	
	private int frameCount2; // counts advance() calls
	
	public EffectNode(RenderContext engine, int flag) {
		super(engine, flag);
		setShape(engine.createStyleNode(0, 
				BufferFlags.flagsForBuffer(flag, false)));
		// Bit 0x20 of flag goes to configure, and bit 0x40 decides whether the node starts
		// enabled.
		shape.configure(engine.createEffect(flag), (flag & 0x20) != 0);
		// The bounds are reset here so that later writes expand them from nothing.
		bounds3.initExpandToFit();
		setFlagBits(3, 14);
		setEnabled((flag & 0x40) != 0);
	}
	
	public EffectNode(EffectNode copy) {
		super(copy);
		setShape((VertexBuffer) copy.shape.copy());
	}
	
	@Override
	public Object copy() { return new EffectNode(this); }
	
	@Override
	protected void onDispose() {
		super.onDispose();
		// The buffer belongs to this node and is disposed along with it.
		shape.dispose();
	}
	
	@Override
	public void setName(String name) { super.setName(name); }
	
	protected void setShape(VertexBuffer buffer) {
		// The previous buffer is disposed on replacement, so a buffer handed over here belongs to
		// this node from then on.
		if (shape != null) {
			shape.dispose();
		}
		shape = buffer;
	}
	
	/**
	 * Disabling sets bit 256 in flag group 2, and renderAtDistance tests that bit.
	 */
	public void setEnabled(boolean enabled) { setBits(2, 256, !enabled); }
	
	@Override
	public void setDepth3(int depth) {
		super.setDepth3(depth);
		// Integer division rounds up the half: depth 3 gives level 2, and depth 4 also gives 2.
		shape.setLevel((depth+1) / 2);
		resetState();
	}

	@Override
	public void reset() {
		super.reset();
		shape.clearBuffer();
		resetState();
	}

	/**
	 * Returns the animation to frame 0 and empties the bounds, since advance measures its cell
	 * offsets from currentFrame.
	 */
	private void resetState() {
		currentFrame = 0;
		bounds3.initExpandToFit();
		requestRedraw();
		setFlagBits(3, 2);
	}
	
	@Override
	public void setImage(ImageData image) {
		super.setImage(image);
		shape.setSprite(image);
		setFlagBits(3, 2);
	}
	
	
	@Override
	public void setImageSize(ImageData image, int x, int y) {
		super.setImageSize(image, x, y);
		if (image != null) {
			shape.getSlots().getSlot(0).setTexOffset(x, y);
		}
	}
	
	@Override
	public final void setTransform(
			float x1, float y1, float u1, float v1, float x2, float y2, 
			float u2, float v2, float x3, float y3, float u3, float v3) {
		shape.setTransform(x1, y1, u1, v1, x2, y2, u2, v2, x3, y3, u3, v3);
		// Only x and y of each vertex grow the bounds; the u and v values are ignored.
		bounds3.expandToPoint(x1, y1);
		bounds3.expandToPoint(x2, y2);
		bounds3.expandToPoint(x3, y3);
	}
	
	@Override
	public final void setTransform3d(float x1, float y1, float z1, 
			float u1, float v1, float w1, float x2, float y2, float z2, 
			float u2, float v2, float w2, float x3, float y3, float z3, 
			float u3, float v3, float w3) {
		shape.setTransform3d(x1, y1, z1, u1, v1, w1, x2, y2, z2, 
				u2, v2, w2, x3, y3, z3, u3, v3, w3);
		// The bounds stay two-dimensional, so the z values are not used.
		bounds3.expandToPoint(x1, y1);
		bounds3.expandToPoint(x2, y2);
		bounds3.expandToPoint(x3, y3);
	}
	
	@Override
	public final void setColor(float x, float y, float w, float h,
			int reds, float u1, float v1, float u2, float v2,
			int greens) {
		shape.setColor(x, y, w, h, reds, u1, v1, u2, v2, greens);
		final Rectangle result = scratchA;
		final Rectangle intermediate = scratchB;
		
		intermediate.set(x, y, w, h);
		// The rectangle is transformed by the reds and greens arguments before it grows the
		// bounds, so the bounds follow the written quad rather than the raw rectangle.
		RectUtil.transformRect(intermediate, result, reds, greens);
		bounds3.expandToFitRect(result);
	}

	@Override
	public final void setQuad(Rectangle dst, Rectangle src, Rectangle crop, int color) {
		if (crop != null) {
			// A non-null crop is written first with writeQuad, and then the quad goes through
			// setColor with layout 128.
			shape.writeQuad(1, false, crop.minX, crop.minY, crop.maxX, crop.maxY, color);
		}
		setColor(dst.minX, dst.minY, dst.maxX, dst.maxY, 128, 
				src.minX, src.minY, src.maxX, src.maxY, color);
	}
	
	@Override
	protected Box3 computeBounds(Box3 dest, Box3 tempBounds) {
		// With bounds that were never expanded, null is returned instead of a box.
		return !bounds3.isExpanded() ? null : super.computeBounds(dest, tempBounds);
	}
	
	@Override
	protected void applyBounds(Box3 box) {
		// The buffer transform is skipped only when flags (2, 4) are set and the state is 0.
		if (!testFlags(2, 4) || getState() != 0) {
			shape.applyTransform(box);
		}
	}

	@Override
	public void draw(Canvas2 graphics, Transform local, int flags) {
		RenderTarget engine = (RenderTarget) graphics;
		engine.blendAlpha(color, flags);
		shape.drawTo(engine, local, flags);
	}
	
	@Override
	public void advance(int state, int timeIndex, float x, float y, float w, float h, int color) {
		final TileGrid grid = getGrid();
		// A zero call count marks the first call, which measures from cell 0 rather than from the
		// current frame.
		final boolean firstCall = (frameCount2 == 0);
		
		if (grid != null) {
			if (state != currentFrame || firstCall) {
				final int offset = getOffset();
				final int from = firstCall ? 0 : offset + currentFrame;
				final int to = offset + state;
				final ImageData image = getImage();
				float x1 = grid.cellX(from);
				float y1 = grid.cellY(from);
				float x2 = grid.cellX(to);
				float y2 = grid.cellY(to);
				// The buffer moves by the difference of cell positions: cells at x 32 and 96 move
				// it by 64, or by 64/256 = 0.25 on a 256-wide image when the single-line flag is
				// 1.
				x1 = x2 - x1;
				y1 = y2 - y1;
				if (x1 != 0 || y1 != 0) {
					if (grid.getSingleLineFlag() == 1) {
						x1 = x1 / image.getWidth();
						y1 = y1 / image.getHeight();
					}
					shape.translate(x1, y1);
				}
				if (!firstCall) {
					// After the first call, a rectangle outside the current bounds sets a crop
					// from the bounds and that rectangle, using two pooled rectangles that
					// recycleCount(2) returns.
					if (!bounds3.containsRect(x, y, w, h)) {
						Rectangle box = Rectangle.obtain();
						final Rectangle crop = Rectangle.obtain();
						box.set(bounds3);
						crop.set(x, y, w, h);
						shape.setCropRect(box, crop);
						Rectangle.recycleCount(2);
					}
				}
			}
		}
		// This runs on every call, with or without a grid or a frame change.
		updateState(timeIndex);
		frameCount2++;
		currentFrame = (short) state;
	}
	
	@Override
	public void renderAtDistance(Ray3D axis, float axisSq, CountingSink sink) {
		// A disabled node, with bit 256 set, is rendered at axisSq, and no hit test is made on the
		// buffer.
		if (testFlags(2, 256)) {
			RenderUtil.renderScaled(this, Vector3.UNIT_Z, axisSq, sink, 0);
		}
		else {
			// get the actual hit
			final float dist = shape.hitDistance(axis);
			// hit detection
			if (dist != Float.MAX_VALUE) {
				RenderUtil.renderScaled(this, Vector3.UNIT_Z, dist, sink, 0);
			}
		}
	}
	
	@Override
	public boolean sameAs(SceneNode other) {
		boolean result = super.sameAs(other);
		if (result) {
			// Once the superclass accepts other, the cast requires it to be an EffectNode, and the
			// buffers must then match as well.
			EffectNode eff2 = (EffectNode) other;
			result = shape.sameAs(eff2.shape);
		}
		return result;
	}
	
	/**
	 * Merges the parts' bounds, each transformed by tf[i] when tf is given, and builds one buffer
	 * over the parts' buffers; a non-null tf needs an entry for each part.
	 */
	public void setParts(EffectNode[] parts, Transform[] tf) {
		final int count = parts.length;
		final VertexBuffer[] b = new VertexBuffer[count];
		final Rectangle box = Rectangle.obtain();
		final Rectangle box2 = Rectangle.obtain();
		box.initExpandToFit();
		for (int i = 0; i < count; i++) {
			box2.set(parts[i].bounds3);
			if (tf != null) {
				box.expandToFitTransformed(box2, tf[i]);
			}
			else {
				box.expandToFitRect(box2);
			}
			b[i] = parts[i].shape;
		}
		bounds3.set(box);
		// Both pooled rectangles are returned before the new buffer replaces, and disposes, the
		// old one.
		Rectangle.recycleCount(2);
		setShape(new VertexBuffer(b, tf));
		setFrameIndex(0);
		requestRedraw();
	}
	
	@Override
	public boolean matchesStyle(SceneNode other) {
		boolean result = super.matchesStyle(other);
		if (result) {
			// A style match also needs other to be Attachable and to share this node's entity.
			if (other instanceof Attachable) {
				result = Entity.sameEntity(this, (Attachable) other);
			}
			else {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public void addChildren(SceneNode[] children) {
		// The array must be a ColoredElement[] at runtime, or the cast throws ClassCastException.
		BufferFlags.batchUpdate((ColoredElement[]) children);
	}
	
	/**
	 * The buffer is the entity that Entity.sameEntity compares in matchesStyle.
	 */
	@Override
	public final Entity getEntity() { return shape; }


	@Override
	public void attachTo(ActorEntity holder) {
		super.attachTo(holder);
		// The buffer is visible only while the node is attached to a holder and flag 1024 is set.
		shape.setVisible(holder != null && hasFlag(1024));
	}
	
	@Override
	public void setVisible(boolean vis) {
		super.setVisible(vis);
		shape.setVisible(vis);
	}

	@Override
	public void emitTri(float left, float top, float right, float bottom, int layout,
			float u1, float v1, float u2, float v2, int hue24) {
		// Forwards to setColor, so triangles grow the bounds the same way.
		setColor(left, top, right, bottom, layout, u1, v1, u2, v2, hue24);
	}

	@Override
	public void emitStrip(Rectangle left, Rectangle right, Rectangle tc, int hue24) {
		// Forwards to setQuad, including its crop handling.
		setQuad(left, right, tc, hue24);
	}
}
