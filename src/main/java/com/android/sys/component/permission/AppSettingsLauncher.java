/*
 * Opens this app's details screen in system settings, addressed by a package URI built from the
 * activity's package name. If no activity handles that intent, it opens the main settings screen
 * instead.
 */
package com.android.sys.component.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的系统设置页（用户在那里授予被拒绝的权限）。
 */
public class AppSettingsLauncher {

    private AppSettingsLauncher() {
    }

    public static void jumpToAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException from this fallback call is not caught here and reaches
            // the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
