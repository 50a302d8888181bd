// Stand-in for the Google Mobile Ads reward item (outside code that cannot be had here).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
