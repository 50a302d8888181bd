package com.nornetor.property;

/**
 * Interface a class can implement if it is a property container
 * in this framework.
 */
public interface PropertyHolder {

	/**
	 * Retrieve a mapping of all properties for this instance.
	 *
	 * @return
	 */
	public abstract PropertyMap getPropertyMap();
}
