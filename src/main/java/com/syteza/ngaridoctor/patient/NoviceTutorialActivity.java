/*
 * A tutorial menu with three entries whose keywords are coloured through HTML font tags. Tapping
 * entry 1, 2 or 3 opens NoviceWebFragemnt.start with index 0, 1 or 2 and false, and the back area
 * finishes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;

/**
 * 新手入门页面
 */
public class NoviceTutorialActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private TextView titleText;
    private LinearLayout teachLayout1, teachLayout2, teachLayout3;
    private TextView teachText1, teachText2, teachText3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_novice_tutorial);
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleText = (TextView) findViewById(R.id.tvTitle);
        teachLayout1 = (LinearLayout) findViewById(R.id.llTeach1);
        teachLayout2 = (LinearLayout) findViewById(R.id.llTeach2);
        teachLayout3 = (LinearLayout) findViewById(R.id.llTeach3);
        teachText1 = (TextView) findViewById(R.id.tv1);
        teachText2 = (TextView) findViewById(R.id.tv2);
        teachText3 = (TextView) findViewById(R.id.tv3);
        setClickableItems(new int[]{R.id.llback, R.id.llTeach1, R.id.llTeach2, R.id.llTeach3});

        // Html.fromHtml turns the font tags into colour spans, so only the wrapped word is
        // coloured.
        teachText1.setText(Html.fromHtml("三分钟教您如何"+"<font color='#FFAD4C'>"+"快速"+"</font>"+"管理"));
        teachText2.setText(Html.fromHtml("批量添加标签，患者"+"<font color='#74CDFC'>"+"分类"+"</font>"+"管理"));
        teachText3.setText(Html.fromHtml("门诊病人"+"<font color='#FC8F86'>"+ "批量" + "</font>" + "随访，及时提醒患者复诊"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            finish();
        } else if (id == R.id.llTeach1) {
            // Unlike the guide screen, entries pass false and this menu stays open underneath.
            NoviceWebFragemnt.start(this, 0, false);
        } else if (id == R.id.llTeach2) {
            NoviceWebFragemnt.start(this, 1, false);
        } else if (id == R.id.llTeach3) {
            NoviceWebFragemnt.start(this, 2, false);
        }
    }
}
