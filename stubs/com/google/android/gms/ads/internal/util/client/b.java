/*
 * Stand-in for the ad SDK's logging helper.
 */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class b {
    public static void b(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
