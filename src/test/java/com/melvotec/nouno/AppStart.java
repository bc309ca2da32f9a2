/*
 * Plays a full launch in Robolectric and prints what the home screen shows. It resolves the
 * launcher activity from the package manager, builds it, and advances the main looper two seconds.
 * It then builds whatever activity was started, using that same intent, and prints the toolbar
 * title, the drawer titles and each tab's apps with their sizes. Nothing is asserted, so the run
 * fails only if a step throws, for instance a null pointer when no activity was started within the
 * two seconds.
 */
package com.melvotec.nouno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotec.nouno.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: plays the phone, launches the app from its launcher intent, lets the splash pass and
 * prints what the home screen shows. Run by README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        // The first activity is found through the launcher intent rather than named here, so the
        // manifest decides which class runs first.
        Intent launcher = Phone.context().getPackageManager().getLaunchIntentForPackage("com.melvotec.nouno");
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Two seconds of main-looper time are allowed for the first activity to start the next
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the very intent that was started passes its extras to the home activity.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Settles before reading the views, as the other tests do after each action.
        Phone.settle();

        System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Drawer:");
        ViewGroup drawer = (ViewGroup) home.findViewById(R.id.navdrawer);
        // Reads the drawer's child views, so only rows the drawer has laid out are printed.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("  " + ((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText());
        }
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.sliding_tabs);
        int[] lists = {R.id.system_app_list, R.id.other_app_list};
        for (int i = 0; i < lists.length; i++) {
            // The tab at index i in the strip pairs with the list at the same index in lists.
            System.out.println("Tab " + ((TextView) tabs.getChildAt(i)).getText() + ":");
            ListView list = (ListView) home.findViewById(lists[i]);
            // Rows come from the adapter rather than from child views, so apps scrolled off screen
            // are printed too.
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                AppInfo app = (AppInfo) list.getAdapter().getItem(row);
                System.out.println("  " + app.getLabel() + "  " + app.getSize());
            }
        }
    }
}
