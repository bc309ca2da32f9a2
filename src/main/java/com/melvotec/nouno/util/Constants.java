/*
 * Storage paths are built once when the class loads, alongside the two tab labels that
 * HomeActivity passes to its pager adapter.
 */
package com.melvotec.nouno.util;

import android.os.Environment;

public class Constants {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String appBackupPath = externalStoragePath + "MySharedApps/";
    public static String[] appTypeLabels = new String[] {"System App", "Other App"};
}
