/*
 * Stand-in for the Google Mobile Ads SDK interface
 * com.google.android.gms.ads.reward.RewardedVideoAdListener. Written for this project from its
 * callers; with no ad server, only onRewardedVideoAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads.reward;

/**
 * Callbacks of a {@link RewardedVideoAd}.
 */
public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    /** Called when a load fails; 3 means no fill, the only code the stand-in reports. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
