/*
 * Stand-in for com.sdk.core.SdkInitializer, an outside SDK set up when the app starts: there is
 * nothing to set up here; it records that it ran.
 */
package com.sdk.core;

import android.app.Application;
import android.util.Log;

public class SdkInitializer {
    private static boolean initialized;

    public static void init(Application application) {
        initialized = true;
        Log.d("SdkInitializer", "init " + application.getPackageName());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
