/*
 * Colored element that clears its target with its color and then, if it holds a sprite, draws that
 * sprite sized to the target. readFloats with reference 20 sets the sprite's crop, and acquire and
 * release count into depth.
 */
package com.nornetor.c.n.d.effects;

import com.nornetor.core.actor.Actor;
import com.nornetor.c.flags.BitOps;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.Drawable;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.node.Sprite;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.util.ObjectCopier;

public class StateNode extends ColoredElement implements Drawable, Actor {
	
	private int phase;
	private int timer;
	
	private byte depth;
	
	private int flags8;
	private ImageData anchor;
	
	private Sprite child;
	
	protected StateNode(StateNode copy) {
		super(copy);
		depth = copy.depth;
		flags8 = copy.flags8;
		anchor = copy.anchor;
		phase = copy.phase;
		timer = copy.timer;
		child = (Sprite) ObjectCopier.copyOf(copy.child);
	}
	
	public StateNode(RenderContext engine) {
		super(engine, 413, 0, 0);
	}
	
	@Override
	public Object copy() { return new StateNode(this); }

	public void setChildBounds(int x, int y, int w, int h) {
		if (child != null) {
			child.setCrop(x, y, w, h);
		}
	}
	
	/**
	 * True when bit 1 of flags8 is set; draw checks it only when there is no sprite.
	 */
	public final boolean isActive() { return BitOps.intersects(flags8, 1); }

	/**
	 * The time this node allows before its next change for mask.
	 */
	public final int limitFor(int mask) { return computeLimit(mask); }

	@Override
	public boolean readFloats(int reference, float[] src) {
		boolean result = super.readFloats(reference, src);
		if (!result) {
			switch (reference) {
			case 20:
				// The origin comes from the first two floats. Width and height default to the
				// anchor size and, when four floats are given, are clamped to 0..size, so 500 on a
				// 256-wide anchor gives 256.
				final int x = (int) src[0];
				final int y = (int) src[1];
				int w = anchor.getWidth();
				int h = anchor.getHeight();
				if (src.length == 4) {
					w = MathUtil.clamp((int) src[2], 0, w);
					h = MathUtil.clamp((int) src[3], 0, h);
				}
				// Without a sprite the crop is dropped, yet the reference still counts as handled.
				setChildBounds(x, y, w, h);
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void draw(Canvas2 graphics, Transform transform, int flags) {
		RenderTarget engine = (RenderTarget) graphics;
		Sprite sprite3 = child;
		int flags2 = this.flags8;
		// A sprite-less active node forces bit 1 into the clear flags, while flags8 itself stays
		// unchanged.
		if (sprite3 == null && isActive()) {
			flags2 |= 1;
		}
		engine.clear(color, flags2);
		
		if (sprite3 != null) {
			sprite3.setSize(engine.getWidth(), engine.getHeight());
			sprite3.draw(engine, transform, flags);
		}
	}

	@Override
	public final void acquire(Object reference) {
		depth++;
	}

	@Override
	public final void release(Object reference) {
		depth--;
	}

}
