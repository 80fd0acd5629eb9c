/*
 * Opens the system screen for battery optimization exemptions. Where no activity handles that
 * intent, it falls back to AppSettingsLauncher, which can in turn fall back to the main settings
 * screen.
 */
package com.android.sys.component.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统的电池优化设置（让视频来电等后台服务不被省电策略杀掉）。
 */
public class PowerSettingsLauncher {

    private PowerSettingsLauncher() {
    }

    public static void jumpToPowerSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            AppSettingsLauncher.jumpToAppSettings(activity);
        }
    }
}
