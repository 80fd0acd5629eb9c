/*
 * Shows an empty-form placeholder screen whose action bar title is the name passed to start.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

/**
 * 空页面跳转
 */
public class FormEmptyActivity extends SysFragmentActivity {
    public static void start(Context mContext, String name) {
        Intent intent = new Intent(mContext, FormEmptyActivity.class);
        intent.putExtra("name", name);
        mContext.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_form_empty);
        // The title is read from the "name" extra that start puts into the intent.
        mHintView.getActionBar().setTitle(getIntent().getStringExtra("name"));
    }
}
