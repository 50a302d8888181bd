package com.nornetor.c.q.simulation;

import com.nornetor.math.vector.Vector3;

public abstract class PointBehavior extends Behavior {
	private Vector3 fromPoint = new Vector3();
	private Vector3 toPoint = new Vector3();
	private Vector3 controlPoint = new Vector3();

	private float startX, startY;
	private boolean started;

	public void setPoints(Vector3 a, Vector3 b, Vector3 c) {
		fromPoint.set(a);
		toPoint.set(b);
		controlPoint.set(c);
	}
	
	/**
	 * started records only that setStart was called; no method here clears it.
	 */
	public void setStart(float x, float y) { startX = x; startY = y; started = true; }
}
