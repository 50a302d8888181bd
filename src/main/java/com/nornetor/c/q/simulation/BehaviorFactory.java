package com.nornetor.c.q.simulation;

import com.nornetor.core.util.Disposable;
import com.nornetor.math.vector.Vector3;

public abstract class BehaviorFactory implements Disposable {
	/** Screen pixels per world unit; PhysicsEditor's default ptm ratio. */
	protected float pixelsPerUnit = 64;
	
	@Override public void dispose() {  }
	
	public final float getPixelsPerUnit() { return pixelsPerUnit; }

	public abstract RigidBody createBehaviorFor(Limit limit);
	
	public abstract Behavior newBehavior(int type);

	public TargetBehavior createTargetBehavior(final RigidBody part1, final RigidBody part2, final float x1, final float y1, final float x2, final float y2) {
		final Vector3 startPoint = new Vector3(x1, y1, 0);
		final Vector3 endPoint = new Vector3(x2, y2, 0);
		
		// newBehavior(1) must return a TargetBehavior, or this cast throws ClassCastException.
		TargetBehavior monitor = (TargetBehavior)newBehavior(1);
		// setPart registers this behavior as a handler on each non-null part.
		monitor.setPart(0, part1);
		monitor.setPart(1, part2);
		monitor.setPoints(startPoint, endPoint);
		// Enabled, so refresh applies the pose once both parts attach.
		monitor.setEnabled(true);
		
		return monitor;
	}	
	
	public TargetBehavior createTargetBehavior(final RigidBody part1, final RigidBody part2, final float x1, final float y1) {
		// The end point defaults to the origin.
		return createTargetBehavior(part1, part2, x1, y1, 0, 0);
	}	
	
	public PointBehavior createPointBehavior(final RigidBody part1, final RigidBody part2, final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		final Vector3 startPoint = new Vector3(x1, y1, 0);
		final Vector3 endPoint = new Vector3(x2, y2, 0);
		final Vector3 targetPoint = new Vector3(x3, y3, 0);
		
		// newBehavior(0) must return a PointBehavior. Unlike the target behavior, this one is left
		// with enabled unset.
		PointBehavior monitor = (PointBehavior)newBehavior(0);
		monitor.setPart(0, part1);
		monitor.setPart(1, part2);
		monitor.setPoints(startPoint, endPoint, targetPoint);
		
		return monitor;
	}
	
	/**
	 * A revolute joint at (offsetX, offsetY) on the first body, its reference angle the sum of
	 * the two angles.
	 */
	public TargetBehavior createJoint(final RigidBody part1, final RigidBody part2, final float offsetX, final float offsetY, final float swingAngle, final float baseAngle) {
		TargetBehavior joint = createTargetBehavior(part1, part2, offsetX, offsetY);
		joint.setReferenceAngle(swingAngle + baseAngle);
		// Made at once when both parts are already in a world; otherwise when the second joins.
		joint.register();
		return joint;
	}
	
	public abstract Body newLimit(int type, int axis, Vector3 startPos);
	public abstract Body newLimitAt(Vector3 worldP) ;
}
