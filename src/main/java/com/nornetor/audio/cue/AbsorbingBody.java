/*
 * On each hit, an actor that passes canAbsorb joins the absorbed list, the entity switches to
 * state 102, and the body's listener pairs this body with the actor's body. In mode 1 the list
 * allows just one absorption, and the body is then moved to the origin and stopped. State 102,
 * like state 2, makes isRemovable true.
 */
package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;

/**
 * Entity that absorbs the actors that hit it, pairing their bodies with its own.
 */
public abstract class AbsorbingBody extends TimedEntity {

	/**
	 * Actors taken in so far; in mode 1 a non-empty list makes canAbsorb false, so later hits are
	 * ignored.
	 */
	private ObjectArray absorbed;


	public AbsorbingBody(AbsorbingBody other) {
		super(other);
		absorbed = new ObjectArray(8, 8);
	}
	public AbsorbingBody(GameWorldScreen level, int type, int subType, DisplayParams params, SceneNode ownerNode) {
		super(level, type, subType, params, ownerNode);

		absorbed = new ObjectArray(8, 8);
	}


	@Override
	public boolean isRemovable() {
		return (state == 2) || (state == 102);
	}


	@Override
	public void onHit(Connection coll, Actor other) {
		if(canAbsorb(other)) {
			absorb(other);
		}
	}

	/**
	 * Absorbs when not in mode 1, or when nothing has been absorbed yet.
	 */
	protected boolean canAbsorb(Actor actor) {
		return (mode != 1) || (absorbed.size() <= 0);
	}
	protected void absorb(Actor actor) {
		absorbed.add(actor);
		setState(102);
		final Body listener = getEffects().getListener();
		final RigidBody body = getEffects();
		listener.addPair(body, actor.getEffects());
		// Only mode 1 resets the body; other modes keep its position and speed.
		if(mode == 1) {
			body.setPosition(Vector3.ORIGIN);
			body.setSpeed(0);
		}
		getWorld().playEffect(5);
	}
}
