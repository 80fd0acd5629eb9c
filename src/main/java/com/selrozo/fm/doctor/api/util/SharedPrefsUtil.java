/*
 * Saves and reads string values in an app-private SharedPreferences file whose name is PREFS_NAME.
 */
package com.selrozo.fm.doctor.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
    /**
     * Public and not final, so reassigning it makes later calls use a different preferences file.
     */
    public static String PREFS_NAME = "fm_doctor_sdk";

    public static boolean saveValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    public static String getValue(Context context, String key) {
        // Returns null when the key is absent.
        return getValueOrDefault(context, key, null);
    }

    public static String getValueOrDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
