/*
 * Stand-in for the ad SDK's AdSize, with the one size the code names: a 320 x 50 dp banner.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
