/*
 * Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
 * Written for this project from its callers; no ad server ever receives it.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request that only carries the network extras it was built with.
 */
public final class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<Class<?>, Bundle>(builder.networkExtras);
    }

    /**
     * Returns the extras added for the given adapter class, or null if none were added.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

        public Builder() {
        }

        /**
         * Adds extras for one ad network adapter; a later call for the same class replaces them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
