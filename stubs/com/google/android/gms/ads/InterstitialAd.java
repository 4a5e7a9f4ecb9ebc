/*
 * Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd.
 * Written for this project from its callers; there is no ad server, so it is never loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: {@link #show()} does nothing, so the listener is never
 * called.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Ignored: there is no ad server to ask for this unit. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: there is no ad server. */
    public void loadAd(AdRequest request) {
    }

    /** Ignored: no ad ever opens or closes, so the listener would never be called. */
    public void setAdListener(AdListener listener) {
    }

    /** Does nothing: no ad is loaded. */
    public void show() {
    }
}
