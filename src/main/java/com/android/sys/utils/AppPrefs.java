/*
 * Keeps small records in the private preference file "sys_history": a boolean per Activity class,
 * the installed version name under one fixed key, and a wipe of both. The constructor opens the
 * file and an editor and stores itself in a static field. getInstance therefore returns null until
 * a constructor has run, and after that it returns the newest instance. Each setter commits at
 * once, synchronously.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syteza.ngaridoctor.AppBootstrap;

/**
 * SharedPreference数据存储
 * 
 */
public class AppPrefs {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("sys_history", Activity.MODE_PRIVATE);
        editor = prefs.edit();
        instance = this;
    }

    private static AppPrefs instance;

    public static AppPrefs getInstance() {
        return instance;
    }

    public void clearAll() {
        editor.clear();
        editor.commit();
    }

    public void setActivityRecorded(Activity act, boolean isRecored) {
        if (act == null) {
            return;
        }
        // The key is the full class name, so every instance of one Activity class shares a single
        // flag.
        editor.putBoolean(act.getClass().getName(), isRecored);
        editor.commit();
    }

    public boolean isActivityRecorded(Activity act) {
        if (act == null) {
            return false;
        }
        return prefs.getBoolean(act.getClass().getName(), false);
    }

    private static final String KEY_VERSION = "sys_key_version";

    public void saveVersion() {
        PackageManager pm = AppBootstrap.getInstance().getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(AppBootstrap.getInstance().getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        editor.putString(KEY_VERSION, versionName);
        editor.commit();
    }

    public String getSavedVersion() {
        // Gives the empty string when saveVersion has never run, or after clearAll.
        return prefs.getString(KEY_VERSION, "");
    }

}
