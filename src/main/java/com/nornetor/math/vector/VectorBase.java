/*
 * Root of the vector classes; axisName maps axis 0, 1, 2 to 'X', 'Y', 'Z'.
 */
package com.nornetor.math.vector;

public abstract class VectorBase {

	private static final char[] LOWER_AXES = {'x','y','z'};
	private static final char[] UPPER_AXES = {'X','Y','Z'};
	
	public static final char axisName(int axis) {
		return UPPER_AXES[axis];
	}
	
}
