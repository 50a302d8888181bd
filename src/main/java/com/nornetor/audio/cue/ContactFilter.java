package com.nornetor.audio.cue;

import com.nornetor.math.vector.Vector3;

/**
 * Filters contacts by position.
 */
public interface ContactFilter {

	/**
	 * @param pos position of the contact
	 * @return true if the contact is accepted
	 */
	boolean accepts(Vector3 pos);
}
