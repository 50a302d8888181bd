package com.nornetor.c.flags;

/**
 * Tests flag values against fixed bits in a fixed mode. 
 */
public class FlagMatcher {

	/**
	 * How to test flags
	 */
	private final int mode;

	/**
	 * The flags themselves
	 */
	private final int bits;
	
	/**
	 * @param mode
	 * @param bits
	 */
	public FlagMatcher(int mode, int bits) {
		this.mode = mode;
		this.bits = bits;
	}

	/**
	 * @param flags
	 * @return
	 */
	public boolean matches(int flags) {
		// Mode codes are those of BitOps.testMode(); an unknown mode always fails.
		return BitOps.testMode(flags, bits, mode);
	}

}
