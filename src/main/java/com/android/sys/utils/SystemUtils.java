/*
 * Static helpers for device and app state: network status and type, SIM operator, Wi-Fi SSID,
 * version name, device id, foreground checks, phone calls, ringtone playback, bitmap saving, and
 * small string and view helpers. Several of them read system services through the Context held by
 * AppBootstrap rather than a Context passed in. callPhone is the one flow with a callback: it
 * dials at once when the call permission is held, and otherwise asks for it first. The only state
 * kept is a cached reflective Field used by the foreground check.
 */
package com.android.sys.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.android.sys.component.j.ToastHelper;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 系统工具类
 * 
 */
public class SystemUtils {

    /** 检查是否有网络 */
    public static boolean isNetworkConnected() {
        Context context = AppBootstrap.getInstance().getContext();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only CONNECTED counts; CONNECTING, or no active network at all, gives false.
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public static void callPhone(final Activity activity, final String phoneNumber) {
        if (phoneNumber == null || phoneNumber.equals("")) {
            return;
        }

        // The local class bundles the activity and the number, so the immediate path and the
        // permission callback run the same dial code.
        class PhoneCaller {
            private Activity activity;
            private String phoneNumber;

            public PhoneCaller(Activity activity, String phoneNumber) {
                this.activity = activity;
                this.phoneNumber = phoneNumber;
            }

            public void dial() {
                // Dashes are stripped first, so "010-1234" dials "0101234". A number made only of
                // dashes or spaces is skipped without any message.
                phoneNumber = phoneNumber.replace("-", "");
                if (phoneNumber.trim().length() != 0) {
                    try {
                        Intent callIntent =
                                new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        PhoneCaller.this.activity.startActivity(callIntent);
                    } catch (Exception e) {
                        // Any failure to start the call, such as no activity able to handle
                        // ACTION_CALL, shows the no_phone_app message instead.
                        ToastHelper.showResource(R.string.no_phone_app, Toast.LENGTH_LONG);
                    }

                }
            }
        }

        PhoneCaller pc = new PhoneCaller(activity, phoneNumber);

        // The check uses the application Context, while the request below is tied to the given
        // activity.
        if (com.yanzhenjie.permission.AndPermission.hasPermission(AppBootstrap.getInstance().getContext(), Manifest.permission.CALL_PHONE)) {
            pc.dial();
        } else {

            // The callback calls dial only when the permission is granted.
            PermissionUtils.forPermission(Manifest.permission.CALL_PHONE).setActivity(activity)
                    .setCallback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void call(Boolean result) {
                            // Boolean.TRUE.equals also treats a null result as a denial.
                            if (Boolean.TRUE.equals(result)) pc.dial();
                        }
                    }).request();

        }
    }

    /** A price field's text as a number: empty, or no number such as a lone decimal point, gives 0. */
    public static double parsePrice(String text) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" and " 12 " with surrounding
            // spaces, which give 1000 and 12.
            return StringUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 删掉小数位 */
    public static String formatDouble(double number) {
        String result = String.valueOf(number);
        // For ordinary values, 3.0 gives "3" and 3.5 stays "3.5". Large values print in exponent
        // form: 1.0E7 has "1" before the dot, which differs from the value, so "1.0E7" is returned
        // unchanged.
        String integerPart = result.substring(0, result.indexOf("."));
        if (number == Double.parseDouble(integerPart)) {
            return integerPart;
        }
        return result;
    }

    public static String getAppVersionName() {
        Context context = AppBootstrap.getInstance().getContext();

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    /** 返回设备生产厂商 */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceId(Context context) {
        StringBuffer buffer = new StringBuffer();
        // ANDROID_ID and Build.SERIAL are concatenated and passed to StringUtils.hash, so the id
        // changes when either value changes.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        buffer.append(androidId).append(Build.SERIAL);
        return StringUtils.hash(buffer.toString());
    }

    /** 获取SIM卡对应的运营商名称 */
    public static String getSimOperatorName() {
        Context context = AppBootstrap.getInstance().getContext();
        String iNumeric =
                ((TelephonyManager) AppBootstrap.getInstance().getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // The SIM's numeric operator code is matched against four fixed codes, which map to three
        // operator names from resources. Any other code, an empty one included, gives null.
        if (iNumeric == null)
            return null;
        if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
            return context.getString(R.string.cmcc);
        } else if (iNumeric.equals("46001")) {
            return context.getString(R.string.cucc);
        } else if (iNumeric.equals("46003")) {
            return context.getString(R.string.ctcc);
        }
        return null;
    }

    /**
     * 获取SSID
     */
    public static String getWifiSsid() {
        WifiManager wifiManager =
                (WifiManager) AppBootstrap.getInstance().getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID is returned exactly as the system reports it.
        return wifiInfo.getSSID();
    }

    /** 获取联网类型名称 */
    public static String getNetworkType() {
        String networkType = "";
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AppBootstrap.getInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if ((activeNetInfo != null) && activeNetInfo.isConnected()) {
            // Only Wi-Fi and mobile are named. Any other connected type, and no connection at all,
            // give the empty string.
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI
                networkType = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // MOBILE
                networkType = "NETWORK";
            }
        }

        return networkType;
    }

    /**
     * 将位图保存到文件系统. Errors are only logged; the result tells whether the image was written.
     */
    public static boolean saveBitmap(String srcFilePath, android.graphics.Bitmap bitmap) {
        File srcFile = new File(srcFilePath);
        try {
            // The stream is opened even for a null bitmap, so the file is created or emptied and
            // false is returned.
            srcFile.createNewFile();
            FileOutputStream bout = new FileOutputStream(srcFile);
            boolean written = bitmap != null && bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bout);
            bout.flush();
            bout.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将Bitmap缩放为120x120后转换成Jpeg二进制数据
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        int zoomWidth = 120;
        int zoomHeight = 120;
        Bitmap zoomBitmap =
                android.graphics.Bitmap.createScaledBitmap(bitmap, zoomWidth, zoomHeight, true);
        zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /** 本地删除文件（不删除文件夹） */
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);

        // Folders and missing paths give false without deleting anything.
        if (f.isFile()) {
            if (f.exists()) {
                return f.delete();
            }
        }
        return false;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 打开应用市场
     */
    public static void openAppMarket(Context context, String packageName) {
        String uri = "market://details?id=" + packageName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        // A chooser with the fixed Chinese title is always shown, even when only one store app can
        // handle the link.
        context.startActivity(Intent.createChooser(i, "请选择要查看的市场软件"));
    }

    /**
     * Play default ringtone.
     * 
     */
    public static MediaPlayer playRingtone(Context context) {
        MediaPlayer mRingCaller = null;
        try {
            Uri uri =
                    RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_RINGTONE);
            // The system default ringtone is tried first. An exception or a null player falls back
            // to the bundled raw pstnring sound.
            mRingCaller = MediaPlayer.create(context, uri);
            if (mRingCaller != null) {
                // MediaPlayer.create returns a prepared player. stop puts it in the Stopped state,
                // from which the prepare below is allowed.
                mRingCaller.stop();
            }
        } catch (Exception e) {
            // nothing
        }

        if (mRingCaller == null) {
            mRingCaller = MediaPlayer.create(context, R.raw.pstnring);
            if (mRingCaller != null) {
                mRingCaller.stop();
            }
        }
        mRingCaller.setLooping(true);
        try {
            mRingCaller.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Playback loops until the caller stops the returned player, and releasing it is left to
        // the caller.
        mRingCaller.start();

        return mRingCaller;
    }

    /** 手机屏幕是否已解锁 */
    public static boolean isScreenUnlocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return !km.inKeyguardRestrictedInputMode();
    }

    /**
     * 当前应用程序是否前台运行
     */
    public static boolean isAppInForeground(Context context) {
        // From Lollipop on, the running process list is checked; older versions read the top
        // running task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isAppInForegroundProcess(context);
        } else {
            return isAppOnTopTask(context);
        }
    }

    /**
     * Looked up once and reused by later calls. If the lookup fails it stays null, the read below
     * then throws inside the try, and that process is skipped.
     */
    private static Field processStateField;

    private static boolean isAppInForegroundProcess(Context context) {
        if (processStateField == null) {
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        ActivityManager am =
                (ActivityManager) context.getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process qualifies only with foreground importance, importance reason code 0 and a
            // processState of 2. The app is in the foreground when its package is in that
            // process's package list.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.importanceReasonCode == 0) {

                try {
                    int state = processStateField.getInt(process);
                    if (state == 2) {
                        String[] pkg = process.pkgList;
                        for (String p : pkg) {
                            if (p.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static boolean isAppOnTopTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
        // Both the top and the base activity of the first running task must belong to this
        // package.
        return appTask.get(0).topActivity.getPackageName().equals(context.getPackageName())
                && appTask.get(0).baseActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * 是否是前台Activity
     */
    public static boolean isTopActivity(Context context, String actName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // actName must be a fully qualified class name, because it is compared with the class name
        // of the top activity in the first running task.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            if (actName.equals(taskInfo.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static boolean isChineseChar(char ch) {
        // Besides CJK ideographs, CJK punctuation, half-width and full-width forms and general
        // punctuation also count, so '，' and '—' return true.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
                || (block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
                || (block == Character.UnicodeBlock.GENERAL_PUNCTUATION);
    }

    /**
     * 字串省略
     * 
     * @param maxLength 最大长度
     */
    public static String ellipsize(String str, int maxLength) {
        // maxLength counts UTF-16 chars and does not include the added "...", so ("abcdef", 3)
        // gives "abc...". A null str throws here, unlike in limitLength.
        if (str.length() <= maxLength) {
            return str;
        } else {
            return str.substring(0, maxLength) + "...";
        }
    }

    /** text cut to maxLength characters with "..." added when longer; "" for null. */
    public static String limitLength(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxLength ? text : text.substring(0, maxLength) + "...";
    }

}
