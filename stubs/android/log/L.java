/*
 * Stand-in for android.log.L, the logger of the glasses/video device SDK: writes to
 * android.util.Log.
 */
package android.log;

import android.util.Log;

public final class L {
    private L() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
