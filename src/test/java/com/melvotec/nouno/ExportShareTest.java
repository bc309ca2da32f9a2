/*
 * Robolectric tests of exporting one APK to external storage and of sharing ticked apps from each
 * tab's share button, on a home started fresh for each test. Helpers tap a control in a visible
 * row and settle, look up an installed package's APK path, and press a share button to unwrap the
 * chooser's inner intent. The share tests loop over both tabs with per-tab ids, because the two
 * tabs hold Maps at different rows.
 */
package com.melvotec.nouno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melvotec.nouno.fragment.HomeActivity;
import com.melvotec.nouno.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportShareTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        home = Phone.startHome();
    }

    private void tap(int listId, int position, int controlId) {
        ((ListView) home.findViewById(listId)).getChildAt(position).findViewById(controlId).performClick();
        Phone.settle();
    }

    private static String apk(String packageName) throws Exception {
        // Expected stream Uris are built from sourceDir, the installed APK's path.
        return Phone.context().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
    }

    /** The intent that the share button's chooser carries. */
    private Intent share(int fabId) {
        home.findViewById(fabId).performClick();
        // A share starts a chooser. Its title is checked and its EXTRA_INTENT, the actual send
        // intent, is returned. If the tap started nothing, this fails with a null pointer.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void exportCopiesTheApkAndToastsThePathOrTheError() throws Exception {
        // The copy is named after the app's label, not its package, inside MySharedApps on
        // external storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "MySharedApps/Maps.apk");
        tap(R.id.other_app_list, 0, R.id.export_imageview);
        assertArrayEquals(Files.readAllBytes(new File(apk("com.example.maps")).toPath()), Files.readAllBytes(copy.toPath()));
        // The toast text is the success string and Constants.appBackupPath joined by a newline.
        assertEquals(home.getString(R.string.export_successfully) + "\n" + Constants.appBackupPath,
                ShadowToast.getTextOfLatestToast());

        // With external storage reported as removed, exporting row 2 of the first tab (notes) must
        // write no file and toast export_error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(R.id.system_app_list, 2, R.id.export_imageview);
        assertFalse(new File(copy.getParentFile(), "notes.apk").exists());
        assertEquals(home.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTickedAppsAsApkOrLink() throws Exception {
        // Per tab: list id, share button id, link radio id and the row holding Maps. That row is 1
        // in the first tab, where Camera comes first, and 0 in the second.
        int[][] tabs = {{R.id.system_app_list, R.id.system_fabButton, R.id.link_radio, 1},
                {R.id.other_app_list, R.id.other_fabButton, R.id.other_link_radio, 0}};
        for (int[] tab : tabs) {
            int list = tab[0], fab = tab[1], maps = tab[3];
            // With nothing ticked, the button only toasts select_item and starts no chooser.
            home.findViewById(fab).performClick();
            assertEquals(home.getString(R.string.select_item), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());

            // One tick sends ACTION_SEND with a single stream. The row after Maps is notes, and
            // ticking it too switches to ACTION_SEND_MULTIPLE with both Uris in list order.
            tap(list, maps, R.id.app_check);
            Intent single = share(fab);
            assertEquals(Intent.ACTION_SEND, single.getAction());
            assertEquals(Uri.fromFile(new File(apk("com.example.maps"))), single.getParcelableExtra(Intent.EXTRA_STREAM));

            tap(list, maps + 1, R.id.app_check);
            Intent several = share(fab);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
            assertEquals("application/*", several.getType());
            assertEquals(Arrays.asList(Uri.fromFile(new File(apk("com.example.maps"))),
                    Uri.fromFile(new File(apk("com.example.notes")))),
                    several.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

            // Unticking Maps leaves only notes ticked. The link radio then turns the share into
            // text carrying notes' store page address instead of a file.
            tap(list, maps, R.id.app_check);
            home.findViewById(tab[2]).performClick();
            Intent link = share(fab);
            assertEquals("http://play.google.com/store/apps/details?id=com.example.notes",
                    link.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void aSearchShowsNewUntickedRowsSoShareSendsOnlyTheAppsTickedInThem() throws Exception {
        // Per tab: list id, share button id, search field id and the row holding Maps.
        int[][] tabs = {{R.id.system_app_list, R.id.system_fabButton, R.id.tintedittxt, 1},
                {R.id.other_app_list, R.id.other_fabButton, R.id.other_tintedittxt, 0}};
        for (int[] tab : tabs) {
            // Maps is ticked before the search. After filtering on 'notes', notes sits alone and
            // unticked at row 0.
            tap(tab[0], tab[3], R.id.app_check);
            ((EditText) home.findViewById(tab[2])).setText("notes");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Phone.settle();
            // Ticking notes in the filtered list and sharing sends notes alone, so the Maps tick
            // made before the search is not carried along.
            tap(tab[0], 0, R.id.app_check);
            assertEquals(Uri.fromFile(new File(apk("com.example.notes"))), share(tab[1]).getParcelableExtra(Intent.EXTRA_STREAM));
            // Once notes is unticked, none of the shown rows is ticked, so the button falls back
            // to the select_item toast.
            tap(tab[0], 0, R.id.app_check);
            home.findViewById(tab[1]).performClick();
            assertEquals(home.getString(R.string.select_item), ShadowToast.getTextOfLatestToast());
        }
    }
}
