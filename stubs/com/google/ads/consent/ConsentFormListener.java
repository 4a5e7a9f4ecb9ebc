/*
 * Stand-in for the Consent SDK class com.google.ads.consent.ConsentFormListener.
 * Written for this project from its callers; no consent server is involved.
 */
package com.google.ads.consent;

/**
 * Callbacks of a {@link ConsentForm}. Each does nothing unless overridden.
 */
public abstract class ConsentFormListener {

    /** The form is ready; {@link ConsentForm#show()} may be called. */
    public void onConsentFormLoaded() {
    }

    /** The form's dialog is on screen. */
    public void onConsentFormOpened() {
    }

    /**
     * The user picked an option. An ad-free choice comes as (UNKNOWN, true); the form has already
     * stored the status in {@link ConsentInformation}.
     */
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    /** The form cannot be shown, e.g. because no option was asked for. */
    public void onConsentFormError(String reason) {
    }
}
