/*
 * Connects WebView loading events to SysWebViewFragment: page start, finish and error each call
 * the matching package-private fragment method. URL loading keeps http, https and file links in
 * the same view and hands every other scheme to an ACTION_VIEW intent. The class is abstract, so
 * callers subclass it, as the fragment does with an empty anonymous subclass.
 */
package com.android.sys.component.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SysWebViewFragment 的网页回调：http(s) 链接在本页打开，其他协议（电话、邮件...）交给系统；
 * 开始加载时显示加载中，加载完隐藏，出错时显示错误页并通知 PageCallback.onError。
 */
public abstract class SysWebViewClient extends WebViewClient {

    protected final SysWebViewFragment fragment;
    protected final SysWebView webView;

    public SysWebViewClient(SysWebViewFragment fragment, SysWebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL is left to the WebView's default handling.
        if (url == null) {
            return false;
        }
        // Loading the URL here and returning true keeps navigation inside this view.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            view.loadUrl(url);
            return true;
        }
        // Other schemes such as tel: or mailto: go to whatever app handles ACTION_VIEW, and if
        // none does the click is dropped. True is returned either way, so the WebView never tries
        // to load them itself.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing handles this scheme
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.onPageFinished(view.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Showing the error hint and notifying PageCallback are left to the fragment.
        fragment.onPageError();
    }
}
