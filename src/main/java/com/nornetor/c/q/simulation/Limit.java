/*
 * Per-body configuration: a skeleton sprite and an index, each also stored under alias fields,
 * plus gain, scale, offset and a limit value.
 */
package com.nornetor.c.q.simulation;

import com.nornetor.c.l.effect.Sprite;

public class Limit {
	public final Sprite skeleton;
	public final int index;
	/** Other names callers use: sprite for skeleton; bodyType, mode and type for index. */
	public final Sprite sprite;
	public final int bodyType, mode, type;

	public boolean active, enabled;
	
	public float lowerFlag;
	public float limitValue;
	
	public float gain, scale, offset;

	public Limit(Sprite skel, int index) {
		skeleton = skel;
		this.index = index;
		sprite = skel;
		bodyType = mode = type = index;
		
		scale = 1;
		offset = 0;
		gain = 1;
		active = false;
		setLimit(Float.MAX_VALUE);
	}
	
	/**
	 * Float.MAX_VALUE means no limit and sets lowerFlag to 1; any other value sets it to 0.
	 * RigidBody reads both fields to derive minLimit and getCurrentSpeed.
	 */
	public void setLimit(float value) {
		this.limitValue = value;
		if (value == Float.MAX_VALUE)
			this.lowerFlag = 1;
		else
			this.lowerFlag = 0;
	}
}
