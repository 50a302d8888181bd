package com.nornetor.core.advert;

import com.nornetor.advert.AdapterSpec;

/**
 * Configuration of a network advert adapter: ad type, time before the ad may be skipped, maximum
 * refresh rate and the network's ad unit id.
 */
public class AdapterConfig extends AdapterSpec {
	private final String adUnitId;

	public AdapterConfig(int adType, int nonSkippableMillis, float maxRefreshRate, String adUnitId) {
		super(adType, nonSkippableMillis, maxRefreshRate);
		this.adUnitId = adUnitId;
	}

	public final int getType() {
		return getId();
	}

	public final int getNonSkippableMillis() {
		return getSlotIndex();
	}

	public final float getMaxRefreshRate() {
		return getSlotSize();
	}

	public final String getAdUnitId() {
		return adUnitId;
	}
}
