/*
 * Layout with width 0, height and depth 4 (area 16, matching the identity table) and 12 channels.
 */
package com.nornetor.engine.math.format;

public class DefaultFormat extends IdentityFormat {
	private static final int[] lastColumnIndices = { 3, 7, 11 };
	private static final float[] defaultRow = { 0, 0, 0, 1 };
	
	public DefaultFormat() { super(0, 4, 4, 12, Strides.DEFAULT); }
}
