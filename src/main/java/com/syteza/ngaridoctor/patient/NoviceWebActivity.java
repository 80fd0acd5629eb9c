/*
 * Shows the web tutorial layout, reads the page choice from the launch intent, and finishes when
 * the back area is clicked.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;

/**
 * 新手学习网页的界面
 */

public class NoviceWebActivity extends SysFragmentActivity {
    private int isNext;
    private  int webIndex;//判断是查看哪个网页的。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_actitvity_novice_web);
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras default to 0 when missing, which selects the first page.
        isNext = intent.getIntExtra("isNext", 0);
        webIndex = intent.getIntExtra("isWhichWeb",0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.llback){
            finish();
        }
    }
}
