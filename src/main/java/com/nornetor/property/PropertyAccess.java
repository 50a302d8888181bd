package com.nornetor.property;

/**
 * Interface which allows writing a property to an object.
 */
public interface PropertyAccess extends PropertyReader {

	/**
	 * Set a property value for this instance
	 *
	 * @param name
	 * @param value
	 */
	public abstract void setProperty(String name, Object value);
}
