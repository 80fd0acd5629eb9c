package com.syteza.ngaridoctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * App-level helpers: the app's settings (manifest meta-data, overridable by system properties) and
 * the process the code runs in.
 */
public class AppUtils {

    /**
     * The value of a setting: the system property of the same name when one is set (so a run can
     * choose e.g. NGR_ENVIR without a new manifest), otherwise the manifest meta-data. Null when
     * neither has it.
     */
    public static String readConfig(Context context, String key) {
        String value = System.getProperty(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return getMetaData(context, key);
    }

    /**
     * The application's meta-data value under key, as a string; null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True in the app's main process, whose name is the package name. Other processes (push
     * services, ":mini") are named "package:suffix". A process whose name cannot be found counts as
     * the main one.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * The name of the current process; null when the system lists no process with this pid.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
