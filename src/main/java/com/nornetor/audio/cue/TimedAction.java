/*
 * Builds an actor with speed scale 0, flags 20971520 added and its spawn limit enabled. When hit
 * while flag 1024 is set, it deactivates and then calls onTimeout, so subclasses supply only the
 * timeout action.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.SpawnParams;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.scene.SceneNode;

/**
 * An actor that deactivates and calls <code>onTimeout</code> when it is hit while flag 1024 is set.
 */
public abstract class TimedAction extends Actor {


	protected TimedAction(GameWorldScreen level, int type, int subType, DisplayParams params, SceneNode owner) {
		super(level, type, subType, params, owner);
		
		setSpeedScale(0);
		addFlags(20971520);
	}
	public TimedAction(TimedAction other) {
		super(other);
	}


	@Override
	protected Limit createSpec(DisplayParams params, SpawnParams spawnParams) {
		final Limit limit = super.createSpec(params, spawnParams);
		limit.enabled = true;
		return limit;
	}


	@Override
	public void onHit(Connection coll, Actor other) {
		// A hit without flag 1024 does nothing.
		if(hasFlag(1024)) {
			deactivate(false);
			// Runs after deactivate(false), so the subclass sees the actor already deactivated.
			onTimeout();
		}
	}
	protected abstract void onTimeout();
}
