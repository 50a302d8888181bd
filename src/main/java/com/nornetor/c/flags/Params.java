package com.nornetor.c.flags;

import com.nornetor.core.util.Filter;

/**
 * Accepts flag holders whose flag word matches a mask in a BitOps.testMode mode.
 */
public class Params extends Filter {

	private int setIndex;
	private int mask;
	private int mode;

	public void configure(int setIndex, int mask, int mode) {
		this.setIndex = setIndex;
		this.mask = mask;
		this.mode = mode;
	}

	/**
	 * The value must be a MultiFlags.
	 */
	@Override
	public boolean accepts(Object val) {
		return ((MultiFlags) val).matchesFlags(setIndex, mask, mode);
	}
}
