/*
 * Accumulates textured quads as positions and texture coordinates in the inherited data array, and
 * acts as a QuadDrawer so sprite drawing can be redirected into it. addQuad writes positions at
 * dataPos in one of three layouts chosen by typeId and flag bit 2. writeQuad then writes
 * coordinates at writePos in the same layout, and addMappedQuad calls the two in that order. In
 * strip mode the fields hold the last quad's edge, which decides whether joining vertices are
 * needed. draw turns pixel rectangles into texture coordinates and resets the contents when the
 * sprite changes.
 */
package com.nornetor.c.n.d.entity;

import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.engine.graphics.render.BatchBuffer;
import com.nornetor.render.node.Entity;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.node.SlotNode;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Surface2;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.QuadDrawer;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.PointTransforms;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;

public class VertexBuffer extends BatchBuffer
	implements QuadDrawer
{
	private static final Box3 tmpRect = new Box3();
	/**
	 * These scratch rectangles are shared by every instance; each mapped addMappedQuad call
	 * overwrites them.
	 */
	private static final Rectangle srcQuad = new Rectangle();
	private static final Rectangle dstQuad = new Rectangle();

	// Last quad written in strip mode, used to join consecutive quads
	private float lastTop;
	/**
	 * lastLeft holds the previous quad's max x, and lastRight its max y.
	 */
	private float lastLeft;
	private float lastRight;
	// True when the last strip quad was preceded by two joining vertices
	private boolean joined;

	public VertexBuffer(RenderContext context, int level,
		int styleFlags)
	{
		super(context, styleFlags);
		setLevel(level);
	}

	public VertexBuffer(VertexBuffer src)
	{
		super(src);
		
		lastTop = src.lastTop;
		lastLeft = src.lastLeft;
		lastRight = src.lastRight;
		joined = src.joined;
	}

	public VertexBuffer(VertexBuffer[] srcs, Transform[] xforms)
	{
		// srcs must hold at least one buffer; the first one supplies the copied state.
		this(srcs[0]);
		
		int numQuads = countVertices(srcs);
		setLevel(numQuads);
		for (int i=0; i<srcs.length; i++)
		{
			// A null xforms array appends every source untransformed.
			append(srcs[i], (xforms == null) ? null : xforms[i]);
		}
	}
	
	@Override
	public Object copy()
	{
		return new VertexBuffer(this);
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// MAX_VALUE means there is no strip quad yet, so the next addQuad adds no joining
		// vertices.
		lastTop = java.lang.Float.MAX_VALUE;
	}

	public final void addQuad(float min_x, float min_y, float max_x, float max_y)
	{
		final float[] data = this.data;
		final short stride = this.stride;
		
		if (typeId == 4)
		{
			int pos;
			// A quad continues the strip when it starts at the previous max x with the same y
			// range. E.g. after (0,0)-(10,5), the quad (10,0)-(20,5) continues, but then
			// (30,0)-(40,5) does not and is preceded by (20,5) and (30,0).
			joined = (lastTop != java.lang.Float.MAX_VALUE) &&
				((min_y != lastTop) ||
				 (min_x != lastLeft) ||
				 (max_y != lastRight));
			if (joined)
			{
				pos = dataPos;
				data[pos] = lastLeft; data[pos+1] = lastRight; pos += stride;
				data[pos] = min_x; data[pos+1] = min_y; pos += stride;
				dataPos = pos;
			}
			lastTop = min_y;
			lastLeft = max_x;
			lastRight = max_y;

			pos = dataPos;
			data[pos] = min_x; data[pos+1] = min_y; pos += stride;
			data[pos] = min_x; data[pos+1] = max_y; pos += stride;
			data[pos] = max_x; data[pos+1] = min_y; pos += stride;
			data[pos] = max_x; data[pos+1] = max_y; pos += stride;
			dataPos = pos;
		}
		else if ((flags & 2) != 0)
		{
			int pos = dataPos;
			// Two triangles make six vertices; the shared corners (max_x, min_y) and (min_x,
			// max_y) are written twice.
			data[pos] = min_x; data[pos+1] = min_y; pos += stride;
			data[pos] = min_x; data[pos+1] = max_y; pos += stride;
			data[pos] = max_x; data[pos+1] = min_y; pos += stride;

			data[pos] = max_x; data[pos+1] = min_y; pos += stride;
			data[pos] = min_x; data[pos+1] = max_y; pos += stride;
			data[pos] = max_x; data[pos+1] = max_y; pos += stride;
			dataPos = pos;
		}
		else
		{
			int pos = dataPos;
			// The same two-triangle split starts from (min_x, max_y) here; writeQuad mirrors this
			// order when flag 2 is clear.
			data[pos] = min_x; data[pos+1] = max_y; pos += stride;
			data[pos] = min_x; data[pos+1] = min_y; pos += stride;
			data[pos] = max_x; data[pos+1] = max_y; pos += stride;

			data[pos] = max_x; data[pos+1] = max_y; pos += stride;
			data[pos] = min_x; data[pos+1] = min_y; pos += stride;
			data[pos] = max_x; data[pos+1] = min_y; pos += stride;
			dataPos = pos;
		}
	}
	
	public final void addMappedQuad(float min_x, float min_y,
		float max_x, float max_y, int vertexOrder,
		float min_u, float min_v, float max_u, float max_v, int mapIndex)
	{
		// Only vertexOrder 9 with map index 0 skips the rectangle transform; any other combination
		// writes the rectangle produced by LayoutUtil.transformRect.
		if ((vertexOrder == 9) && (mapIndex == 0))
		{
			addQuad(min_x, min_y, max_x, max_y);
		}
		else
		{
			Rectangle src = srcQuad;
			Rectangle dst = dstQuad;
			dst.minX = min_x;
			dst.minY = min_y;
			dst.maxX = max_x;
			dst.maxY = max_y;
			LayoutUtil.transformRect(dst, src, vertexOrder, mapIndex);
			
			addQuad(src.minX, src.minY, src.maxX, src.maxY);
		}
		// Coordinates always go at offset 0 and advance writePos, paired with the positions just
		// written.
		writeQuad(0, true, min_u, min_v, max_u, max_v, mapIndex);
	}
	
	public final void writeQuad(final int iface, boolean changeLen,
		float min_u, float min_v, float max_u, float max_v, final int mapIndex)
	{
		final float[] data = this.data;
		final short stride = this.stride;
		// Each step of iface moves the start by two floats, selecting another float pair within
		// the vertex.
		int pos = writePos + (iface<<1);

		if (typeId == 4)
		{
			// joined comes from the most recent addQuad, so that quad's positions must be written
			// first; skipping its two joining vertices puts the coordinates on the quad's own
			// four.
			if (typeId == 4 && joined)
			{
				// Skip the two vertices that join this quad to the previous one
				pos += stride<<1;
			}
			if (mapIndex == 0)
			{
				data[pos] = min_u; data[pos+1] = min_v; pos += stride;
				data[pos] = min_u; data[pos+1] = max_v; pos += stride;
				data[pos] = max_u; data[pos+1] = min_v; pos += stride;
				data[pos] = max_u; data[pos+1] = max_v;
			}
			else
			{
				// map gives each corner's vertex slot; pos then moves to slot 3, the last vertex.
				int[] map = vertexOrder[mapIndex + 0];
				data[pos + (map[0] * stride)] = min_u; data[pos + 1 + (map[0] * stride)] = min_v;
				data[pos + (map[1] * stride)] = max_u; data[pos + 1 + (map[1] * stride)] = min_v;
				data[pos + (map[2] * stride)] = max_u; data[pos + 1 + (map[2] * stride)] = max_v;
				data[pos + (map[3] * stride)] = min_u; data[pos + 1 + (map[3] * stride)] = max_v;
				pos += stride * 3;
			}
		}
		else
		{
			// Swapping v lines this order up with addQuad's flag-2 order, so in either case each
			// vertex gets its own corner; e.g. vertex (min_x, min_y) gets (min_u, min_v).
			if ((flags & 2) != 0)
			{
				float temp = min_v;
				min_v = max_v;
				max_v = temp;
			}
			if (mapIndex == 0)
			{
				data[pos] = min_u; data[pos+1] = max_v; pos += stride;
				data[pos] = min_u; data[pos+1] = min_v; pos += stride;
				data[pos] = max_u; data[pos+1] = max_v; pos += stride;
				data[pos] = max_u; data[pos+1] = max_v; pos += stride;
				data[pos] = min_u; data[pos+1] = min_v; pos += stride;
				data[pos] = max_u; data[pos+1] = min_v;
			}
			else
			{
				int[] map = vertexOrder[mapIndex + 0];
				data[pos + (map[0] * stride)] = min_u; data[pos + 1 + (map[0] * stride)] = max_v;
				data[pos + (map[1] * stride)] = max_u; data[pos + 1 + (map[1] * stride)] = max_v;
				data[pos + (map[2] * stride)] = max_u; data[pos + 1 + (map[2] * stride)] = min_v;
				data[pos + (map[3] * stride)] = min_u; data[pos + 1 + (map[3] * stride)] = min_v;

				// The four corners are expanded to six vertices as slots 0, 1, 2, 2, 1, 3; slot 3
				// is copied to 5 before slot 2 overwrites it.
				data[pos + stride * 5] = data[pos + stride * 3]; data[pos + 1 + stride * 5] = data[pos + 1 + stride * 3];
				data[pos + stride * 3] = data[pos + stride * 2]; data[pos + 1 + stride * 3] = data[pos + 1 + stride * 2];
				data[pos + stride * 4] = data[pos + stride * 1]; data[pos + 1 + stride * 4] = data[pos + 1 + stride * 1];
				pos += stride * 5;
			}
		}
		// In every branch pos is on the last vertex written, so adding stride moves
		// past it.
		if (changeLen) { writePos = pos + stride; }
	}
	
	//
	// QuadDrawer interface implementation
	//
	@Override
	public void draw(ImageData sprite, float srcX, float srcY,
		float srcWidth, float srcHeight, int mapIndex,
		float x, float y, float width, float height, int vertexOrder)
	{
		// A different sprite discards every quad written so far, since their coordinates belong to
		// the old image.
		if (sprite != parent)
		{
			setSprite(sprite);
			reset();
		}
		int spriteWidth = parent.getWidth();
		int spriteHeight = parent.getHeight();
		
		// The pixel rectangle becomes texture space; e.g. sprite 256x128 and source (64, 32, 32,
		// 32) give u 0.25 to 0.375 and v 0.25 to 0.5. A zero width or height yields infinite or
		// NaN floats.
		float minU = srcX / spriteWidth;
		float minV = srcY / spriteHeight;
		float maxU = minU + (srcWidth / spriteWidth);
		float maxV = minV + (srcHeight / spriteHeight);
		addMappedQuad(x, y, x + width, y + height, vertexOrder, minU, minV,
			maxU, maxV, mapIndex);
	}

	public void setSprite(ImageData image)
	{
		this.parent = image;

		Surface2 material = this.material.getSlot(0);
		// The first use creates the slot 0 surface; later calls only retarget it when the image
		// differs.
		if (material == null)
		{
			material = world.initEventTable(image);
			this.material.setSlot(0, material);
		}
		else if (material.getMaterial() != image)
		{
			material.setMaterial(image);
		}
		
		// The blend mode follows the image's opacity on every call, even when the image is
		// unchanged.
		if (isOpaque(image))
		{
			material.setDefaultBlend();
		}
		else
		{
			material.setAltBlend();
		}
	}
	
	public final void transform(Rectangle src, Rectangle dst)
	{
		// Source and destination are the same array, so every stored vertex is rewritten in place.
		PointTransforms.transform(data, data, stride, src, dst);
		addFlags(1);
	}
	
	@Override
	public boolean sameAs(Entity arg)
	{
		return (arg instanceof VertexBuffer) ?
			sameAs((VertexBuffer)arg) :
			false;
	}
	
	public boolean sameAs(VertexBuffer arg)
	{
		boolean b = super.sameAs(arg);
		
		return b;
	}

	/*
	 * Other names the callers use for the members above.
	 */
	public final void configure(SlotNode material, boolean visible)
	{
		setMaterial(material, visible);
	}

	public final ImageData getSprite()
	{
		return getParent();
	}

	public final void clearBuffer()
	{
		reset();
	}

	public final void setTransform(float x0, float y0, float u0, float v0, float x1, float y1,
		float u1, float v1, float x2, float y2, float u2, float v2)
	{
		putTriangle(x0, y0, u0, v0, x1, y1, u1, v1, x2, y2, u2, v2);
	}

	public final void setTransform3d(float x00, float y00, float x01, float y01, float x02, float y02,
		float x10, float y10, float x11, float y11, float x12, float y12,
		float x20, float y20, float x21, float y21, float x22, float y22)
	{
		putTriangleSet(x00, y00, x01, y01, x02, y02, x10, y10, x11, y11, x12, y12,
			x20, y20, x21, y21, x22, y22);
	}

	public final void setColor(float x, float y, float w, float h, int vertexOrder,
		float minU, float minV, float maxU, float maxV, int mapIndex)
	{
		// Width and height become the max corner, so (x, y, w, h) = (2, 3, 4, 5) adds the quad (2,
		// 3)-(6, 8).
		addMappedQuad(x, y, x + w, y + h, vertexOrder, minU, minV, maxU, maxV, mapIndex);
	}

	public final void setCropRect(Rectangle src, Rectangle dst)
	{
		transform(src, dst);
	}

	public final float hitDistance(Ray3D ray)
	{
		return measure(ray);
	}

	public final void drawTo(RenderTarget target, Transform transform, int strategy)
	{
		draw(target, transform, strategy);
	}

	public final SlotNode getAppearance()
	{
		return getMaterial();
	}

	public final void setAppearance(SlotNode appearance)
	{
		setMaterialDefault(appearance);
	}

	/**
	 * Draws the source region of image over the given area (see draw).
	 */
	public final void setTexture(ImageData image, int srcX, int srcY, int srcWidth, int srcHeight,
		int mapIndex, int x, int y, int width, int height, int vertexOrder)
	{
		draw(image, srcX, srcY, srcWidth, srcHeight, mapIndex, x, y, width, height, vertexOrder);
	}

	/**
	 * One quad over the given corners.
	 */
	public final void setBounds(float left, float top, float right, float bottom)
	{
		addQuad(left, top, right, bottom);
	}
}
