/*
 * Advert rule that allows placement once the level at a fixed index is completed in at least one
 * level set of the running game; the scan stops at the first set that qualifies.
 */
package com.nornetor.game.screen;

import com.nornetor.advert.AdManager;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRule;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.Region2;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;

/**
 * Allows placement once the level at the given index is completed in any level set.
 */
public class LevelReachedCondition extends AdRule {
	private final int levelIndex;

	public LevelReachedCondition(AdManager manager, PairSet id, int typeId, int flags, int levelIndex) {
		super(manager, id, new Region2[] { new Region2(typeId, flags) });
		this.levelIndex = levelIndex;
	}

	public LevelReachedCondition(AdManager manager, int levelIndex) {
		// Shorthand that fills the pair, the type id and the flags all with -2.
		this(manager, PairSet.singleton(-2, -2), -2, -2, levelIndex);
	}

	@Override
	protected boolean allowsPlacement(AdQuery query, AdPlacement placement) {
		LevelSetContainer test = (LevelSetContainer) ((AppCore) getManager().getApp().getBaseScreen()).getLevel();
		// Without a level container there is nothing to scan, so placement is refused.
		if (test != null) {
			int n = test.getLevelSetCount();
			for (int i = 0; i < n; ++i) {
				LevelSet2 t = test.getLevelSet(i);
				// Sets with too few levels are skipped, so an index of 3 ignores a set of 3 levels
				// instead of reading past its end.
				if (t.getLevelCount() > levelIndex
						&& (t.getLevel(levelIndex)).isCompleted()) {
					return true;
				}
			}
		}
		return false;
	}
}
