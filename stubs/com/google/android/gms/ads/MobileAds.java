/*
 * Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds.
 * Written for this project from its callers; it talks to no ad server and loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Entry point of the ads stand-in. Initializing does nothing, and the rewarded video ad it hands
 * out never has an ad to show.
 */
public final class MobileAds {

    /** One rewarded video ad shared by every caller, created on first use. */
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /**
     * Does nothing: there is no ad server to register the app with.
     */
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * Returns the shared rewarded video ad. The context is not kept.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new NoFillRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /**
     * A rewarded video ad with no ad server behind it: every load fails with the no-fill code and
     * nothing is ever shown.
     */
    private static final class NoFillRewardedVideoAd implements RewardedVideoAd {

        /** The code a failed load reports: the request went through but no ad was there. */
        private static final int ERROR_CODE_NO_FILL = 3;

        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * Reports onRewardedVideoAdFailedToLoad(3) (no fill) to the listener at once, on the
         * calling thread.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                current.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }

        /** Always false: no ad is ever loaded. */
        @Override
        public boolean isLoaded() {
            return false;
        }

        /** Does nothing: there is no ad to show. */
        @Override
        public void show() {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        /** Drops the listener, so the shared instance no longer holds on to an activity. */
        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
