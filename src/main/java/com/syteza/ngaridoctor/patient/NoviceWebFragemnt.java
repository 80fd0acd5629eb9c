/*
 * Shows one of three built-in tutorial web pages for patient management, chosen by an integer type
 * passed in the launch intent, inside a web view fragment with a title bar. onCreate reads the
 * extras, lets updateContent set the title and page URL from the type, then loads that URL. A
 * custom web view client passes the "isNext" flag to the page after each load. It also watches
 * navigations so the page can close the screen or switch the title to the tag or follow-up
 * tutorial.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebView;
import com.android.sys.component.webview.SysWebViewClient;
import com.android.sys.component.webview.SysWebViewFragment;

/*******************************************************************************
 * 如何做患者管理H5，外部页面跳转
 ******************************************************************************/
public class NoviceWebFragemnt extends SysFragmentActivity {
    private SysWebViewFragment webFragment;
    private TextView titleView;
    private LinearLayout backLayout;
    private String pageUrl;
    private View divider;
    private boolean isNext;
    private int webType;

    /**
     * 启动Activity
     *
     * @param mContext
     */
    public static void start(Context mContext, int webType, boolean isNext) {
        Intent intent = new Intent(mContext, NoviceWebFragemnt.class);
        intent.putExtra("isWhichWeb", webType);
        intent.putExtra("isNext", isNext);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_actitvity_novice_web, -1, -1);
        // Must run before updateContent, because the switch there reads webType from the intent.
        readIntent();
        titleView = ((TextView) findViewById(R.id.tvTitle));
        backLayout = ((LinearLayout) findViewById(R.id.llback));
        setClickableItems(new int[]{R.id.llback});
        // Called here so pageUrl is set before the fragment loads it below; a webType outside 0 to
        // 2 leaves pageUrl null and the layout's own title.
        updateContent();
        divider = findViewById(R.id.divide);
        webFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);

        webFragment.loadUrl(pageUrl);
        final SysWebView webView = webFragment.getWebView();
        webView.setWebViewClient(new SysWebViewClient(webFragment, webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs a script that calls the page's isNext function with the flag from the
                // intent, e.g. "javascript:isNext(false)"; it runs again on every finished load,
                // including in-page navigations.
                webView.loadUrl("javascript:isNext(" + NoviceWebFragemnt.this.isNext + ")");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page signals close by navigating to a URL ending in "selrozo:close".
                if (url.endsWith("selrozo:close")) {
                    finish();
                }
                // Only webType and the title change here; the navigation itself still goes through
                // the superclass.
                if (url.endsWith("addTag.html")) {
                    webType = 1;
                    updateContent();
                }
                if (url.endsWith("addVisit.html")) {
                    webType = 2;
                    updateContent();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    /**
     * Maps webType to a title and a page URL; pageUrl is only used by the first load in onCreate,
     * so later calls after navigation just relabel the title bar.
     */
    private void updateContent() {
        switch (webType) {
            case 0:
                titleView.setText("学习如何做患者管理");
                pageUrl = "http://www.health-guide.example/html5/20160809/teach/managePatient.html";
                break;
            case 1:
                titleView.setText("学习如何批量添加标签");
                pageUrl = "http://www.health-guide.example/html5/20160809/teach/addTag.html";
                break;
            case 2:
                titleView.setText("学习如何批量添加随访");
                pageUrl = "http://www.health-guide.example/html5/20160809/teach/addVisit.html";
                break;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing isNext extra defaults to true, and a missing type defaults to 0, the
        // patient-management tutorial.
        isNext = intent.getBooleanExtra("isNext", true);
        webType = intent.getIntExtra("isWhichWeb", 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int nId = v.getId();
        if (nId == R.id.llback) {
            finish();
        }
    }

}
