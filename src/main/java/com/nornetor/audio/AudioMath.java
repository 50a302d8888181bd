/*
 * Static helpers for stereo pan gains and PCM format sizes.
 */
package com.nornetor.audio;

public abstract class AudioMath {
	/**
	 * Pan runs from -1 to 1 and only the far side is cut: -0.25 gives left 1.0 and right 0.75.
	 */
	public static void computePan(float aValue, float[] anOut) {
		if (aValue < 0.0f) {
			anOut[0] = 1.0f;
			anOut[1] = 1.0f + aValue;
		}
		else if (aValue > 0.0f) {
			anOut[0] = 1.0f - aValue;
			anOut[1] = 1.0f;
		}
		else {
			anOut[0] = 1.0f;
			anOut[1] = 1.0f;
		}
	}
	
	public static int getFormatIndex(int aBps, int aChannelCount) {
		int result = -1;
		if (aBps == 8) {
			if (aChannelCount == 1)
				result = 0;
			else if (aChannelCount == 2)
				result = 1;
		}
		else if (aBps == 16) {
			if (aChannelCount == 1)
				result = 2;
			else if (aChannelCount == 2)
				result = 3;
		}
		return result;
	}
	
	/**
	 * Bytes per second, which is the sample rate times the bytes per frame; an unknown index gives
	 * -1.
	 */
	public static int getBlockSize(int aFormatIndex, int aSampleRate) {
		int result = -1;
		switch (aFormatIndex) {
		case 0:
			result = aSampleRate;
			break;

		case 1:
			result = 2 * aSampleRate;
			break;

		case 2:
			result = 2 * aSampleRate;
			break;

		case 3:
			result = 4 * aSampleRate;
			break;
		}
		return result;
	}
	
	public static int getDurationMs(int aFormatIndex, int aSampleRate, int aDataSize) {
		// 16-bit stereo at 44100 Hz gives 176400 bytes a second, so 352800 bytes last 2000 ms.
		return 1000 * aDataSize / getBlockSize(aFormatIndex, aSampleRate);
	}
}
