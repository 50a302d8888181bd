/*
 * Base for score-count scenes that runs a two-state timer and a count sound. The constructor adds
 * up to three sound entries to the secondary mixer, with ids 1, 2 and 3 for the score, finish and
 * grade sounds. onOpen sets state 100; onDepthChanged moves to state 101 once the state time
 * passes threshold, then calls onTick on each update while canAdvance allows. Subclasses report
 * their total through setProgress, signal threshold changes through updateIndex, and repeat the
 * count sound through consumeCountdown.
 */
package com.nornetor.game.screen;

import com.nornetor.audio.SoundEntry;
import com.nornetor.audio.SoundTrack;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

/**
 * A base for the score-count scenes
 */
public abstract class ScoreCounterScene extends WorldCompletedScene {
	protected static final int defaultFrame = allocateId();
	private int threshold = 200;
	private int progress;
	private int countdown;
	private float refillRatio = 0.5f;
	private int index = Integer.MIN_VALUE;
	/** scratch for playback results */
	private int[] scratch = new int[1];
	
	public ScoreCounterScene(ScreenFactory factory, int type, int flags, ScreenArgs args, String scoreSnd, String finishSnd, String gradeSnd, boolean headerSnd) {
		super(factory, type, flags, args);
		SoundTrack track = getSecondaryMixer();
		if (scoreSnd != null)
			track.addEntry(0, 1, scoreSnd);
		if (finishSnd != null)
			track.addEntry(0, 2, finishSnd);
		if (gradeSnd != null) {
			if (headerSnd)
				track.addCountedEntry(0, 3, gradeSnd, ((LevelSetContainer)getGameData()).getCurrentLevel().getGradeCount());
			else
				track.addEntry(0, 3, gradeSnd);
		}

		// Channel slots are set only when at least one sound entry was added.
		if (track.getEntryCount(0) > 0) {
			setChannelSlot(0, defaultFrame);
			setChannelSlot(1, 0);
		}
	}

	public ScoreCounterScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		this(factory, type, flags, args, "ScoreCount", "ScoreCountFinish", "ScoreCountGrade", true);
	}
	
	/** Start counting */
	public void onOpen() {
		super.onOpen();
		setState(100);
	}
	
	protected void onDepthChanged(int deltaMs) {
		super.onDepthChanged(deltaMs);
		switch (state) {
		case 100:
			// State 100 is a start delay: the first update after the state time exceeds threshold
			// (200) switches to state 101.
			if (getStateTime() > threshold)
				setState(101);
			break;
		case 101:
			if (canAdvance())
				onTick(deltaMs);
			break;
		}
	}
	
	protected boolean canAdvance() {
		return true;
	}
	
	protected void setProgress(int value) {
		progress = value;
	}
	
	/** @return the count progress */
	protected final int getProgress() {
		return progress;
	}
	
	public void updateIndex(int channel, SceneNode owner) {
		index = channel;
		SoundTrack track = getSecondaryMixer();
		SoundEntry gradeSound = track.getEntry(3);
		
		if (gradeSound != null) {
			int count = gradeSound.getCount();
			
			// A grade entry whose count is 1 plays its single sound for every threshold index.
			if (count == 1)
				channel = 0;
			
			track.playChannelVoice(gradeSound.getChannelId(), gradeSound.getSoundIndexAt(channel), 
					3, false, null);
		}
	}
	
	/** @return the current score-level index */
	public final int getIndex() {
		return index;
	}
	
	protected void onTick(int deltaMs) {}
	
	/** Drains the countdown if appropriate, replaying the count sound as needed. Should be called by derived classes
	 * in their tick handler
	 * @param deltaMs time since last tick or MIN_VALUE if the score has completed counting. 
	 */
	protected void consumeCountdown(int deltaMs) {
		// MIN_VALUE marks completion and only zeroes the countdown, so the next normal call plays
		// the sound at once.
		if (deltaMs == Integer.MIN_VALUE)
			countdown = 0;
		else {
			countdown -= deltaMs;
			// When the countdown runs out, entry 1 plays, and its result in scratch[0], scaled by
			// refillRatio 0.5, sets the next wait; a result of 400 gives a countdown of 200.
			if (countdown <= 0) {
				SoundTrack track = getSecondaryMixer();
				track.playEntryById(1, 0, 2, false, scratch);
				countdown = (int)((float)scratch[0] * refillRatio);
			}
		}
	}
}
