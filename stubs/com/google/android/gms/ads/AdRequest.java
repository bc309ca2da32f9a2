/*
 * Stand-in for the ad SDK's AdRequest: ads are a service that is not rebuilt here, so a request
 * carries nothing and asks no network.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
