/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt) over the system WebView
 * (android.webkit): no X5 core is downloaded or loaded; pages render in android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core true when the X5 core is used; here always false (system WebView). */
        void onViewInitFinished(boolean isX5Core);
    }

    private static TbsListener tbsListener;
    private static boolean initialized;

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /** Reports on the main thread that the core is ready and that the system WebView is used. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        initialized = true;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    public static boolean isTbsCoreInited() {
        return initialized;
    }
}
