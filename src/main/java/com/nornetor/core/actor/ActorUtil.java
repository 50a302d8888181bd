package com.nornetor.core.actor;

/**
 * Reference bookkeeping for shared Actor values.
 */
public abstract class ActorUtil {

	/**
	 * Replaces old with value for holder: old is released and value acquired when they are
	 * Actors. Returns value.
	 */
	public static Object attach(Object holder, Object value, Object old) {
		if (value != old) {
			if (old instanceof Actor)
				((Actor) old).release(holder);
			if (value instanceof Actor)
				((Actor) value).acquire(holder);
		}
		return value;
	}
}
