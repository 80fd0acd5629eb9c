/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt) over the system WebView
 * (android.webkit): no X5 core is downloaded or loaded; pages render in android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int errCode);

    void onInstallFinish(int errCode);

    void onDownloadProgress(int progress);
}
