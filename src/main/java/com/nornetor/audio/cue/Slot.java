/*
 * Holds a single index, which stays -1 until something assigns it.
 */
package com.nornetor.audio.cue;

public class Slot {
	public int index = -1; 

}
