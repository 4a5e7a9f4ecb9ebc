/*
 * Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener.
 * Written for this project from its callers; with no ad server it is never called.
 */
package com.google.android.gms.ads;

/**
 * Callbacks for a full-screen ad. Callers override only what they need.
 */
public abstract class AdListener {

    /** Called when the user closes an ad. */
    public void onAdClosed() {
    }
}
