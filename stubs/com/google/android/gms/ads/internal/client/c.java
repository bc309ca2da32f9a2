/*
 * Stand-in for the ad SDK's video controller interface, which a caller hands to
 * VideoController.setVideoController.
 */
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface c {
    /** Takes the lifecycle callbacks wrapper; a remote controller may throw RemoteException. */
    void a(l callbacks) throws RemoteException;
}
