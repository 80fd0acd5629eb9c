/*
 * Shows a web page in a SysWebViewFragment under its own title bar, with a close button and back
 * handling passed to the fragment. onCreate wires in a JavaScript bridge named Android, a page
 * callback for the title and for errors, a WebViewClient and a download handler, then loads the
 * url from the intent. When the page calls postMessage with an mpiId, the bridge looks up the
 * patient and, on a 200 reply, opens the "/emr/main" route with that patient.
 */
package com.syteza.ngaridoctor.publicmodule;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.action.GetPatientByMpiIdAction;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：通用启动无头部webview
 */
public class WebViewActivity extends SysFragmentActivity {

    private String url;
    /** The page shown, as each one starts: the bridge answers only pages on the starting url's host. */
    private volatile String pageUrl;
    private String title;
    /**
     * Read with a default of true. Neither start overload sets this extra, so it stays true unless
     * a caller adds it.
     */
    private boolean showCloseBtn;

    private SysWebViewFragment fragment;
    private TextView closeButton;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * setFlags replaces the intent's flags rather than adding to them.
     */
    public static void start(Context context, String url, String title, int flags) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The -1 ids mean there is no top bar fragment; the title lives in this layout's own
        // TextView.
        super.onCreate(savedInstanceState, R.layout.activity_public_webview, -1, -1);
        closeButton = (TextView) findViewById(R.id.close_page);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        fragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);

        // Registered before the first loadUrl, because an object added to a WebView only becomes
        // visible to JavaScript on the next page load.
        fragment.getWebView().addJavascriptInterface(new JsBridge(), "Android");

        fragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onTitleReceived(String title) {
                // A page title is shown only when no title came with the intent.
                if (StringUtils.isEmpty(WebViewActivity.this.title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onError() {
                // On a load error, the close button appears only when it is allowed and the
                // fragment has history to go back to.
                if (showCloseBtn && fragment.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
        });

        fragment.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e("---onPageFinished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs on the UI thread while postMessage runs on the WebView's JavaScript
                // thread, which is why the field is volatile.
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });

        fragment.loadUrl(url);

        setClickableItems(new int[]{R.id.close_page,R.id.left});

        fragment.getWebView().setDownloadListener(new DownloadHandler());


    }

    @Override
    public void resloveIntent(Intent intent) {
        url = intent.getStringExtra("url");
        // Seeds pageUrl so the host check has a value before the first onPageStarted.
        pageUrl = url;
        title = intent.getStringExtra("title");
        showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
    }

    @Override
    public void onBackPressed() {
            // super is not called, so whether back leaves the activity is up to handleBack.
            fragment.handleBack();
    }

    public class JsBridge{
        @JavascriptInterface
        public void  postMessage(String mpiId) {
            // A page on the same host as the starting url passes. A page on any other host, such
            // as after a redirect to another domain, makes the call do nothing. TextUtils.equals
            // also counts two null hosts as equal.
            if (!TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost())) {
                return;
            }
            GetPatientByMpiIdAction action = new GetPatientByMpiIdAction(WebViewActivity.this, mpiId);
            action.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(stringResponseInfo.result);
                        int code = object.getInt("code");
                        // Code 200 turns the reply's body into a Patient and opens the record
                        // route, and code 609 shows the server's msg. Other codes and JSON errors
                        // show nothing.
                        if(code == 200){
                            Patient patient = (Patient) JsonUtils.fromJson(object.getJSONObject
                                    ("body").toString(), Patient.class);
                            ARouter.getInstance().build("/emr/main").withSerializable("patient", patient)
                                    .navigation(WebViewActivity.this.getActivity());
                        }
                        if(code == 609){
                            ToastHelper.showMessage(object.getString("msg"));
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            });
            // Request failures are ignored, so the page gives no feedback for them.
            action.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String errorMsg) {

                }
            });
            action.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // left steps back in the page history through the fragment, and close steps back and then
        // finishes. setClickableItems in onCreate registers both ids.
        int id = v.getId();
        if (id == R.id.left) {
            fragment.handleBack();
        } else if (id == R.id.close_page) {
            fragment.handleBack();
            finish();
        }
    }

    @Override
    public void handle(View v, Object result) {

    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }



    /**
     * Hands each download url to whatever app handles ACTION_VIEW. If there is none, the
     * ActivityNotFoundException is caught and printed, so the page keeps running.
     */
    private class DownloadHandler implements DownloadListener {
        /**
         * 交给系统打开下载链接
         */
        @Override
        public void onDownloadStart(String downloadurl, String useragent,
                                    String contentdisposition, String mimetype, long size) {
            Uri uri = Uri.parse(downloadurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
