/*
 * Stand-in for the ad SDK's lifecycle-callbacks wrapper: holds the VideoLifecycleCallbacks it is
 * given and hands the controller's video-end call on to onVideoEnd.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.VideoController;

public final class l {
    private final VideoController.VideoLifecycleCallbacks callbacks;

    public l(VideoController.VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The video ended. */
    public void a() {
        callbacks.onVideoEnd();
    }
}
