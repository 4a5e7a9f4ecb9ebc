/*
 * Stand-in for the Consent SDK interface com.google.ads.consent.ConsentInfoUpdateListener.
 * Written for this project from its callers; no consent server is involved.
 */
package com.google.ads.consent;

/**
 * Answer to {@link ConsentInformation#requestConsentInfoUpdate}.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    /** Never called by the stand-in, which needs no server to answer. */
    void onFailedToUpdateConsentInfo(String reason);
}
