/*
 * Stand-in for the Tencent X5 browser SDK (com.tencent.smtt) over the system WebView
 * (android.webkit): no X5 core is downloaded or loaded; pages render in android.webkit.WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
