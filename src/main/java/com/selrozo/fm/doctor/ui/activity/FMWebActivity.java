/*
 * Shows the page given by the "url" Intent extra in a JavaScript-enabled WebView, with a title
 * bar, a progress bar, back and close buttons and an optional reload button. Navigation stays
 * inside the view: links in two app schemes go to other apps, any other link is loaded again with
 * a Referer header, and SSL errors cancel the load. Page scripts can call userAuth through the
 * "android" object. It forwards their JSON to ApiManager only when the current page's host matches
 * the starting url's host, and reloads the page on success. pageUrl carries that check's state,
 * written as pages start and read on the JavaScript bridge thread.
 */
package com.selrozo.fm.doctor.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrozo.fm.doctor.api.ApiManager;
import com.selrozo.fm.doctor.api.AppConfig;
import com.selrozo.fm.doctor.api.AuthCallback;
import com.selrozo.fm.doctor.ui.R;
import com.selrozo.fm.doctor.ui.widget.MyWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint warning for the JavaScript enabling done in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FMWebActivity extends BaseActivity {
    MyWebView webView;
    ProgressBar progressBar;
    ImageView backButton;
    TextView closeButton;
    TextView titleView;
    ImageView reloadButton;
    /** The page shown, as each one starts: userAuth answers only pages on the starting url's host. */
    volatile String pageUrl;

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (MyWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (ImageView) findViewById(R.id.iv_action_left);
        closeButton = (TextView) findViewById(R.id.tv_action_left);
        titleView = (TextView) findViewById(R.id.tv_action_title);
        reloadButton = (ImageView) findViewById(R.id.iv_action_right);
        closeButton.setText("关闭");
        reloadButton.setImageResource(R.drawable.chongxinjiazai_btn);
        // A missing "refreshShow" extra defaults to false, which hides the reload button.
        boolean refresh = getIntent().getBooleanExtra("refreshShow", false);
        reloadButton.setVisibility(refresh ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView's history first and closes the activity only when
                // there is nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        // Registered before loadUrl because a page sees a newly added interface only on loads that
        // start after this call.
        webView.addJavascriptInterface(this, "android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new FMWebViewClient());
        webView.setWebChromeClient(new FMWebChromeClient());
        String url = getIntent().getStringExtra("url");
        // Seeds pageUrl so the host check in userAuth has a value before the first onPageStarted
        // fires.
        pageUrl = url;
        Log.d("url", url);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the back button; returning true consumes
        // it so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the WebView pause and resume its own processing in step with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    private class FMWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.setEnabled(true);
            super.onPageStarted(view, url, favicon);
            // Updated at each page start, so userAuth checks the page now loading rather than the
            // first one.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.setEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("url", url);
            // Links in these two app schemes go to an external app through ACTION_VIEW; if none
            // can handle them, the exception is only logged and the WebView stays where it is.
            if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    FMWebActivity.this.startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Log.d("url", "no activity for " + url);
                }
            } else {
                //加载时添加Referer头
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", "http://" + AppConfig.host + ".example");
                view.loadUrl(url, headers);
            }
            // Returning true tells the WebView not to load the url itself, so every link is either
            // sent out or loaded again above with the header.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error; there is no path that proceeds.
            handler.cancel();
        }
    }

    private class FMWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null or empty title clears the title bar rather than showing "null".
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any other value, such as 40, shows it with that progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that ended before webView was assigned.
        if (webView != null) {
            webView.destroy();
        }
    }


    /**
     * WebView runs this on its JavaScript bridge thread, not the UI thread, which is why pageUrl
     * is volatile.
     */
    @JavascriptInterface
    public void userAuth(String json) {
        if (!TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
            return;
        }
        // The JSON is passed on unparsed; a success reloads the page, and a failure does nothing.
        ApiManager.getInstance().authenticate(json, new AuthCallback() {
            @Override
            public void onSuccess(String response) {
                webView.reload();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }
}
