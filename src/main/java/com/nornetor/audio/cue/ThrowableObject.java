package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;

/**
 * A counted entity that throws the objects it holds.
 */
public abstract class ThrowableObject extends CountedEntity implements ContactFilter {

	private int throwState = -1; // -1 until prepareThrow sets it to 0


	public ThrowableObject(ThrowableObject other) {
		super(other);
	}
	public ThrowableObject(GameWorldScreen level, int row, int col, DisplayParams params, SceneNode owner) {
		super(level, row, col, params, owner);

		setSpeedScale(3);
	}


	@Override
	protected boolean canAct() {
		final boolean allowed = super.canAct();
		// When the superclass refuses, acting is still allowed only if state is not 1 and
		// prepareThrow has set throwState to 0.
		return (allowed || state == 1 || throwState != 0) ? allowed : true;
	}
	@Override
	protected void consume() {
		// Throws from the body's current position. obtain and release must stay paired.
		if(hasCount()) {
			final RigidBody body = getEffects();
			final Vector3 position = Vector3.obtain();
			body.readPosition(position);
			throwObjects(position, getCounter());
			Vector3.release();
			// A thrower that was never prepared releases its target right after throwing. A
			// prepared one releases it only once its count is gone, after moving to state 1.
			if(throwState == -1) {
				final AbstractBuilding building = (AbstractBuilding) getOwner();
				building.releaseTarget(this);
			}
		}
		else if(throwState == 0) {
			setState(1);
			final AbstractBuilding building = (AbstractBuilding) getOwner();
			building.releaseTarget(this);
		}
	}
	/**
	 * Connects the object to the owner's primary part and places it beside this object,
	 * rotated by the given angle.
	 */
	protected void launchObject(Actor object, Vector3 pos, float angle) {
		final AbstractBuilding building = (AbstractBuilding) getOwner();
		building.addUnit(object);
		object.release();
		building.connectBodies(building.getPrimaryPart(), object);
		final Vector3 offset = Vector3.obtain();
		offset.setRotatedZ(pos, angle);
		object.getEffects().setPosition(offset);
		final Box3 box = getBox();
		final Box3 objectBox = object.getBox();
		// Gap from this box's top to the object's bottom for a positive angle, or from its bottom
		// to the object's top otherwise. It is scaled by 1.1 and rotated toward pos.
		final float gap = (angle > 0) ? (box.maxY - objectBox.minY) : (box.minY - objectBox.maxY);
		offset.x = 0;
		offset.y = gap*1.1f;
		offset.setRotatedZ(offset, MathUtil.atan2Safe(pos.x, pos.y));
		final Transform ownPaint = getPaint(), objectPaint = object.ensurePaint();
		// Copies this object's paint, then replaces axis 0 with the offset.
		objectPaint.applyFrom(ownPaint);
		objectPaint.setAxisFrom(0, offset);
		object.setSelected(true);
		Vector3.release();
	}

	/**
	 * Marks this object for throwing.
	 */
	public void prepareThrow() {
		// Sets flag 8388608 and throwState 0. This changes how canAct and consume behave.
		setFlags(8388608);
		throwState = 0;
	}

	@Override
	public void onParticle(Particle particle) {
		super.onParticle(particle);
		final ObjectArray items = getCounter();
		if(items != null) throwParticles(items, particle);
	}

	/**
	 * The held objects emit the particle along with this one.
	 */
	protected void throwParticles(ObjectArray items, Particle particle) {
		for (int i = 0, n = items.size(); i < n; i++) {
			((Actor) items.get(i)).setCycle(particle);
		}
	}

	protected abstract void throwObjects(Vector3 pos, ObjectArray items);
}
