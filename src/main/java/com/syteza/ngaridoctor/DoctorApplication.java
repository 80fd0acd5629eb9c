/*
 * Sets up the Application: SDKs and the app bootstrap are initialised only in the main process. On
 * older devices, MultiDex is installed after waiting for secondary dex loading. attachBaseContext
 * compares the classes2.dex SHA1 digest listed in the APK manifest with a digest saved in
 * preferences keyed by version name. When they differ, it launches LoadActivity and polls until
 * the saved digest matches or ten seconds pass; saveDexDigest writes the matching digest that ends
 * the wait. The memory callbacks clear the bitmap memory cache in the main process.
 */
package com.syteza.ngaridoctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.utils.AppUtils;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.welcome.LoadActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.selrozo.fm.doctor.api.FMEnvironment;
import com.selrozo.fm.doctor.api.FMSdk;
import com.sdk.core.SdkInitializer;

import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class DoctorApplication extends Application {

    private static DoctorApplication instance;

    @Override
    public void onCreate() {
        // Assigned before the main-process check, so it is set in every process of the app.
        instance = this;
        super.onCreate();

        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        SdkInitializer.init(this);
        AppBootstrap.setDebugMode(false);
        AppBootstrap.init2(this);
        // FMSdk gets the Release environment only when EnvironmentSwitcher reports Release; every
        // other environment uses DevTest.
        if (EnvironmentSwitcher.environment == DevelopmentEnvironment.Release)
            FMSdk.init(getApplicationContext(), FMEnvironment.Release);
        else
            FMSdk.init(getApplicationContext(), FMEnvironment.DevTest);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Skipped on Lollipop and later and in any process whose name contains :mini, so the dex
        // wait never runs inside that process.
        if (!isMiniProcess() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //在Base Context 可以判断和等待DEX加载完成
            if (isDexChanged(base)) {
                waitForDexLoad(base);
            }

            MultiDex.install(this);
        }
    }

    public boolean isMiniProcess() {
        String processName = getProcessName(this);
        if (processName != null && processName.contains(":mini")) {
            LogUtils.d("loadDex :mini start!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. Returns null
     * when no entry matches or the lookup throws, for example when the list is null.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = null;
        try {
            runningApps = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
		} catch (Exception e) {
            return null;
        }
        return null;
    }

    private boolean isDexChanged(final Context base) {
        //比较安装包中classes2.dex的摘要与已保存的摘要
        String digest = readDexDigest(base);
        // A missing digest counts as unchanged, so an APK whose manifest has no classes2.dex entry
        // never triggers the wait.
        if (digest == null)
            return false;
        // The preferences file is named after versionName, so each app version keeps its own saved
        // digest, and a new version starts with none.
        SharedPreferences sharedPreferences = base.getSharedPreferences(getPackageInfo(base).versionName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String oldDigest = sharedPreferences.getString("dex2-SHA1-Digest", "");
        return !digest.equals(oldDigest);
    }

    private String readDexDigest(final Context base) {
        //读取安装包中classes2.dex的SHA1摘要
        ApplicationInfo ai = base.getApplicationInfo();
        String source = ai.sourceDir;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(source);
            Manifest mf = jarFile.getManifest();
            Attributes attr = mf.getEntries().get("classes2.dex");
            if (attr == null) return null;
            return attr.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void saveDexDigest(final Context base) {
        SharedPreferences sharedPreferences = base.getSharedPreferences(getPackageInfo(base).versionName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Stores the digest read from the APK now; after this, isDexChanged returns false for this
        // version.
        sharedPreferences.edit().putString("dex2-SHA1-Digest", readDexDigest(base)).commit();
    }

    public void waitForDexLoad(final Context base) {
        //启动LoadActivity，并等待dex加载完成
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageInfo(base).packageName, LoadActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        // Polls every 200 ms. Elapsed time is measured from this fixed start, so an interrupted
        // sleep only repeats the check. The method returns after 10000 ms without confirming the
        // load, and attachBaseContext then installs MultiDex anyway.
        long start = System.currentTimeMillis();
        while (isDexChanged(base)) {
            //等待！才能进入后续流程
            try {
                long wait = System.currentTimeMillis() - start;
                LogUtils.d("loadDex, wait ms :" + wait);
                if (wait >= 10000) {
                    //加载超过10s。
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    public PackageInfo getPackageInfo(final Context base) {
        final PackageManager packageManager = base.getPackageManager();
        try {
            return packageManager.getPackageInfo(base.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getLocalizedMessage());
            // Returns an empty PackageInfo instead of throwing, so callers get null fields such as
            // versionName and packageName rather than an exception.
            return new PackageInfo();
        }
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        BitmapUtils bitmapUtils = ImageUtils.getBitmapUtils(this);
        bitmapUtils.clearMemoryCache();

        ModuleDispatcher.getInstance().dispatchLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (!AppUtils.isMainProcess(this)) {
            return;
        }
        // Unlike onLowMemory, this does not notify ModuleDispatcher, and it clears the cache
        // whatever the trim level.
        BitmapUtils bitmapUtils = ImageUtils.getBitmapUtils(this);
        bitmapUtils.clearMemoryCache();
    }
}
