/*
 * Shows a fixed-size AdMob banner inside a FrameLayout container, which is placed on and removed
 * from the engine's display widget. The constructor builds the view, listener and container and
 * reads the screen density. load, onRequested, showOn and hideFrom call the base class first.
 * Those four and initialize then post their view work to the activity's UI thread, since Android
 * views may only be changed there.
 */
package com.nornetor.android.ads.admob.impl;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.android.ads.BaseAdvertAdapter;
import com.nornetor.android.layout.LayoutParamsFactory;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdQuery;
import com.nornetor.engine.AppScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdMobBannerAdapter extends BaseAdvertAdapter {
	private final Activity activity;
	private final AdSize adSize;
	private final float density;
	private AdView adView;
	private ViewGroup adContainer;
	
	public AdMobBannerAdapter(AdMobAdvertSystem messageTarget, int adType, int nonSkippableMillis, float maxRefreshRate, String adUnitId, Activity parentActivity) {
		super(messageTarget, adType, nonSkippableMillis, maxRefreshRate);
		activity = parentActivity;
		adSize = AdSize.a;

		// Create an ad.
		adView = new com.google.android.gms.ads.AdView(parentActivity);
		// Set the adUnitId
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(adSize);
		adView.setAdListener(new AdMobAdListener(this));

		// showOn and hideFrom attach and detach this container, not the AdView itself.
		ViewGroup container = new FrameLayout(parentActivity.getApplicationContext());
		container.addView(adView);
		adContainer = container;
		
		DisplayMetrics devMetrics = parentActivity.getApplicationContext().getResources().getDisplayMetrics();
		density = devMetrics.density;
		
		setFlags(8);
	}

	@Override
	public void load() {
		super.load();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.c();
			}});
	}

	@Override
	public void onRequested(AdQuery query) {
		super.onRequested(query);
		// The request is built on the calling thread; only loadAd runs on the UI thread.
		final AdRequest adRequest = ((AdMobAdvertSystem) getPlacement()).createAdRequest();
		// Start loading the ad in the background.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.loadAd(adRequest);
			}});
	}

	@Override
	public final float getMinPrice() {
		// Both bounds scale an AdSize value by the density; for example, 50 times a density of 2.0
		// gives 100.
		return adSize.b() * density;
	}

	@Override
	public final float getMaxPrice() {
		return adSize.a() * density;
	}
	
	@Override
	protected void initialize(AdInstance ad) {
		// The layout params are derived from the ad on the calling thread and applied to the
		// AdView later on the UI thread.
		final ViewGroup.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(ad);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setLayoutParams(layoutParams);
			}});
	}

	@Override
	protected boolean showOn(AppScreen screen, AdInstance ad) {
		boolean visible = super.showOn(screen, ad);
		if (visible) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdMobAdvertSystem parent = (AdMobAdvertSystem) getPlacement();
					// The containment check stops the container being added twice when showOn
					// succeeds while it is already shown.
					boolean attached = parent.adProvider.containsView(adContainer);
					if (!attached)
						parent.adProvider.addView2(adContainer);
				}});
		}
		return visible;
	}
	
	@Override
	protected boolean hideFrom(AppScreen screen, AdInstance instance) {
		boolean hidden = super.hideFrom(screen, instance);
		if (hidden) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdMobAdvertSystem parent = (AdMobAdvertSystem) getPlacement();
					// The container is removed only if it is still attached, so a hide with no
					// prior show leaves the display untouched.
					boolean attached = parent.adProvider.containsView(adContainer);
					if (attached)
						parent.adProvider.removeView(adContainer);
				}});
		}
		return hidden;
	}
}
