/*
 * Full-screen web view for a live room: start() puts the page URL under the "url" extra, and
 * onCreate reads it back, loads it into the SysWebView and then hides the action bar.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebView;

public class LiveShowActivity extends SysFragmentActivity {
    private SysWebView webView;
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LiveShowActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_show);
        webView = (SysWebView) findViewById(R.id.webview);
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        mHintView.hideActionBar();
    }
}
