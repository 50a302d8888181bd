package com.nornetor.engine.math.format;

/**
 * Strides of the component layouts.
 */
public final class Strides {
	/** A 4x4 block stored by rows: 4 values to the next row, 1 to the next column. */
	public static final int[] DEFAULT = { 4, 1 };
}
