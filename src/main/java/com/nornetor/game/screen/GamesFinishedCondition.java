/*
 * Advert rule that lets a placement through only at the very start of a level, when no time or
 * rounds have elapsed, and only once the stored count of finished games meets a threshold.
 */
package com.nornetor.game.screen;

import com.nornetor.advert.AdManager;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRule;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.Region2;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.GameResults;

/**
 * Allows placement when the number of finished games reaches a threshold.
 */
public class GamesFinishedCondition extends AdRule {
	private int threshold;

	public GamesFinishedCondition(AdManager manager, PairSet id, int thr) {
		super(manager, id, new Region2[] { new Region2(2015, -2) });
		threshold = thr;
	}

	@Override
	protected boolean allowsPlacement(AdQuery query, AdPlacement placement) {
		AppState state = ((AppCore) getManager().getApp().getBaseScreen()).currentState();
		GameLevel level = state.getWorld().getLevel();
		// With threshold 1, a stored count of 0 refuses and 1 or more allows; a threshold of 0
		// allows any non-negative count.
		if (level.getElapsedTime() == 0 && level.getRoundCount() == 0) {
			int nFinished = state.getPropertyMap().getInt(
					GameResults.RESULT_KEY);
			return nFinished >= threshold;
		}
		return false;
	}
}
