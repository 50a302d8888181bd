/*
 * Resource loader that builds audio channels and voices through the loader's object factory and
 * answers for one resource type. createChannel returns a channel only when the mixer config
 * enables audio, and it passes the configured stream count as the channel's user data. setMixer
 * must run before that, and the mixer constructor does this. Loading does no work: startLoad
 * reports state 0, and continueLoad reports state 2 with FALSE.
 */
package com.nornetor.audio;

import com.nornetor.property.PropertyMap;
import com.nornetor.resource.MapResourceLoader;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;

public class AudioEngine extends MapResourceLoader {
	protected AudioMixer mixer;
	
	protected static final String[] supportedExtensions;
	
	static {
		supportedExtensions =
			new String[] {
				"wav",
				"mp3"
			};
	}
	
	AudioEngine(ResourceBank aBank) {
		super(aBank);
	}
	
	void setMixer(AudioMixer aMixer) {
		mixer = aMixer;
	}
	
	protected final Object obtainObject(int aClass, int anId, Object aUserData) {
		return createWithDefaultFlags(aClass, anId, aUserData);
	}
	
	protected final Object newObject(int aClass, Object aUserData) {
		return createWithArg(aClass, aUserData);
	}
	
	public AudioChannel createChannel(int anId) {
		PropertyMap config = mixer.getConfig();
		AudioChannel result = null;
		if (config.getBoolean("supportAudio")) {
			int streamCount = config.getInt("numAudioBankStreamsDefault");
			result = (AudioChannel)obtainObject(1001, anId, new Integer(streamCount));
		}
		return result;
	}

	public Voice createVoice(SoundSource aSource) {
		return (Voice)newObject(1000, aSource);
	}
	
	@Override
	public boolean supportsType(int aType) {
		boolean result = false;
		switch (aType) {
		case 10:
			result = true;
			break;
		}
		return result;
	}
	
	public final String[] getExtensions(int aType) {
		// Only type 10 is supported. Any other type gives null here, and getExtension then gives
		// null instead of wav.
		return supportsType(aType) ? supportedExtensions : null;
	}
	
	@Override
	public String getExtension(int aType) {
		String result = null;
		String[] ext = getExtensions(aType);
		if (ext != null)
			result = ext[0];
		return result;
	}
	
	@Override
	public void startLoad(ResourceEntry anEntry) {
		anEntry.notifyState(0, (Object)null);
	}
	
	@Override
	public void continueLoad(ResourceEntry anEntry, Object aUserData) {
		anEntry.notifyState(2, Boolean.FALSE);
	}
}
