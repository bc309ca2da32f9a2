/*
 * Robolectric tests of the two app tabs on the home screen started in setUp. They cover what each
 * list shows and in what order, row expansion, the details dialog, open and uninstall, the delayed
 * search, and the theme and list-refresh broadcasts. Results are read only after Phone.settle. The
 * search tests move the main looper's clock by hand to cross the one-second delay.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvotec.nouno.fragment.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private HomeActivity home;
    private ListView systemList;
    private ListView otherList;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        home = Phone.startHome();
        systemList = (ListView) home.findViewById(R.id.system_app_list);
        otherList = (ListView) home.findViewById(R.id.other_app_list);
    }

    /** Taps a control in the row at the given position. */
    private static void tap(ListView list, int position, int controlId) {
        // Uses the row's on-screen child, so position is a visible index. It equals the adapter
        // index only while the list sits at its top.
        list.getChildAt(position).findViewById(controlId).performClick();
        Phone.settle();
    }

    @Test
    public void firstTabListsEveryAppAndSecondOnlyNonSystemOnesByLabel() {
        // Labels sort ignoring case, which puts 'notes' between 'Maps' and 'Nouno'. The second tab
        // drops Camera, the system app among the four.
        assertEquals(Arrays.asList("Camera", "Maps", "notes", "Nouno"), Phone.labels(systemList));
        assertEquals(Arrays.asList("Maps", "notes", "Nouno"), Phone.labels(otherList));
        TextView size = (TextView) systemList.getChildAt(1).findViewById(R.id.app_size);
        // Row 1 is Maps, whose size reads 3.00 kB: two decimals and a kB unit.
        assertEquals("3.00 kB", size.getText().toString());
    }

    @Test
    public void rowTapOpensAndClosesTheRow() {
        for (ListView list : new ListView[] {systemList, otherList}) {
            // The first tap opens only the tapped row, and a second tap on it closes it. Both tabs
            // must behave the same way.
            list.performItemClick(list.getChildAt(0), 0, 0);
            Phone.settle();
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.app_actions).getVisibility());
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.app_actions).getVisibility());
            list.performItemClick(list.getChildAt(0), 0, 0);
            Phone.settle();
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.app_actions).getVisibility());
        }
    }

    @Test
    public void detailsShowNamePackageSizeAndPathAndOkOrBackCloses() throws Exception {
        // The expected path is read from the package manager, so the assertion matches whatever
        // sourceDir the package has.
        String path = home.getPackageManager().getApplicationInfo("com.example.maps", 0).sourceDir;
        tap(otherList, 0, R.id.detail_imageview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString();
        // Every field, the last included, ends with a blank line, and the details dialog hides its
        // cancel button.
        assertEquals("Name: Maps\n\nPackage: com.example.maps\n\nSize: 3.00 kB\n\nPath: " + path + "\n\n", message);
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());

        // Row 0 of the first tab is Camera. The back key must close this dialog just as OK closed
        // the last one.
        tap(systemList, 0, R.id.detail_imageview);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openStartsTheLaunchIntentAndNothingWithoutOne() {
        // Row 1 of the first tab is Maps, which has a launch activity. Row 1 of the second tab is
        // notes, which has none, so nothing starts.
        tap(systemList, 1, R.id.open_imageview);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.maps.Main", started.getComponent().getClassName());
        tap(otherList, 1, R.id.open_imageview);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void uninstallAsksTheSystemAndFirstTabRefusesSystemApps() {
        // Camera is a system app, so the first tab toasts system_app_error and starts no intent.
        tap(systemList, 0, R.id.unistall_imageview);
        assertEquals(Phone.context().getString(R.string.system_app_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(systemList, 1, R.id.unistall_imageview);
        // A non-system app gets ACTION_DELETE with a package Uri. In the second tab, row 1 is
        // notes.
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.maps", delete.getDataString());
        tap(otherList, 1, R.id.unistall_imageview);
        assertEquals("package:com.example.notes", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchFiltersTheTabsOwnAppsOneSecondAfterTheLastKeyInAnyCase() {
        EditText search = (EditText) home.findViewById(R.id.tintedittxt);
        // Typing 'm' and then 'MA' 900 ms apart restarts the one-second wait, so the search for
        // 'm' never runs and the list still holds all four apps.
        search.setText("m");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        search.setText("MA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(4, systemList.getAdapter().getCount());
        // 100 ms more reaches one second after the last key. 'MA' then leaves only Maps, which
        // shows that case is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Phone.settle();
        assertEquals(Arrays.asList("Maps"), Phone.labels(systemList));

        ((EditText) home.findViewById(R.id.other_tintedittxt)).setText("Note");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.settle();
        assertEquals(Arrays.asList("notes"), Phone.labels(otherList));
        ((EditText) home.findViewById(R.id.other_tintedittxt)).setText("a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.settle();
        assertEquals(Arrays.asList("Maps"), Phone.labels(otherList));

        // An empty query and a lone space must both restore the full lists with only a settle and
        // no clock advance.
        search.setText("");
        ((EditText) home.findViewById(R.id.other_tintedittxt)).setText(" ");
        Phone.settle();
        assertEquals(Arrays.asList("Camera", "Maps", "notes", "Nouno"), Phone.labels(systemList));
        assertEquals(Arrays.asList("Maps", "notes", "Nouno"), Phone.labels(otherList));
    }

    @Test
    public void leavingWithinASecondOfTypingRunsNoSearch() {
        // A separate home is typed into and then destroyed before the one-second delay ends. The
        // test has no assertion and fails only if the pending searches throw once the clock
        // passes.
        ActivityController<HomeActivity> leaving = Robolectric.buildActivity(HomeActivity.class).setup();
        Phone.settle();
        ((EditText) leaving.get().findViewById(R.id.tintedittxt)).setText("m");
        ((EditText) leaving.get().findViewById(R.id.other_tintedittxt)).setText("m");
        leaving.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.settle();
    }

    @Test
    public void themeBroadcastRecoloursShareButtonAndProgressBarEvenBeforeTheFirstLoadEnds() {
        // An executor that drops every task keeps the second home's first load from ever
        // finishing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        HomeActivity loading = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Theme index 2 is stored before the broadcast, and the assertions below expect it to give
        // R.color.blue.
        Phone.context().getSharedPreferences("sharer_pref", Context.MODE_PRIVATE).edit().putInt("theme_index", 2).commit();
        // One broadcast, sent from one activity, must recolour both homes.
        home.sendBroadcast(new Intent("action.intent.UPDATE_BACKGROUND_THEME"));
        Phone.settle();
        int blue = home.getResources().getColor(R.color.blue);
        for (HomeActivity activity : new HomeActivity[] {home, loading}) {
            for (int[] ids : new int[][] {{R.id.system_fabButton, R.id.system_app_progress},
                    {R.id.other_fabButton, R.id.otherapp_progressbar}}) {
                // The share button's background is a GradientDrawable because
                // FloatingActionButton.setBackgroundColor wraps the colour in a circle. The
                // progress bar keeps a plain ColorDrawable.
                GradientDrawable fab = (GradientDrawable) activity.findViewById(ids[0]).getBackground();
                assertEquals(blue, fab.getColor().getDefaultColor());
                assertEquals(blue, ((ColorDrawable) activity.findViewById(ids[1]).getBackground()).getColor());
            }
        }
    }

    @Test
    public void listBroadcastReloadsTheList() throws Exception {
        // Zoo is installed after the home started and appears once UPDATE_LIST is handled. It
        // sorts last: index 4 in the first tab and 3 in the second.
        Phone.install("com.example.zoo", "Zoo", false, false);
        home.sendBroadcast(new Intent("action.intent.UPDATE_LIST"));
        Phone.settle();
        assertEquals("Zoo", Phone.labels(systemList).get(4));
        assertEquals("Zoo", Phone.labels(otherList).get(3));
    }
}
