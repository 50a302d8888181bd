/*
 * Behavior holding three points, an optional start position and drive settings. setPoints sets the
 * behavior's own Vector3 fields, and the getters return those same instances, so a caller who
 * changes a returned vector changes the stored point.
 */
package com.nornetor.c.q.simulation;

import com.nornetor.math.vector.Vector3;

public abstract class PointBehavior extends Behavior {
	private Vector3 fromPoint = new Vector3();
	private Vector3 toPoint = new Vector3();
	private Vector3 controlPoint = new Vector3();

	private float startX, startY;
	private boolean started;
	
	private float driveSpeed, driveForce;

	public void setPoints(Vector3 a, Vector3 b, Vector3 c) {
		fromPoint.set(a);
		toPoint.set(b);
		controlPoint.set(c);
	}
	
	/**
	 * started records that a start position has been given.
	 */
	public void setStart(float x, float y) { startX = x; startY = y; started = true; }
	
	/** Motor along the axis: speed and the most force it may use. */
	public void setDrive(float speed, float maxForce) { driveSpeed = speed; driveForce = maxForce; }
	
	public final Vector3 getFromPoint() { return fromPoint; }
	public final Vector3 getToPoint() { return toPoint; }
	public final Vector3 getControlPoint() { return controlPoint; }
	public final float getDriveSpeed() { return driveSpeed; }
	public final float getDriveForce() { return driveForce; }
}
