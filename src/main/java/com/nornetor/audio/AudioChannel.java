/*
 * Base for a playback channel owned by an audio engine. It keeps ready, playing and muted flags, a
 * priority and an index into the mixer's volume table, and leaves voice starting, naming and
 * stopping to subclasses. playSound restarts a voice by id at full volume, centred, with priority
 * 2, and getLevel reads the current mixer level for this channel's volume index.
 */
package com.nornetor.audio;

import com.nornetor.c.element.Element;
import com.nornetor.resource.ResourceBank;

public abstract class AudioChannel extends Element {
	private int priority;
	private boolean playing;
	private boolean ready;
	private boolean muted;
	private int volumeIndex = 0;
	/**
	 * The value the screen gave this channel's slot; the screen keeps the channel while the slot
	 * still holds this value.
	 */
	private int volume;
	protected final AudioEngine engine;
	
	protected AudioChannel(AudioEngine aEngine, int anId, ResourceBank aBank, int aStreamCount) {
		// The engine is passed up with code 1001, and getEngine and getLevel cast the inherited
		// owner back to AudioEngine, so the owner must be one.
		super(aEngine, 1001, anId);
		engine = aEngine;
	}
	
	@Override
	protected void onDispose() {
		super.onDispose();
		// Dispose also runs onReset, so subclasses clear their voices when the channel goes away.
		onReset();
	}
	
	protected final AudioEngine getEngine() {
		return (AudioEngine)owner;
	}
	
	protected void setPriority(int aPriority) {
		priority = aPriority;
	}
	
	public final int getPriority() {
		return priority;
	}

	protected void reset() {
		ready = false;
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	public void prepare() {
		ready = true;
	}
	
	public final int playSound(int anIndex) {
		return startVoice(anIndex, 1.0f, 0.0f, 2);
	}
	
	public void start() {
		playing = true;
	}
	
	public void stop() {
		playing = false;
	}
	
	public final boolean isPlaying() {
		return playing;
	}
	
	public void onReset() {
	}
	
	public void setMuted(boolean aFlag) {
		muted = aFlag;
	}
	
	public final boolean isMuted() {
		return muted;
	}

	protected final float getLevel() {
		AudioEngine engine = (AudioEngine)owner;
		// The index must be 0 or 1, since the mixer's volume arrays have two entries.
		return engine.mixer.volumes[volumeIndex];
	}
	
	protected void onVolumeChange(float aVolume) {
	}
	
	public void setVolume(int aValue) {
		volume = aValue;
	}
	
	public final int getVolume() {
		return volume;
	}
	
	public final void setChannelFlags(int aFlags) {
		addFlags(aFlags);
	}
	
	public final void setOptions(int anOptions) {
		addFlags(anOptions);
	}
	
	public void setVolumeIndex(int aValue) {
		volumeIndex = aValue;
	}
	
	public final int getVolumeIndex() {
		return volumeIndex;
	}
	
	public abstract int startVoice(int anIndex, float aVolume, float aPan, int aPriority);
	public abstract int startVoiceOnce(int anIndex, float aVolume, float aPan, int aPriority, boolean aForceFlag);
	public abstract int playNamed(String aString);
	public abstract void stopVoice(int anIndex);
	public abstract int getVoiceState(int anIndex);	
}
