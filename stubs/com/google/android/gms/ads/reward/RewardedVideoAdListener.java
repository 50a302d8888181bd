// Stand-in for the Google Mobile Ads rewarded video listener (outside code that cannot be had here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	/** Loaded. */
	void d();

	/** Opened. */
	void e();

	/** Closed. */
	void f();

	/** Left the application. */
	void g();

	/** Started. */
	void h();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded(RewardItem reward);
}
