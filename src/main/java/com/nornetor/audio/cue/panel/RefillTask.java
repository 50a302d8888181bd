package com.nornetor.audio.cue.panel;

import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.game.core.LifeManager;
import com.nornetor.game.screen.AppState;

/**
 * Refills the lives of the profile's game; true only when lives were added.
 */
public class RefillTask extends ProfileAction {

	public RefillTask(SaveableProfile profile) {
		super(profile);
	}

	@Override
	public boolean execute() {
		LifeManager lives = ((AppState) getProfile()).getWorld().getLives();
		return lives != null && lives.refillLives();
	}
}
