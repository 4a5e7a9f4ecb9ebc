/*
 * Stand-in for the Consent SDK enum com.google.ads.consent.ConsentStatus.
 * Written for this project from its callers; no consent server is involved.
 */
package com.google.ads.consent;

/**
 * What the user agreed to about ads.
 */
public enum ConsentStatus {
    /** No choice made yet. */
    UNKNOWN,
    /** The user accepts only non-personalized ads. */
    NON_PERSONALIZED,
    /** The user accepts personalized ads. */
    PERSONALIZED
}
