/*
 * Stand-in for the Google Mobile Ads SDK interface
 * com.google.android.gms.ads.reward.RewardedVideoAd. Written for this project from its callers;
 * there is no ad server, so no rewarded video is ever loaded.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad, as handed out by
 * {@link com.google.android.gms.ads.MobileAds#getRewardedVideoAdInstance(Context)}. That
 * instance reports every load as failed with no fill (code 3) and is never loaded.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
