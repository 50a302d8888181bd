package com.nornetor.advert;

public class NoAdsFilter extends AdRule {
	public NoAdsFilter(AdManager manager) {
		super(manager, null, null);
	}

	@Override
	public boolean allows(AdQuery query, AdPlacement placement) {
		// Once ad-free, a query is refused if its placement has flag 64 (as in AdManager.loadAll)
		// or its type is rewarded video, interstitial video or interstitial; other banners pass.
		if (getManager().isAdFree()) {
			boolean isInterstitial = placement.hasAnyFlag(64);
			isInterstitial = (isInterstitial ? isInterstitial : AdTypes.isKnownType(query.adType));
			return isInterstitial ? false : true;
		}
		else return true;
	}
}
