/*
 * An abstract timed entity that holds a counter array created by the subclass and acts only while
 * the counter is non-empty and flag 2097152 is clear. Accepting a contact consumes one use, and
 * removability follows the same check.
 */
package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public abstract class CountedEntity extends TimedEntity implements ContactFilter {
	private ObjectArray counter;

	public CountedEntity(GameWorldScreen world, int tag, int radius, DisplayParams def, SceneNode pix) {
		super(world, tag, radius, def, pix);
		counter = createCounter();
		addFlags(8388608);
		setSpeedScale(3.0f);
		addBehavior(new PathRotateToVelocityAction());
	}

	public CountedEntity(CountedEntity entity) {
		super(entity);
		// A copy gets its own counter array from ObjectArray.copy rather than reusing the original
		// reference.
		counter = ObjectArray.copy(entity.counter);
	}

	protected final ObjectArray getCounter() {
		return counter;
	}

	protected final int getCount() {
		return counter == null ? 0 : counter.getSize();
	}

	@Override
	public boolean accepts(Vector3 velocity) {
		// A contact is accepted only when the entity can act, and accepting it calls consume
		// first, so the check and the spending happen together.
		if (canAct()) {
			consume();
			return true;
		}
		return false;
	}

	@Override
	public boolean isRemovable() {
		return canAct();
	}

	protected final boolean hasCount() {
		// Flag 2097152 blocks acting even when the counter still holds entries; a null counter
		// counts as zero.
		return !hasFlags(2097152) && getCount() > 0;
	}

	protected boolean canAct() {
		return hasCount();
	}

	protected abstract ObjectArray createCounter();

	protected abstract void consume();

}
