/*
 * A timed entity with flag 8388608, a speed scale of 7.5 and a behaviour that turns its path to
 * follow its velocity; copies go through the copy constructor.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.c.scene.SceneNode;

public class Ball extends TimedEntity {

	protected Ball(GameWorldScreen world, int tag, int radius, DisplayParams def, SceneNode pix) {
		super(world, tag, radius, def, pix);
		addFlags(8388608);
		setSpeedScale(7.5f);
		addBehavior(new PathRotateToVelocityAction());
	}

	public Ball(Actor entity) {
		super(entity);
	}

	@Override
	public Object copy() {
		return new Ball(this);
	}

}
