/*
 * Drives an AdMob rewarded video as ad type 1210, with the adapter acting as its own listener. The
 * callbacks map onto the base class: d reports an error, a load failure reports a result, e and f
 * report opening and closing, a reward goes to onClicked as its payload, and g and h are ignored.
 * onRequested loads with the stored unit id. showOn plays the video on the UI thread, but only if
 * b() is true at that moment.
 */
package com.nornetor.android.ads.admob.impl;

import android.app.Activity;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdQuery;
import com.nornetor.engine.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class AdMobRewardedAdapter extends AdAdapter implements RewardedVideoAdListener {
	private final Activity activity;
	private final String adUnitId;
	private RewardedVideoAd rewardedAd;
	
	public AdMobRewardedAdapter(AdMobAdvertSystem messageTarget, int nonSkippableMillis, float maxRefreshRate, String adUnitId, Activity parentActivity) {
		super(messageTarget, 1210, nonSkippableMillis, maxRefreshRate);
		this.activity = parentActivity;
		this.adUnitId = adUnitId;
		rewardedAd = MobileAds.a(activity);
		rewardedAd.setRewardedVideoAdListener(this);
		setFlags(7);
	}

	@Override
	public void onRequested(AdQuery query) {
		super.onRequested(query);
		final AdRequest adRequest = ((AdMobAdvertSystem) getPlacement()).createAdRequest();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rewardedAd.loadAd(adUnitId, adRequest);
			}});
	}

	@Override
	protected boolean showOn(AppScreen screen, AdInstance instance) {
		boolean show = super.showOn(screen, instance);
		if (show) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When b() is false nothing plays, even though showOn has already returned the
					// base class result.
					if (rewardedAd.b())
						rewardedAd.a();
				}});
		}
		return show;
	}
	
	@Override
	public void d() {
		onError(null);
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int err) {
		// Only error code 1 passes true; every other code passes false.
		boolean compile = (err == 1);
		onLoadResult(null, compile);
	}
	
	@Override
	public void e() {
		onOpened((Object)null);
	}

	@Override
	public void f() {
		onClosed((Object)null);
	}

	@Override
	public void g() {
		
	}

	@Override
	public void onRewarded(RewardItem reward) {
		onClicked(reward);
	}

	@Override
	public void h() {
		
	}


}
