/*
 * Slot record of id, priority and voice; a slot counts as playing only while its voice is in state
 * 2.
 */
package com.nornetor.audio;

class VoiceSlot {
	public int id;
	public int priority;
	public Voice voice;
	
	public final boolean isPlaying() {
		return voice != null && voice.getState() == 2;
	}
	
	public void clear() {
		if (voice != null) {
			voice.finish();
			voice = null;
		}
		id = 0;
		priority = 0;
	}	
}
