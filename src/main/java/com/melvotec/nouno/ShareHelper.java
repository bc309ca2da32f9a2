/*
 * Turns each app's source path into a file Uri, collects them in one ArrayList and starts a
 * multiple-send intent through a chooser titled with the share_via string. An empty list still
 * launches the chooser, just with no streams.
 */
package com.melvotec.nouno;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvotec.nouno.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {
    /**
     * Sends the APK files of all the given apps at once through a chooser.
     */
    public static void shareMultipleApps(Context context, List<AppInfo> apps) {
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (AppInfo app : apps) {
            files.add(Uri.fromFile(new File(app.getSourcePath())));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard application type covers APK files, and every Uri travels together in the
        // EXTRA_STREAM list.
        intent.setType("application/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }
}
