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
	public ThrowableObject(GameWorldScreen A, int row, int col, DisplayParams P, SceneNode owner) {
		super(A, row, col, P, owner);

		setSpeedScale(3);
	}


	@Override
	protected boolean canAct() {
		final boolean A2 = super.canAct();
		// When the superclass refuses, acting is still allowed only if state is not 1 and
		// prepareThrow has set throwState to 0.
		return (A2 || state == 1 || throwState != 0) ? A2 : true;
	}
	@Override
	protected void consume() {
		// Throws from the body's current position. obtain and release must stay paired.
		if(hasCount()) {
			final RigidBody B1 = getEffects();
			final Vector3 A1 = Vector3.obtain();
			B1.readPosition(A1);
			throwObjects(A1, getCounter());
			Vector3.release();
			// A thrower that was never prepared releases its target right after throwing. A
			// prepared one releases it only once its count is gone, after moving to state 1.
			if(throwState == -1) {
				final AbstractBuilding A2 = (AbstractBuilding) getOwner();
				A2.releaseTarget(this);
			}
		}
		else if(throwState == 0) {
			setState(1);
			final AbstractBuilding A2 = (AbstractBuilding) getOwner();
			A2.releaseTarget(this);
		}
	}
	/**
	 * Connects the object to the owner's primary part and places it beside this object,
	 * rotated by the given angle.
	 */
	protected void launchObject(Actor A4, Vector3 A2, float A6) {
		final AbstractBuilding A = (AbstractBuilding) getOwner();
		A.addUnit(A4);
		A4.release();
		A.connectBodies(A.getPrimaryPart(), A4);
		final Vector3 B1 = Vector3.obtain();
		B1.setRotatedZ(A2, A6);
		A4.getEffects().setPosition(B1);
		final Box3 A3 = getBox();
		final Box3 C = A4.getBox();
		// Gap from this box's top to the object's bottom for a positive angle, or from its bottom
		// to the object's top otherwise. It is scaled by 1.1 and rotated toward A2.
		final float B2 = (A6 > 0) ? (A3.maxY - C.minY) : (A3.minY - C.maxY);
		B1.x = 0;
		B1.y = B2*1.1f;
		B1.setRotatedZ(B1, MathUtil.atan2Safe(A2.x, A2.y));
		final Transform A9 = getPaint(), A10 = A4.ensurePaint();
		// Copies this object's paint, then replaces axis 0 with the offset.
		A10.applyFrom(A9);
		A10.setAxisFrom(0, B1);
		A4.setSelected(true);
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
	public void onParticle(Particle A2) {
		super.onParticle(A2);
		final ObjectArray A = getCounter();
		if(A != null) throwParticles(A, A2);
	}

	/**
	 * The held objects emit the particle along with this one.
	 */
	protected void throwParticles(ObjectArray items, Particle particle) {
		for (int i = 0, n = items.size(); i < n; i++) {
			((Actor) items.get(i)).setCycle(particle);
		}
	}

	protected abstract void throwObjects(Vector3 A, ObjectArray B);
}
