/*
 * Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView (a banner).
 * Written for this project from its callers; there is no ad server, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view. Layouts can hold it (as ad_view); loading an ad only records the request,
 * and the view draws nothing.
 */
public class AdView extends View {

    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the request, so a test can see that a banner was asked for; nothing is loaded.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /**
     * Returns the request given to the last {@link #loadAd} call, or null if none was made.
     */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
