/*
 * Checks that the splash screen colours itself from the stored theme index and hands over to
 * HomeActivity once two seconds of main-looper time have passed, finishing itself.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.melvotec.nouno.fragment.HomeActivity;
import com.melvotec.nouno.fragment.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void splashTakesThemeColourAndOpensHomeAfterTwoSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        // The preference is committed before the activity starts, so the splash reads index 1 when
        // it is created; the test expects that index to map to R.color.red.
        context.getSharedPreferences("sharer_pref", Context.MODE_PRIVATE).edit().putInt("theme_index", 1).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        ColorDrawable background = (ColorDrawable) splash.findViewById(R.id.splash_screen_view).getBackground();
        assertEquals(context.getResources().getColor(R.color.red), background.getColor());

        // 1900 ms is just short of the delay, so nothing has started yet; the next 100 ms reach
        // 2000 ms and the start must happen then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
