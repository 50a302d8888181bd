package com.nornetor.audio.cue;

import com.nornetor.game.core.LevelCellCounter;

/**
 * Hits and misses start at zero and only increase.
 */
public class Tally extends LevelCellCounter {
	private int hits;
	private int misses;

	public Tally(Component m) {
		super(m);
	}

	public void onHit() {
		hits++;
	}

	public final int getHits() {
		return hits;
	}

	public void onMiss() {
		misses++;
	}

	public final int getMisses() {
		return misses;
	}

	/** A projectile entered the target. */
	public final void increment() {
		onHit();
	}

	/** A projectile left the target again. */
	public final void decrement() {
		onMiss();
	}
}
