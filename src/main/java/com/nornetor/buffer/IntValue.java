package com.nornetor.buffer;

/**
 * Interface which can be implemented by a class to allow an integer value
 * to be transferred to and from the class.
 */
public interface IntValue {

	/**
	 * Get an integer value
	 *
	 * @return
	 */
	public abstract int getValue();

	/**
	 * Set an integer value
	 *
	 * @param value
	 */
	public abstract void setValue(int value);
}
