/*
 * Shows the referral guide layout over a transparent content background and closes itself when the
 * confirm button is tapped.
 */
package com.syteza.ngaridoctor.transfer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.resources.R;

public class HospitalReferralGuideActivity extends SysFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_layout_hospital_referal_guide);
        setClickableItems(R.id.confirm_button);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Clears the background of the root content view each time a layout is set, so the screen
        // underneath shows through around the guide.
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.confirm_button){
            this.finish();
        }

    }
}
