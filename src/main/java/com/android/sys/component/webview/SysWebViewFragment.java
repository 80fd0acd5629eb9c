/*
 * A fragment that hosts one SysWebView inside a HintViewFramelayout and shows loading and error
 * hints there. getLayout builds the views and installs two clients. The SysWebViewClient reports
 * page start, finish and error back through the package-private onPage methods, and the
 * WebChromeClient passes page titles to PageCallback. A URL requested before the views exist is
 * stored and loaded in onActivityCreated. handleBack walks the page history first and finishes the
 * activity when there is none.
 */
package com.android.sys.component.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.HintViewFramelayout;

/**
 * 显示一个网页的 fragment（系统 WebView）。根视图是 HintViewFramelayout（mRootHintView），
 * 加载中和出错时在其中显示提示；页面标题和错误通过 PageCallback 告诉宿主。
 */
public class SysWebViewFragment extends SysFragment {

    public interface PageCallback {
        void onTitleReceived(String title);

        void onError();
    }

    protected SysWebView webView;
    private PageCallback callback;
    /**
     * Holds a URL passed to loadUrl before getLayout created the WebView; only the latest one is
     * kept.
     */
    private String pendingUrl;

    public SysWebViewFragment() {
        super();
    }

    @Override
    public View getLayout() {
        mRootHintView = new HintViewFramelayout(getActivity());
        webView = new SysWebView(getActivity());
        webView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // mRootHintView is the inherited root field; the WebView becomes its content, and the
        // hints are shown within it.
        mRootHintView.setContentView(webView);
        // SysWebViewClient is abstract, hence the empty anonymous subclass.
        webView.setWebViewClient(new SysWebViewClient(this, webView) {
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onTitleReceived(title);
                }
            }
        });
        return mRootHintView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared before loading, so the URL is loaded only once.
        if (pendingUrl != null) {
            String url = pendingUrl;
            pendingUrl = null;
            loadUrl(url);
        }
    }

    public SysWebView getWebView() {
        return webView;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    /** 加载网页；视图还没建好时，建好后再加载。 */
    public void loadUrl(String url) {
        // Before getLayout has run there is no view to load into, so the URL waits for
        // onActivityCreated.
        if (webView == null) {
            pendingUrl = url;
            return;
        }
        webView.loadUrl(url);
    }

    public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Unlike loadUrl, data given before the view exists is not kept.
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /** 网页能后退时后退并返回 true；否则关闭宿主 activity 并返回 false。 */
    public boolean handleBack() {
        if (webView != null && webView.handleBack()) {
            return true;
        }
        // With no history left, the host activity is finished, and false tells the caller that the
        // page did not handle back.
        getActivity().finish();
        return false;
    }

    void onPageStarted() {
        if (mRootHintView != null) {
            mRootHintView.showLoading();
        }
    }

    /**
     * The title argument is not used here; titles reach the host through onTitleReceived instead.
     */
    void onPageFinished(String title) {
        if (mRootHintView != null) {
            mRootHintView.hideLoading();
        }
    }

    void onPageError() {
        if (mRootHintView != null) {
            // The loading hint is hidden and the error hint shown before the host is told.
            mRootHintView.hideLoading();
            mRootHintView.showError(null);
        }
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources; the WebView must not be used after this.
            webView.destroy();
        }
    }
}
