/*
 * An actor that pushes an attacking effector sideways by a fixed length whose sign depends on its
 * side, and stretches its bounds vertically to fit the view box.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.scene.SceneNode;

public class Arm extends Actor {
	private int side = 0;
	private float length;

	/**
	 * Length starts at five times the owner's radius; kind 1 gives side 1 and any other kind gives
	 * side 0. The superclass is built with no scene node, and pix is attached at the end.
	 */
	protected Arm(GameEntityFactory factory, int tag, int kind, DisplayParams def, SceneNode pix) {
		super(factory, tag, kind, def, null);
		orFlags(2, 8192);
		setLength(getOwner().getRadius() * 5);
		setSide(kind == 1 ? 1 : 0);
		orFlags(2, 4);
		setFlag(1, false);
		attachTo(pix);
	}

	public Arm(Arm entity) {
		super(entity);
		this.side = entity.side;
		this.length = entity.length;
	}

	@Override
	public Object copy() {
		return new Arm(this);
	}

	public void setSide(int side) {
		this.side = side;
	}

	public final int getSide() {
		return side;
	}
	
	public void setLength(float length) {
		this.length = length;
	}

	@Override
	public void onAttacked(Effector ball, Actor source) {
		super.onAttacked(ball, source);
		// Side 0 pushes by minus length; side 1, or any other nonzero side, pushes by plus length.
		if (side == 0) {
			ball.apply(-length);
		} else {
			ball.apply(length);
		}
	}

	@Override
	protected Box3 computeBounds(Box3 contentBounds, Box3 targetBounds) {
		// The factor maps content height onto the view box top, so maxY 400 over a height of 200
		// doubles minY and maxY and leaves X untouched.
		float length = getViewMetrics().getBox().maxY;
		length /= contentBounds.getHeight();
		targetBounds.set(contentBounds);
		targetBounds.minY *= length;
		targetBounds.maxY *= length;
		return targetBounds;
	}

}
