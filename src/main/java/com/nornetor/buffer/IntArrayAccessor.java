package com.nornetor.buffer;

/**
 * Interface which should be implemented by any class which permits writing/reading
 * of an integer array from a generic location with an associated identifier.
 * The actual implementation is free to decide what the identifier represents.
 */
public interface IntArrayAccessor {

	/**
	 * Read an integer array
	 *
	 * @param id
	 * @param buffer
	 * @param offset
	 * @param length
	 */
	public abstract void readInts(int id, int[] buffer, int offset, int length);
	
	/**
	 * Write an integer array
	 *
	 * @param id
	 * @param buffer
	 * @param offset
	 * @param length
	 */
	public abstract void writeInts(int id, int[] buffer, int offset, int length);
}
