package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;

/**
 * A thrower that throws two objects at opposite angles.
 */
public class SpreadThrow extends ThrowableObject {


	protected SpreadThrow(GameWorldScreen level, int type, int subType, DisplayParams P, SceneNode M) {
		super(level, type, subType, P, M);
	}
	public SpreadThrow(SpreadThrow other) {
		super(other);
	}


	@Override
	public Object copy() { return new SpreadThrow(this); }


	/**
	 * Creates the two objects to throw, or null in mode 1.
	 */
	@Override
	protected ObjectArray createCounter() {
		ObjectArray A;
		// Mode 1 holds no objects. Any other mode spawns two objects of type 20020/1.
		if(mode == 1) A = null;
		else {
			A = new ObjectArray(2);
			for(int A1 = 0; A1 < 2; A1 += 1) {
				A.add(getFactory().spawn(20020, 1));
			}
		}
		return A;
	}

	@Override
	protected void throwObjects(Vector3 pos, ObjectArray items) {
		int C;
		setCounter(1);
		for(int A1 = 0; A1 < 2; A1 += 1) {
			// Removes index 1, then index 0, so removing one never shifts the other.
			C = 2 - A1 - 1;
			final Actor A2 = (Actor) items.removeAt(C);
			// A1/2 is integer division and is 0 for both passes. Both throws use 0.15707964:
			// negative for the first, positive for the second.
			float rotation = (A1/2 + 1)*0.15707964f;
			if((A1 & 1) == 0) rotation = -rotation;
			launchObject(A2, pos, rotation);
			A2.setCounter(1);
		}
		final BuoyantEntity A = getOwner();
		A.spawnEffect(this, null, getBox().getWidth(), 20034, 0, null);
		// Plays the owner's cue 3 after the effect spawns.
		A.getTimer().lookupSimple(3);
	}
}
