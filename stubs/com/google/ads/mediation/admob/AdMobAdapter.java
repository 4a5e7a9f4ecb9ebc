/*
 * Stand-in for the Google Mobile Ads SDK class com.google.ads.mediation.admob.AdMobAdapter.
 * Written for this project from its callers; it adapts nothing and talks to no ad server.
 */
package com.google.ads.mediation.admob;

/**
 * Used only as the key of the AdMob network extras in an
 * {@link com.google.android.gms.ads.AdRequest}.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
