/*
 * Counts consecutive served and empty results for one ad type and one constraint region; a null
 * request counts as empty.
 */
package com.nornetor.advert;

import com.nornetor.engine.Region2;
import com.nornetor.c.lookup.PairSet;

public class AdFrequencyRule extends AdRule {
	private int successStreak;
	private int failStreak;
	private final int successLimit;
	private final int failLimit;

	public AdFrequencyRule(AdManager manager, int adType, int style, int resultCode, int streak, int hiatus) {
		super(manager, PairSet.singleton(adType, 0), new Region2[]{new Region2(style, resultCode)});
		this.successLimit = streak;
		this.failLimit = hiatus;
	}

	@Override
	protected boolean allowsPlacement(AdQuery query, AdPlacement placement) {
		// After empty results it allows only once failStreak reaches failLimit, else while
		// successStreak < successLimit: with limits 3 and 2, three served results block until two
		// empty ones follow.
		return failStreak > 0 ? failStreak >= failLimit : successStreak < successLimit;
	}

	@Override
	public void onResult(AdQuery query, AdRequest request) {
		if (appliesTo(query)) {
			if (request == null) {
				successStreak = 0;
				failStreak++;
			}
			else {
				failStreak = 0;
				successStreak++;
			}
		}
	}
}
