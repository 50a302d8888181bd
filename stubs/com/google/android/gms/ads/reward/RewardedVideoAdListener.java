// Stand-in for the Google Mobile Ads rewarded video listener (outside code that cannot be had here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	/** Left the application. */
	void d();

	/** Opened. */
	void e();

	/** Closed. */
	void f();

	/** Loaded. */
	void g();

	/** Started. */
	void h();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded(RewardItem reward);
}
