/*
 * Stand-in for the Google Mobile Ads SDK interface com.google.android.gms.ads.reward.RewardItem.
 * Written for this project from its callers; with no ad server, none is ever handed out.
 */
package com.google.android.gms.ads.reward;

/**
 * The reward a user earns by watching a rewarded video.
 */
public interface RewardItem {

    /** How much of the reward was earned, e.g. a number of hints. */
    int getAmount();

    /** What kind of reward it is. */
    String getType();
}
