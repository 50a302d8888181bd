/*
 * Owns four channel slots and two volume levels, and fans lifecycle calls and volume changes out
 * to the channels. The constructor links itself into the engine, sets both normal levels to 1.0
 * and fills the config with defaults that subclasses may override through configure. Two level
 * sets exist: selectVolumeSet swaps which one channels read and pushes every level again.
 * Replacing or clearing a slot disposes the channel it held and keeps activeCount equal to the
 * number of filled slots.
 */
package com.nornetor.audio;

import com.nornetor.array.ArrayUtil;
import com.nornetor.core.util.Disposable;
import com.nornetor.property.PropertyMap;

public class AudioMixer implements Disposable {
	protected final PropertyMap config;
	private final float[] normalVolumes;
	private final float[] alternateVolumes;
	protected float[] volumes;
	private AudioChannel[] channels;
	private final AudioEngine engine;
	private int activeCount;
	
	protected AudioMixer(AudioEngine anEngine) {
		config = new PropertyMap(8);
		channels = new AudioChannel[4];
		normalVolumes = new float[2];
		alternateVolumes = new float[2];
		volumes = normalVolumes;
		engine = anEngine;
		engine.setMixer(this);
		ArrayUtil.fill(volumes, 1.0f, 0, volumes.length);
		// configure runs last in the constructor, so a subclass override sees the engine link and
		// volumes set but not the subclass's own field initialisers.
		configure(config);
	}
	
	@Override
	public void dispose() {
		// Slots are disposed before onReset and the engine, so channels release their bank sources
		// while the engine still exists.
		stopAll();
		onReset();
		engine.dispose();
	}
	
	public final void update() {
		onUpdate();
	}
	
	protected void onUpdate() {
	}
	
	public final void finish() {
		onFinish();
	}
	
	protected void onFinish() {
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void onChannelEnd(int aChannel) {
	}
	
	protected void onReset() {
	}
	
	public final AudioEngine getEngine() {
		return engine;
	}
	
	protected void configure(PropertyMap anOut) {
		anOut.putBoolean("supportAudio", false);
		anOut.putBoolean("supportAudioVolume", false);
		anOut.putInt("numAudioBankStreamsDefault", 16);
	}
	
	public final PropertyMap getConfig() {
		return config;
	}
	
	public void onDestroy() {
	}
	
	public void setVolume(int anIndex, float aValue) {
		// Always writes the normal set. While the alternate set is selected, the new level is
		// stored but the level pushed to channels is the alternate one.
		normalVolumes[anIndex] = aValue;
		applyVolume(anIndex);
	}
	
	/**
	 * Sends the current levels to the channels again.
	 */
	public final void refresh() {
		for (int i = 0; i < 2; i++)
			applyVolume(i);
	}
	
	protected void selectVolumeSet(boolean aFlag) {
		volumes = aFlag ? normalVolumes : alternateVolumes;
		for (int i = 0; i < 2; i++)
			applyVolume(i);
	}
	
	private void applyVolume(int anIndex) {
		float volume = volumes[anIndex];
		for (int i = 0; i < channels.length; i++) {
			AudioChannel channel = channels[i];
			if (channel != null && channel.getVolumeIndex() == anIndex) {
				channel.onVolumeChange(volume);
			}
		}
	}
	
	public void setChannel(int anIndex, AudioChannel aChannel) {
		// Setting the same channel again does nothing, so it is not disposed. A channel placed in
		// a slot is disposed by the mixer when it is replaced or cleared.
		if (aChannel != channels[anIndex]) {
			if (channels[anIndex] != null) {
				channels[anIndex].dispose();
				activeCount--;
			}
			channels[anIndex] = aChannel;
			if (aChannel != null)
				activeCount++;
		}
	}
	
	public final AudioChannel getChannel(int anIndex) {
		return channels[anIndex];
	}

	public final void stopAll() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null)
				setChannel(i, null);
		}
	}
	
	public final int getActiveCount() {
		return activeCount;
	}
	
	public final void prepareAll() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null && !channels[i].isReady())
				channels[i].prepare();
		}
	}
	
	public final void startAll() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null)
				channels[i].start();
		}
	}
	
	public final void startChannel(int anIndex) {
		AudioChannel channel = channels[anIndex];
		if (channel != null && channel != null && channel.isReady()) {
			channel.start();
			channel.setMuted(true);
		}
	}
	
	public final void stopPlaying() {
		for (int i = 0; i < channels.length; i++) {
			AudioChannel channel = channels[i];
			if (channel != null && channel.isPlaying() && !channel.isMuted()) {
				channel.stop();
			}
		}
	}
	
	public final void stopChannel(int anIndex) {
		AudioChannel channel = channels[anIndex];
		if (channel != null && channel.isPlaying()) {
			if (channel.isMuted())
				channel.setMuted(false);
			channel.stop();
		}
	}
	
	public final boolean isAnyPlaying() {
		boolean result = false;
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null && channels[i].isPlaying()) {
				result = true;
				break;
			}
		}
		return result;
	}
}
