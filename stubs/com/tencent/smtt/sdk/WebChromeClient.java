/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt) over the system WebView
 * (android.webkit): no X5 core is downloaded or loaded; pages render in android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/** Browser-chrome events of a WebView (title, progress, full-screen video, storage quota). */
public class WebChromeClient {
    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }
}
