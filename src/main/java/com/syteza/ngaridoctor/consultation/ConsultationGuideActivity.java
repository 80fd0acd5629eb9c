/*
 * Shows a guide screen over a transparent background. Confirm opens ConsultationRequestActivity
 * with -1 and null and closes this screen; close only closes it.
 */
package com.syteza.ngaridoctor.consultation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.consult.R;

public class ConsultationGuideActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_consult_activity_conversation_guide);
        setClickableItems(new int[]{R.id.confirm, R.id.close});
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any layout set through this method gets a transparent content root, so whatever is
        // behind the guide shows through.
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.confirm) {
            ConsultationRequestActivity.start(this,-1,null);
            finish();
        } else if (id == R.id.close) {
            finish();
        }
    }
}
