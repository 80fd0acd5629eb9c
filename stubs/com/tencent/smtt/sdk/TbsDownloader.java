/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt) over the system WebView
 * (android.webkit): no X5 core is downloaded or loaded; pages render in android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    /** Whether the X5 core must be downloaded: never, the system WebView is used. */
    public static boolean needDownload(Context context, boolean isQuery) {
        return false;
    }
}
