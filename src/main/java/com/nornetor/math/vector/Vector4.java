/*
 * Static helpers over four-float arrays treated as homogeneous coordinates, with constant points
 * (w = 1) and directions (w = 0).
 */
package com.nornetor.math.vector;

/**
 * For these operations a 'Vector 4' is an array of 4 floats, e.g. a homogeneous coordinate.
 */

public abstract class Vector4 extends FloatVector {
	
	public static final float[] ZERO = {0,0,0,0};
	public static final float[] ORIGIN_POINT = {0,0,0,1};
	public static final float[] UNIT_X_POINT = {1,0,0,1};
	public static final float[] UNIT_Y_POINT = {0,1,0,1};
	public static final float[] UNIT_Z_POINT = {0,0,1,1};
	public static final float[] NEG_UNIT_X_POINT = {-1,0,0,1};
	public static final float[] NEG_UNIT_Y_POINT = {0,-1,0,1};
	public static final float[] NEG_UNIT_Z_POINT = {0,0,-1,1};
	public static final float[] UNIT_X_VECTOR = {1,0,0,0};
	public static final float[] UNIT_Y_VECTOR = {0,1,0,0};
	public static final float[] UNIT_Z_VECTOR = {0,0,1,0};
	public static final float[] NEG_UNIT_X_VECTOR = {-1,0,0,0};
	public static final float[] NEG_UNIT_Y_VECTOR = {0,-1,0,0};
	public static final float[] NEG_UNIT_Z_VECTOR = {0,0,-1,0};
	public static final float[] ONE = {1,1,1,1};
	
	public static float[] newArray() {
		return new float[4];
	}
	
	/**
	 * Scales only the first three components and leaves w as it is, so a point keeps w = 1.
	 */
	public static void scale(float[] v, float scalar) {
		v[0] = scalar * v[0]; v[1] = scalar * v[1]; v[2] = scalar * v[2];
	}
	
	/**
	 * The destination comes first, the reverse of System.arraycopy's argument order; exactly four
	 * floats are copied.
	 */
	public static void copy(float[] dst, float[] src) {
		System.arraycopy(src, 0, dst, 0, 4);
	}
	
	public static void copyRange(float[] dst, int dstOffset, float[] src, int srcOffset) {
		System.arraycopy(src, srcOffset, dst, dstOffset, 4);
	}
	
	/**
	 * Divides x, y and z by w, then sets w to 1. For example, (2, 4, 6, 2) becomes (1, 2, 3, 1). A
	 * w of zero produces infinities or NaN under float division.
	 */
	public static void homogenize(float[] v) {
		float w = v[3];
		float divisor = 1f / w;
		v[0] = v[0] * divisor; v[1] = v[1] * divisor; v[2] = v[2] * divisor; v[3] = 1f;
	}

}
