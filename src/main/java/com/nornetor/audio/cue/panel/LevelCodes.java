package com.nornetor.audio.cue.panel;

/**
 * Story codes of the level sets: each set has an intro and an outro story, e.g. set 2 has intro 4
 * and outro 5.
 */
public final class LevelCodes {

	private LevelCodes() {
	}

	public static int toLevelCode(int setIndex, boolean outro) {
		return setIndex * 2 + (outro ? 1 : 0);
	}
}
