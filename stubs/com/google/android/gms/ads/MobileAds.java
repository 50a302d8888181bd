// Stand-in for the Google Mobile Ads entry point (outside code that cannot be had here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
	private static String appId;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	/**
	 * The rewarded video ad of this context. No network: every load gives a placeholder; showing
	 * it opens it, plays it to its end (the reward) and closes it.
	 */
	public static RewardedVideoAd a(Context context) {
		return new RewardedVideoAd() {
			private RewardedVideoAdListener listener;
			private boolean loaded;

			@Override
			public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
				this.listener = listener;
			}

			@Override
			public void loadAd(String adUnitId, AdRequest request) {
				loaded = true;
				if (listener != null)
					listener.d();
			}

			@Override
			public boolean b() {
				return loaded;
			}

			@Override
			public void a() {
				if (!loaded || listener == null)
					return;
				loaded = false;
				listener.e();
				listener.onRewarded(new RewardItem());
				listener.f();
			}
		};
	}
}
