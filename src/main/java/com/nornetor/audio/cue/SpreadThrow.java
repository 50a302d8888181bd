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


	protected SpreadThrow(GameWorldScreen level, int type, int subType, DisplayParams params, SceneNode ownerNode) {
		super(level, type, subType, params, ownerNode);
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
		ObjectArray objects;
		// Mode 1 holds no objects. Any other mode spawns two objects of type 20020/1.
		if(mode == 1) objects = null;
		else {
			objects = new ObjectArray(2);
			for(int i = 0; i < 2; i += 1) {
				objects.add(getFactory().spawn(20020, 1));
			}
		}
		return objects;
	}

	@Override
	protected void throwObjects(Vector3 pos, ObjectArray items) {
		int index;
		setCounter(1);
		for(int i = 0; i < 2; i += 1) {
			// Removes index 1, then index 0, so removing one never shifts the other.
			index = 2 - i - 1;
			final Actor object = (Actor) items.removeAt(index);
			// i/2 is integer division and is 0 for both passes. Both throws use 0.15707964:
			// negative for the first, positive for the second.
			float rotation = (i/2 + 1)*0.15707964f;
			if((i & 1) == 0) rotation = -rotation;
			launchObject(object, pos, rotation);
			object.setCounter(1);
		}
		final BuoyantEntity ownerEntity = getOwner();
		ownerEntity.spawnEffect(this, null, getBox().getWidth(), 20034, 0, null);
		// Plays the owner's cue 3 after the effect spawns.
		ownerEntity.getTimer().lookupSimple(3);
	}
}
