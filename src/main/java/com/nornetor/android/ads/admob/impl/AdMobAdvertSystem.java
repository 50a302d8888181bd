/*
 * Sets up the AdMob advert system for an Android activity. With no adapter configs, the
 * constructor sets status 128 and does nothing else. Otherwise it initializes the Mobile Ads SDK
 * and adds the configured adapters. createAdapter turns each config's type into a banner,
 * interstitial or rewarded adapter, and each of those builds its load request through
 * createAdRequest.
 */
package com.nornetor.android.ads.admob.impl;

import android.app.Activity;

import com.nornetor.android.ads.admob.AdMobBaseAdapter;
import com.nornetor.android.display.DisplayController;
import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdHost;
import com.nornetor.advert.AdapterSpec;
import com.nornetor.core.advert.AdapterConfig;
import com.nornetor.engine.GameEngine;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdMobAdvertSystem extends AdMobBaseAdapter {
	private final Activity activity;
	/**
	 * Package-private so the banner adapter can add its container to this display widget and
	 * remove it again.
	 */
	final DisplayController adProvider;

	public AdMobAdvertSystem(GameEngine engine, String appKey, String[] adUnitIds, AdapterConfig[] adapters, Activity parentActivity) {
		super(new AdHost(engine), adUnitIds);
		this.activity = parentActivity;
		adProvider = (DisplayController) engine.getDisplayWidget();
		if (adapters == null) {
			setStatus(128);
		} else {
			// A null app key skips SDK initialization, but the adapters are still added.
			if (appKey != null) {
				MobileAds.initialize(parentActivity, appKey);
			}
			addAdapters(adapters);
		}
	}

	public AdMobAdvertSystem(GameEngine engine, String appKey, AdapterConfig[] adapters, Activity parentActivity) {
		this(engine, appKey, getDefaultAdUnitIds(), adapters, parentActivity);
	}
	
	@Override
	protected AdAdapter createAdapter(AdapterSpec spec) {
		AdapterConfig config = (AdapterConfig) spec;
		AdAdapter adapter = null;
		int type = config.getType();
		// Types 1211 and 1212 both give an interstitial; any unlisted type returns null.
		switch (type) {
		case 1213:
			adapter = new AdMobBannerAdapter(this, type, config.getNonSkippableMillis(), config.getMaxRefreshRate(), config.getAdUnitId(), activity);
			break;
		case 1211:
		case 1212:
			adapter = new AdMobInterstitialAdapter(this, type, config.getNonSkippableMillis(), config.getMaxRefreshRate(), config.getAdUnitId(), activity);
			break;
		case 1210:
			adapter = new AdMobRewardedAdapter(this, config.getNonSkippableMillis(), config.getMaxRefreshRate(), config.getAdUnitId(), activity);
			break;
		}
		return adapter;
	}

	/**
	 * Builds a fresh request for each load. Each id from getAdUnitIds is passed to the builder's
	 * b, then a() finishes the request; a null array adds no ids.
	 */
	AdRequest createAdRequest() {
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		String[] testIds = getAdUnitIds();
		if (testIds != null) {
			for (int i = 0; i < testIds.length; ++i)
				requestBuilder.b(testIds[i]);
		}
		return requestBuilder.a();
	}
}
