package com.nornetor.c.flags;

/**
 * Something that holds a single word of flags.
 */
public interface FlagHolder {

	/**
	 * The implementations here OR the bits in; they never clear any.
	 */
	public void addFlags(int flags);
	
	public int getFlags();
	
	
}
