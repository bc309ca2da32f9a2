/*
 * Drives the home screen under Robolectric: each test starts from a phone prepared by Phone.setUp
 * and a HomeActivity that Phone.startHome has already let settle. One test checks the two tabs,
 * their labels and fragments, and that tapping a tab moves both the pager and the selection. The
 * other opens the navigation drawer through the home button, clicks each entry and checks the
 * address it starts, with slide advancing the drawer's animation between steps.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotec.nouno.adapter.SectionsPagerAdapter;
import com.melvotec.nouno.fragment.HomeActivity;
import com.melvotec.nouno.fragment.OtherAppsFragment;
import com.melvotec.nouno.fragment.SystemAppFragment;
import com.melvotec.nouno.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Phone state is set before the activity is built, so whatever the activity reads while it
        // starts already sees the storage, network and installed apps.
        Phone.setUp();
        home = Phone.startHome();
    }

    @Test
    public void showsTwoTabsWithTheirFragmentsAndTapSwitchesPage() {
        SlidingTabLayout tabs = (SlidingTabLayout) home.findViewById(R.id.sliding_tabs);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(2, tabs.getChildCount());
        assertEquals(Constants.appTypeLabels[0], ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(Constants.appTypeLabels[1], ((TextView) tabs.getChildAt(1)).getText().toString());
        SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof SystemAppFragment);
        assertTrue(adapter.getItem(1) instanceof OtherAppsFragment);
        assertTrue(tabs.getChildAt(0).isSelected());

        // The first tab starts selected; after the click the selection must move to the second tab
        // rather than be added to it, which the two assertions below check together.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void drawerOpensFromHomeButtonAndEachEntryActsAndCloses() {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ListView entries = (ListView) home.findViewById(R.id.navdrawer);
        ShadowActivity shadow = shadowOf(home);
        // Only the web addresses have a handler, so the market:// intents fall back to them.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checking on, a startActivity call whose intent no registered filter
        // matches throws instead of being recorded, so only intents the browser filter resolves
        // can pass.
        shadowOf(home.getApplication()).checkActivities(true);

        String[] expected = {
                "http://play.google.com/store/apps/details?id=com.melvotec.nouno",
                "https://play.google.com/store/apps/developer?id=Sample+Studio",
                "http://samplestudio.example/privacy-policy"};
        // Runs one pass more than there are addresses: passes 0 to 2 check the started address,
        // and pass 3 clicks the entry after them, whose effect is checked only by isFinishing
        // below.
        for (int i = 0; i <= expected.length; i++) {
            // The home button must report the item as handled; slide then lets the opening
            // animation finish before isDrawerOpen is read.
            assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            // Position and id are both i, so the click reaches the list's listener as the i-th
            // row.
            entries.performItemClick(entries.getChildAt(i), i, i);
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            if (i < expected.length) {
                // getNextStartedActivity hands the intents out in start order, so each pass reads
                // the one its own click started.
                assertEquals(expected[i], shadow.getNextStartedActivity().getDataString());
            }
        }
        assertTrue(home.isFinishing());
    }

    /** Draws the drawer while time passes, as the screen does, so that its slide runs to the end. */
    private static void slide(DrawerLayout drawer) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms advance 1 s of clock time, each followed by a draw of the whole window
        // so the drawer's settling moves on with the clock.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.getRootView().draw(canvas);
        }
    }
}
