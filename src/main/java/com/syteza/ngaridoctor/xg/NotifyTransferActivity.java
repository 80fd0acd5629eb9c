/*
 * Runs when a notification opens the app through a data URI. It reads the URI's "custom_content"
 * query parameter and passes a non-empty value to XgActionHandler.handleAction. It finishes on
 * both paths, so the activity does not stay on screen.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.zlys.R;

/**
 * 点击通知栏启动应用页面.
 */
public class NotifyTransferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_transfer);
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        String dataStr = uri.getQueryParameter("custom_content");
        // An empty parameter leaves nothing to dispatch, so the activity only closes.
        if (StringUtils.isEmpty(dataStr)) {
            finish();
        } else {
            XgActionHandler.handleAction(this, dataStr);
            finish();
        }

    }


}
