/*
 * Routes an incoming deep-link URI through ARouter and closes itself once the target is reached.
 * onCreate passes the intent's data URI to ARouter navigation with this activity as context.
 * onArrival finishes this activity so it does not stay behind the target screen.
 */
package com.syteza.ngaridoctor.welcome;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;

public class SchemeFilterActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        ARouter.getInstance().build(uri).navigation(this, new NavCallback() {

            @Override
            public void onArrival(Postcard postcard) {
                SchemeFilterActivity.this.finish();
            }
        });
    }
}
