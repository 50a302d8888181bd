package com.nornetor.c.l.effect.gesture;

import com.nornetor.input.event.PointerTrack;

/**
 * State of one tracked pointer, with slots reused across gesture batches.
 */
class Pointer {
	public PointerTrack touch;
	float startX;
	float startY;
	// Raw movement accumulated while tracked.
	float deltaX;
	float deltaY;
	// Transformed movement accumulated while tracked.
	float sumDeltaX;
	float sumDeltaY;
	// Time of the last recorded movement.
	long timeMillis;

}
