/*
 * Keeps a video controller and user lifecycle callbacks under one lock, so callbacks reach the
 * controller whichever is set first: setting callbacks forwards them to any present controller,
 * and setting a controller re-runs that forwarding for stored callbacks.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.l;
import com.google.android.gms.b.ix;
import com.google.android.gms.common.internal.b;

@ix
public final class VideoController {
    private c videoController;
    private VideoLifecycleCallbacks lifecycleCallbacks;

    /**
     * Guards both fields; Java monitors are reentrant, so setVideoController can call
     * setVideoLifecycleCallbacks while holding it.
     */
    private final Object lock = new Object();

    public c getVideoController() {
        synchronized (lock) {
            return videoController;
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks lifecycleCallbacks) {
        b.a(lifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (lock) {
            this.lifecycleCallbacks = lifecycleCallbacks;
            if (videoController != null) {
                // A RemoteException is only logged, and the callbacks stay stored even when
                // forwarding fails.
                try {
                    videoController.a(new l(lifecycleCallbacks));
                } catch (RemoteException e) {
                    com.google.android.gms.ads.internal.util.client.b.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public void setVideoController(c videoController) {
        synchronized (lock) {
            this.videoController = videoController;
            // Forward callbacks registered before the controller was attached.
            if (lifecycleCallbacks != null) {
                setVideoLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    public static abstract class VideoLifecycleCallbacks {
        /**
         * Empty by default, so subclasses override only what they need.
         */
        public void onVideoEnd() {
        }
    }
}
