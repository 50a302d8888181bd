/*
 * Reference-counted loaded sound owned by an audio engine. It starts with no sound or channel id,
 * zero loops and flag 16 set, and exposes only its loop count.
 */
package com.nornetor.audio;
import com.nornetor.c.element.RefCountedElement;

public abstract class SoundSource extends RefCountedElement {
	private int soundId;
	private int channelId;
	private int loops;
	
	protected SoundSource(AudioEngine aEngine) {
		super(aEngine, 1002);
		soundId = -1;
		channelId = -1;
		loops = 0;
		setFlag(16);
	}
	
	public final void setLoops(int aLoopCount) {
		loops = aLoopCount;
	}
	
	public final int getLoops() {
		return loops;
	}
}
