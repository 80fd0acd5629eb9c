/*
 * A WebView that applies the same settings in every constructor and passes each scroll change to
 * one optional listener. handleBack lets a host step back through page history before doing
 * anything else.
 */
package com.android.sys.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页：开启 JavaScript 和 DOM 存储，滚动时通知 OnCustomScrollChangeListener。
 */
public class SysWebView extends WebView {

    public interface OnCustomScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnCustomScrollChangeListener scrollChangeListener;

    public SysWebView(Context context) {
        super(context);
        init();
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The annotation silences the lint check that flags setJavaScriptEnabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, pages with a viewport meta tag lay out at their own width
        // and start zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Used only for pages that do not declare their own encoding.
        settings.setDefaultTextEncodingName("utf-8");
    }

    public void setOnCustomScroolChangeListener(OnCustomScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own handling runs first; then the listener gets the same new and old
        // scroll offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /** 能后退时后退一页并返回 true，否则返回 false。 */
    public boolean handleBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
