/*
 * Pairs a StyleState with a fixed LevelStats reference that callers read directly.
 */
package com.nornetor.game.ui;

import com.nornetor.game.core.LevelStats;
import com.nornetor.ui.list.StyleState;

public class StateHolder extends StyleState {
	public final LevelStats state;

	public StateHolder(LevelStats state) {
		this.state = state;
	}
}
