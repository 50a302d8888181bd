/*
 * Contract with one start call; AbstractObjectFactory.create makes it on new objects when flag bit
 * 1 is set.
 */
package com.nornetor.core.util;

public interface Startable {
	void start();
}
