/*
 * An actor whose strength is its range converted to pixels by its owner. Apart from that, it
 * passes construction and copying on to the actor base.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;

public class MeasuredSprite extends Actor {

	protected MeasuredSprite(GameWorldScreen world, int maxHealth, int moveSpeed, DisplayParams def, SceneNode px) {
		super(world, maxHealth, moveSpeed, def, px);
	}

	public MeasuredSprite(MeasuredSprite entity) {
		super(entity);
	}

	@Override
	public Object copy() {
		return new MeasuredSprite(this);
	}

	@Override
	protected float computeStrength() {
		return getOwner().toPixels(getRange());
	}
}
