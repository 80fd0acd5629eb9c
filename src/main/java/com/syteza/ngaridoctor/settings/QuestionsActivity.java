/*
 * Shows a screen built from its layout resource, adding only a top bar whose left button closes
 * it.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;

/**
 * 常见问题
 */
public class QuestionsActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_list_revenue_question, R.id.topbar_fragment, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    public void handle(View v, Object result) {
        // The left top-bar button is the only view handled; it finishes the activity.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        // Only a TopbarFragment gets a parameter: the shared top-bar layout, a back icon and the
        // screen title. Any other fragment gets null.
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            p.setText(getResources().getText(R.string.ngr_settings_revenve_frequently).toString());
            return p;
        } else {
            return null;
        }
    }
}
