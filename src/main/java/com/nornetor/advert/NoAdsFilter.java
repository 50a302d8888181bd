package com.nornetor.advert;

import com.nornetor.engine.AppScreen;

public class NoAdsFilter extends AdRule {
	public NoAdsFilter(AdManager manager) {
		super(manager, null, null);
	}

	@Override
	public boolean allows(AdQuery query, AdPlacement placement) {
		// Once ad-free, a query is refused if its screen has flag 64 at index 3 or its type is
		// rewarded video, interstitial video or interstitial; banners still pass.
		if (getManager().isAdFree()) {
			AppScreen context = query.getContext();
			boolean isInterstitial = (context == null ? false : context.hasAnyFlagAt(3, 64));
			isInterstitial = (isInterstitial ? isInterstitial : AdTypes.isKnownType(query.adType));
			return isInterstitial ? false : true;
		}
		else return true;
	}
}
