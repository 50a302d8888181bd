/*
 * Engine whose factory builds a voice channel for code 1001 from the Integer stream count that
 * createChannel passes, deferring other codes to the base factory.
 */
package com.nornetor.audio;

import com.nornetor.resource.ResourceBank;

public class SoundEngine extends AudioEngine {
	protected SoundEngine(ResourceBank aBank) {
		super(aBank);
	}

	@Override
	protected Object createObject(int aClass, int anId, Object aUserData) {
		Object result = null;
		switch (aClass) {
		case 1001:
			int streamCount = ((Integer)aUserData).intValue();
			result = new VoiceChannel(this, getCreator(), streamCount);
			break;
		}
		return result == null ? super.createObject(aClass, anId, aUserData) : result;
	}
}
