// Stand-in for the Google Mobile Ads entry point (outside code that cannot be had here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
	private static String appId;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	/** The rewarded video ad of this context. This device has no network: loads fail. */
	public static RewardedVideoAd a(Context context) {
		return new RewardedVideoAd() {
			private RewardedVideoAdListener listener;

			@Override
			public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
				this.listener = listener;
			}

			@Override
			public void loadAd(String adUnitId, AdRequest request) {
				if (listener != null)
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}

			@Override
			public boolean b() {
				return false;
			}

			@Override
			public void a() {
			}
		};
	}
}
