/*
 * Stands in for xUtils 2's com.lidroid.xutils.util.LogUtils: logs to android.util.Log under a tag
 * made from the calling class and method; each level can be switched off by its allow flag.
 */
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Unlike xUtils 2's LogUtils, this stub has no customLogger hook, so every message that its allow
 * flag lets through goes straight to android.util.Log.
 */
public class LogUtils {

    public static String customTagPrefix = "";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private LogUtils() {
    }

    private static String generateTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement caller = trace.length > 3 ? trace[3] : trace[trace.length - 1];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        String tag = className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
    }

    private static String text(String content) {
        return content == null ? "null" : content;
    }

    public static void d(String content) {
        if (allowD) Log.d(generateTag(), text(content));
    }

    public static void d(String content, Throwable tr) {
        if (allowD) Log.d(generateTag(), text(content), tr);
    }

    public static void e(String content) {
        if (allowE) Log.e(generateTag(), text(content));
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(generateTag(), text(content), tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(generateTag(), text(content));
    }

    public static void i(String content, Throwable tr) {
        if (allowI) Log.i(generateTag(), text(content), tr);
    }

    public static void v(String content) {
        if (allowV) Log.v(generateTag(), text(content));
    }

    public static void v(String content, Throwable tr) {
        if (allowV) Log.v(generateTag(), text(content), tr);
    }

    public static void w(String content) {
        if (allowW) Log.w(generateTag(), text(content));
    }

    public static void w(String content, Throwable tr) {
        if (allowW) Log.w(generateTag(), text(content), tr);
    }

    public static void w(Throwable tr) {
        if (allowW) Log.w(generateTag(), tr);
    }

    public static void wtf(String content) {
        if (allowWtf) Log.wtf(generateTag(), text(content));
    }
}
