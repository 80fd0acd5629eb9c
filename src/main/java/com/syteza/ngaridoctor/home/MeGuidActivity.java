/*
 * Shows a one-time guide overlay for the me screen. On creation it stores false under the
 * show-guide key that MeActivity reads on resume, and a tap anywhere on the content closes it.
 */
package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.zlys.R;

/**
 * 我 页面 引导页
 */

public class MeGuidActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_guid);
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_ME_GUIDE, Boolean.valueOf(false));
        findViewById(android.R.id.content).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both animations are forced to 0 whatever is passed, so transitions run without
        // animation.
        super.overridePendingTransition(0, 0);
    }

    /**
     * Back presses are consumed and do nothing, so only a tap closes the guide.
     */
    @Override
    public void onBackPressed() {

    }
}
