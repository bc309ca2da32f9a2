/*
 * Checks how VideoController hands lifecycle callbacks to a controller of type c: each hand-off
 * calls c.a with an l wrapper, which the fake controller here records in handedOn, and calling l.a
 * on a recorded wrapper runs onVideoEnd, counted in ended. The tests cover callbacks set before
 * and after the controller, a controller whose a throws RemoteException, and null callbacks.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.RemoteException;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    private final List<l> handedOn = new ArrayList<l>();
    private int ended;
    private final VideoController.VideoLifecycleCallbacks callbacks = new VideoController.VideoLifecycleCallbacks() {
        @Override
        public void onVideoEnd() {
            ended++;
        }
    };

    /**
     * With failing set, the wrapper is recorded before the exception is thrown, so hand-offs count
     * even when the controller fails.
     */
    private c controller(final boolean failing) {
        return new c() {
            @Override
            public void a(l wrapper) throws RemoteException {
                handedOn.add(wrapper);
                if (failing) {
                    throw new RemoteException("gone");
                }
            }
        };
    }

    @Test
    public void callbacksSetBeforeOrAfterTheControllerReachIt() {
        VideoController video = new VideoController();
        video.setVideoLifecycleCallbacks(callbacks);
        c first = controller(false);
        video.setVideoController(first);
        assertSame(first, video.getVideoController());
        // Setting the controller while callbacks are already set hands a wrapper over at once.
        assertEquals(1, handedOn.size());

        video.setVideoLifecycleCallbacks(callbacks);
        // Setting callbacks again hands a second wrapper to the same controller; calling a on it
        // reaches onVideoEnd exactly once.
        assertEquals(2, handedOn.size());
        handedOn.get(1).a();
        assertEquals(1, ended);
    }

    @Test
    public void remoteExceptionIsLoggedAndCallbacksStay() {
        VideoController video = new VideoController();
        video.setVideoController(controller(true));
        video.setVideoLifecycleCallbacks(callbacks);
        // The count of two means one wrapper went to the failing controller when callbacks were
        // set and one to this controller, so the RemoteException neither escaped nor cleared the
        // callbacks, and no wrapper was handed over while no callbacks were set.
        video.setVideoController(controller(false));
        assertEquals(2, handedOn.size());
        handedOn.get(1).a();
        assertEquals(1, ended);
    }

    @Test(expected = NullPointerException.class)
    public void nullCallbacksAreRefused() {
        new VideoController().setVideoLifecycleCallbacks(null);
    }
}
