package com.nornetor.render.node;

import com.nornetor.packing.ScaledConverter;
import com.nornetor.packing.ShiftConverter;
import com.nornetor.packing.ValueConverter;

/**
 * The converters attribute data is copied with between formats: exact fixed point (shifts by a
 * power of two) or scaled by the ratio of the ranges.
 */
public final class CopyMode {
	public static final ValueConverter MODE_EXACT = new ShiftConverter();
	public static final ValueConverter MODE_SCALED = new ScaledConverter();

	private CopyMode() {
	}
}
