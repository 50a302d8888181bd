/*
 * Stores a rotation speed (0.3926991 at first) and a direction taken from the column (1 for column
 * 1, else 0). On each depth change it gives its body that speed, negated for direction 1, once the
 * body has a listener and its angular speed is zero.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;

/**
 * A timed entity that starts rotating at a set speed, in a set direction, once its body has a listener.
 */
public class RotatingBody extends TimedEntity {

	private int direction = 0;
	private float angle;


	protected RotatingBody(GameEntityFactory factory, int row, int col, DisplayParams params, SceneNode ownerNode) {
		// The owner goes to the superclass as null and is attached only after the angle, direction
		// and flag are set.
		super(factory, row, col, params, null);

		setAngle(0.3926991f);
		setDirection((col == 1) ? 1 : 0);
		setFlag(1, false);
		attachTo(ownerNode);
	}
	public RotatingBody(RotatingBody other) {
		super(other);
		direction = other.direction;
		angle = other.angle;
	}


	@Override
	public Object copy() { return new RotatingBody(this); }


	public void setDirection(int newDirection) { direction = newDirection; }

	public void setAngle(float newAngle) { angle = newAngle; }

	@Override
	protected void onDepthChanged(int depth) {
		super.onDepthChanged(depth);

		final RigidBody physics = getEffects();
		if(physics.getListener() != null
		&& physics.getAngularSpeed() == 0) { //begin rotation once possible
			if(direction == 0) {
				physics.setSpeed(angle);
			}
			else {
				physics.setSpeed(-angle);
			}
		}
	}
}
