package com.nornetor.property;

/**
 * Interface which allows reading a property from an object.
 */
public interface PropertyReader {

	/**
	 * Produce a property value for this instance
	 *
	 * @param name
	 * @return
	 */
	public abstract Object getProperty(String name);
}
