/*
 * Last guide page: a tap anywhere closes it, and the back key is ignored while it is shown.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.zlys.R;

public class MyPatientGuidPageThree extends SysFragmentActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MyPatientGuidPageThree.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_guid_three);
        // The listener sits on the window's content root, so a tap anywhere on the page closes the
        // guide.
        findViewById(android.R.id.content).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Any enter and exit animations requested are replaced with none, so the page closes
        // without a transition.
        super.overridePendingTransition(0, 0);
    }
}
