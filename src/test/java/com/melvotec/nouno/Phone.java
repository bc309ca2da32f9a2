/*
 * Prepares the Robolectric phone the activity tests run against: setUp mounts a temporary external
 * storage folder, reports a Wi-Fi connection, sends AsyncTask work to one background thread and
 * installs three packages through the shadow package manager. startHome builds HomeActivity
 * through its lifecycle and then calls settle, which waits out that background thread and runs the
 * main looper, so callers see loading already finished. setOnline and install can be called later
 * to change the phone, and labels reads back the app list a ListView shows.
 */
package com.melvotec.nouno;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.melvotec.nouno.fragment.HomeActivity;
import com.melvotec.nouno.model.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the phone's part for the tests and the start: storage, network and installed apps.
 */
public final class Phone {
    /** One storage folder per sandbox, as Constants fixes the backup path when it loads. */
    private static File storage;
    /**
     * A single thread runs tasks in submission order, which settle relies on: once an empty task
     * submitted last has run, every earlier task has ended.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Storage mounted, network up, and three apps besides this one: Camera is a system app. */
    public static void setUp() throws Exception {
        // Reused on later calls so the directory handed to the environment stays the one already
        // in use.
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setOnline(true);
        // AsyncTasks started by the activity go to background rather than the default executor, so
        // settle can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Camera is system and launchable, Maps launchable only, and notes neither, with a
        // lower-case label; this covers every flag combination except system without a launcher.
        install("com.example.camera", "Camera", true, true);
        install("com.example.maps", "Maps", false, true);
        install("com.example.notes", "notes", false, false);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled by having no active network at all, not a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Installs a package with a small APK file; a launchable one gets a launcher activity. */
    public static void install(String packageName, String label, boolean system, boolean launchable) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        // 3000 zero bytes give the APK a non-zero file size.
        Files.write(apk.toPath(), new byte[3000]);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // Every other flag is cleared, so FLAG_SYSTEM alone separates system apps from the others
        // here.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        // A package without this filter is installed but not found by a MAIN/LAUNCHER query.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    public static HomeActivity startHome() {
        // setup runs create, start, post-create, resume and visible, so the activity has already
        // queued its background work before settle.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** Lets the background tasks end and the main thread run what they posted, with layout. */
    public static void settle() {
        try {
            // Three rounds let work posted back to the main thread start further background tasks
            // and still finish; each round advances the clock 50 ms, 150 ms over all rounds.
            for (int i = 0; i < 3; i++) {
                // get blocks until this empty task runs, which on the single thread means the
                // tasks queued before it are done.
                background.submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (Exception e) {
            // An interrupted or failed wait becomes a test failure rather than a checked exception
            // for callers.
            throw new AssertionError(e);
        }
    }

    public static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item must be an AppInfo; any other item type fails here with
            // ClassCastException.
            labels.add(((AppInfo) list.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }
}
