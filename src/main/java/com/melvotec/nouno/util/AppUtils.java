/*
 * Static helpers for listing installed apps, copying their package files to external storage,
 * checking network and storage state, and showing a banner ad. loadInstalledApps turns each
 * PackageManager entry into an AppInfo, keeps the full list in a static field, then filters it and
 * sorts it by label with the shared comparator. exportApk writes into the MySharedApps folder that
 * createAppBackupDir makes under the path from Constants, so that folder must exist first.
 */
package com.melvotec.nouno.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvotec.nouno.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppUtils {
    /**
     * Replaced on each loadInstalledApps call with a fresh list of every installed app, system
     * apps included.
     */
    private static ArrayList<AppInfo> appInfoList;
    private static Comparator<AppInfo> nameComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a1, AppInfo a2) {
            // Labels are compared ignoring case, so "camera" sorts before "Clock".
            return a1.getLabel().compareToIgnoreCase(a2.getLabel());
        }
    };

    /**
     * File.length is 0 for a missing file, so an unreadable path gives a zero size rather than an
     * error.
     */
    public static String getFormattedFileSize(Context context, String filename) {
        File oFile = new File(filename);
        return Formatter.formatFileSize(context, oFile.length());
    }

    public static ArrayList<AppInfo> loadInstalledApps(Context context, boolean excludeSystemApps) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        appInfoList = new ArrayList<AppInfo>(packages.size());
        AppInfo app;
        for (ApplicationInfo info : packages) {
            app = new AppInfo();
            app.setLabel(info.loadLabel(pm).toString());
            app.setIcon(info.loadIcon(pm));
            app.setSourcePath(info.sourceDir);
            app.setPackageName(info.packageName);
            app.setSize(getFormattedFileSize(context, info.sourceDir));
            app.setSystemApp(isSystemApp(info));
            app.setClassName(info.className);
            app.setPermissions(info.permission);
            appInfoList.add(app);
        }

        // For example, with excludeSystemApps true and installed apps Maps (system), Notes and
        // Chess, the loop keeps Notes and Chess and the sort returns Chess, Notes. With false, all
        // three come back as Chess, Maps, Notes.
        ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
        for (AppInfo finalInfo : appInfoList) {
            if (excludeSystemApps && finalInfo.isSystemApp()) {
                continue;
            } else {
                filteredApps.add(finalInfo);
            }
        }

        Collections.sort(filteredApps, getNameComparator());
        return filteredApps;
    }

    public static Comparator<AppInfo> getNameComparator() {
        return nameComparator;
    }

    /**
     * context must be an Activity because it is cast for the AdView. When online, earlier children
     * of parentView are removed before the new ad is added, so repeated calls leave one ad. When
     * offline, the whole container is hidden instead.
     */
    public static void showAd(Context context, RelativeLayout parentView, final String adUnitId) {
        if (isNetworkConnected(context)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            AdView adView = new AdView((Activity) context);
            adView.setAdSize(AdSize.g);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(adRequest);
            parentView.removeAllViews();
            parentView.addView(adView);
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false. Otherwise only the CONNECTED state counts, so a network
        // that is still connecting also gives false.
        return (activeNetwork == null) ? false : activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isSystemApp(final ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns true only when storage is writable and the copy finishes. A missing MySharedApps
     * folder or an unreadable source throws inside the try, which is logged and gives false. An
     * app with the same label overwrites the earlier copy.
     */
    public static boolean exportApk(AppInfo appInfo) {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                final String workingDir = appInfo.getSourcePath();
                final String destinationDir = "/MySharedApps/" + appInfo.getLabel() + ".apk";

                File in = new File(workingDir);
                File out = new File(sd, destinationDir);

                // Both channels are closed whether the copy succeeds or throws.
                try (FileChannel inChannel = new FileInputStream(in).getChannel();
                     FileChannel outChannel = new FileOutputStream(out).getChannel()) {
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.d("TEST", "exportAPK error:" + e.getMessage());
        }

        return false;
    }

    /**
     * A toast can only be made on the UI thread, and the export tasks check storage on their own.
     */
    public static void showToastOnUiThread(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the backup folder from Constants when the path is missing or is not a directory.
     */
    public static void createAppBackupDir() throws IOException {
        File backupDir = new File(Constants.appBackupPath);
        if (!backupDir.exists() || !backupDir.isDirectory()) {
            backupDir.mkdir();
        }
    }

    /**
     * Applies the same mounted-state check as isExternalStorageMounted.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }
}
