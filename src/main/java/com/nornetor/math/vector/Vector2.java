/*
 * Static helpers that treat a two-element float array as a 2D vector, plus constant arrays.
 */
package com.nornetor.math.vector;

public abstract class Vector2 extends FloatVector {
	
	public static final float[] ZERO = {0,0};
	public static final float[] UNIT_X = {1,0};
	public static final float[] UNIT_Y = {0,1};
	public static final float[] NEG_UNIT_X = {-1,0};
	public static final float[] NEG_UNIT_Y = {0,-1};
	public static final float[] ONE = {1,1};
	
	public static void scale(float[] v, float scalar) {
		v[0] = scalar * v[0]; v[1] = scalar * v[1];
	}
	
	public static float length(float[] v) {
		float l2 = v[0] * v[0] + v[1] * v[1];
		// Skips the square root only when the squared length is exactly 1. For example, (3, 4)
		// gives 25 and returns 5, while (1, 0) returns 1 directly.
		return (l2 == 1f) ? 1f : (float)Math.sqrt(l2);
	}
	
	public static float length(float x, float y) {
		float l2 = (x * x) + (y * y);
		return (l2 == 1f) ? 1f : (float)Math.sqrt(l2);
	}
	
	public static float normalize(float[] v) {
		float a = length(v);
		// Leaves zero and unit vectors unscaled, so a zero vector never divides by zero. The
		// return value is the length before normalizing.
		if (!(a == 0f || a == 1f)) {
			float scalar = 1f / a;
			scale(v, scalar);
		}
		return a;
	}
	
}
