/*
 * Wraps an AdMob interstitial for the engine's ad system. The constructor sets the unit id and a
 * forwarding listener. onRequested builds a request and loads it on the UI thread. showOn, once
 * the base class agrees, calls the interstitial's a() on the UI thread.
 */
package com.nornetor.android.ads.admob.impl;

import android.app.Activity;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdQuery;
import com.nornetor.engine.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdMobInterstitialAdapter extends AdAdapter {
	private final Activity activity;
	private InterstitialAd interstitial;

	public AdMobInterstitialAdapter(AdMobAdvertSystem messageTarget, int adType, int nonSkippableMillis, float maxRefreshRate, String adUnitId, Activity parentActivity) {
		super(messageTarget, adType, nonSkippableMillis, maxRefreshRate);
		this.activity = parentActivity;
		interstitial = new InterstitialAd(parentActivity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(new AdMobAdListener(this));
		setFlags(7);
	}

	/**
	 * Adds nothing to the base load; the platform load starts in onRequested.
	 */
	@Override
	public void load() {
		super.load();
	}

	@Override
	public void onRequested(AdQuery query) {
		super.onRequested(query);
		final AdRequest adRequest = ((AdMobAdvertSystem) getPlacement()).createAdRequest();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitial.loadAd(adRequest);
			}});
	}

	@Override
	protected boolean showOn(AppScreen screen, AdInstance instance) {
		boolean show = super.showOn(screen, instance);
		// When the base class returns false, the platform call is skipped and false is returned
		// unchanged.
		if (show) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitial.a();
				}});
		}
		return show;
	}}
