/*
 * Static text page on online consults that closes itself when the back item is tapped; start opens
 * it from any context with a plain intent and no extras.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;

/**
 * 在线咨询使用帮助: a page of help text on how online consults work.
 */
public class InquireHelpActivity extends SysFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, InquireHelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_help);
        // Only the back item is registered, so onClick sees no other ids.
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llback) {
            finish();
        }
    }
}
