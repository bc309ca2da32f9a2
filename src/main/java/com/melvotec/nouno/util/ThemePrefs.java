/*
 * Reads the saved theme index from private preferences. It is 0 when none is stored, which
 * SplashActivity shows as its first colour.
 */
package com.melvotec.nouno.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePrefs {
    public static int getThemeIndex(Context context) {
        SharedPreferences pref = context.getSharedPreferences("sharer_pref", Context.MODE_PRIVATE);
        return pref.getInt("theme_index", 0);
    }
}
