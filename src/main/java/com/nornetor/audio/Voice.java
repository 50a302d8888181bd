/*
 * Base for one playing instance of a sound source. It holds the source for its lifetime, along
 * with its volume, pan and loop flag, and a state number moved by reset, setLoop, pause, resume
 * and finish. The volume scale is read from the mixer's current level set through the owning
 * engine.
 */
package com.nornetor.audio;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;

public abstract class Voice extends Element {
	protected SoundSource source;
	protected int state;
	protected boolean loop;
	float volume;
	float pan;
	private int volumeIndex = 0;
	
	public Voice(AudioEngine anEngine, int anId, SoundSource aSource) {
		super(anEngine, 1000, anId);
		state = 0;
		source = aSource;
		// Retained here and released in onDispose, so each voice keeps its source loaded until it
		// is disposed.
		source.retain();
	}
	
	@Override
	protected void onDispose() {
		super.onDispose();
		source.release();
		source = null;
	}
	
	public static int indexOfSource(ObjectArray aList, SoundSource aSource) {
		int result = -1;
		int count = aList.size();
		for (int i = 0; i < count; i++) {
			Voice voice = (Voice)aList.get(i);
			if (voice != null && voice.source == aSource) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	protected final SoundSource getSource() {
		return source;
	}
	
	protected final void setState(int aState) {
		state = aState;
	}
	
	public int getState() {
		return state;
	}
	
	public void reset() {
		state = 1;
	}
	
	public void setLoop(boolean aFlag) {
		loop = aFlag;
		setState(2);
	}
	
	public void setVolumeAndPan(float aVolume, float aPan) {
		volume = aVolume;
		pan = aPan;
	}
	
	public void pause() {
		setState(3);
	}
	
	public void resume() {
		setState(2);
	}
	
	public void finish() {
		setState(4);
	}
	
	protected final float getVolumeScale() {
		AudioEngine engine = (AudioEngine)owner;
		return engine.mixer.volumes[volumeIndex];
	}
	
	final void reapplyVolume() {
		// Resends the stored volume and pan so that a subclass override can apply a changed mixer
		// level.
		setVolumeAndPan(volume, pan);
	}
	
	public void setVolumeIndex(int aValue) {
		volumeIndex = aValue;
	}
}
