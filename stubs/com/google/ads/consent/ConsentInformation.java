/*
 * Stand-in for the Consent SDK class com.google.ads.consent.ConsentInformation.
 * Written for this project from its callers; there is no consent server: the status lives only
 * on the device, and the user's location is always taken as unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's ad consent, kept in the SharedPreferences file "consent_stand_in" under the key
 * "consent_status" as the {@link ConsentStatus} name, so a choice survives a restart.
 */
public final class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    /**
     * Returns a handle on the stored consent. It holds no state of its own, so handles from
     * different calls always agree.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers at once, on the calling thread, with the stored status; no server is asked, so
     * the publisher ids are ignored and the failure callback is never used.
     */
    public void requestConsentInfoUpdate(String[] publisherIds,
            ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    /**
     * Always true: with no server to tell the location, it is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Returns the stored status, or {@link ConsentStatus#UNKNOWN} if none (or an unreadable one)
     * is stored.
     */
    public ConsentStatus getConsentStatus() {
        String name = preferences().getString(KEY_STATUS, null);
        if (name == null) {
            return ConsentStatus.UNKNOWN;
        }
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * Stores the status; null is stored as no status, which reads back as UNKNOWN.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
        SharedPreferences.Editor editor = preferences().edit();
        if (consentStatus == null) {
            editor.remove(KEY_STATUS);
        } else {
            editor.putString(KEY_STATUS, consentStatus.name());
        }
        editor.apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
