/*
 * Pops the top screen from the screen manager of the profile's world; the profile must be an
 * AppState.
 */
package com.nornetor.game.ui;

import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.game.screen.AppState;

public class CloseAction extends ProfileAction {

	public CloseAction(SaveableProfile profile) {
		super(profile);
	}

	@Override
	public boolean execute() {
		((AppState) getProfile()).getWorld().getScreenManager().pop();
		return true;
	}

}
