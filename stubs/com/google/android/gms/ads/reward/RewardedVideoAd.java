// Stand-in for the Google Mobile Ads rewarded video (outside code that cannot be had here).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
	void setRewardedVideoAdListener(RewardedVideoAdListener listener);

	void loadAd(String adUnitId, AdRequest request);

	/** Whether an ad is loaded. */
	boolean b();

	/** Shows the loaded ad. */
	void a();
}
