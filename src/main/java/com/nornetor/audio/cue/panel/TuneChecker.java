package com.nornetor.audio.cue.panel;

/**
 * Tells the intro and outro stories (LevelCodes) apart, so the story screen plays the right tune.
 */
public final class TuneChecker {

	private TuneChecker() {
	}

	public static int outroIndex(int setIndex, boolean outro) {
		return LevelCodes.toLevelCode(setIndex, outro);
	}

	public static boolean isOutro(int storyCode) {
		return (storyCode & 1) != 0;
	}
}
