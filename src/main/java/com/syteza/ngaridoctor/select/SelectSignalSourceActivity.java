/*
 * Lets the user pick one of two signal-source filters, marks the current choice with a check
 * drawable, and reports a new choice through EventBus. The incoming "KEY_DATA_INTEGER" value
 * decides which row starts checked. A tap posts HasSignalSourceEvent with 1 or 2, moves the check
 * mark to the tapped row, and closes the screen shortly after.
 */
package com.syteza.ngaridoctor.select;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.event.HasSignalSourceEvent;
import com.ypy.eventbus.EventBus;

@Route(path = "/select/signalsource")
public class SelectSignalSourceActivity extends SysFragmentActivity {
    private TextView hasSourceView;
    private TextView noLimitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithHintActionBar(R.layout.ngr_select_activity_select_signal_source);
        hasSourceView = (TextView) findViewById(R.id.mTv_HasSource);
        noLimitView = (TextView) findViewById(R.id.mTv_No_Limit);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectsignalsource));
        // A missing extra defaults to 1, so the has-source row is checked unless the caller passes
        // another value; for example, 2 checks the no-limit row.
        int type = getIntent().getIntExtra("KEY_DATA_INTEGER", 1);

        Drawable rightDraw = ViewUtils2.getDrawableCompat(R.drawable.ngr_select_gou);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // intrinsic size first; without this step the check mark would not show.
        rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(), rightDraw.getIntrinsicHeight());
        if (type == 1) {//有号源
            hasSourceView.setCompoundDrawables(null, null, rightDraw, null);
        } else {//不限号源
            noLimitView.setCompoundDrawables(null, null, rightDraw, null);
        }
        // Routes taps on both rows to onClick below.
        setClickableItems(hasSourceView, noLimitView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Drawable rightDraw = null;
        if (id == R.id.mTv_HasSource) {
            // The event value uses the same numbering as the type extra read in onCreate: 1 for
            // has-source, 2 for no-limit.
            EventBus.getDefault().post(new HasSignalSourceEvent(1));
            rightDraw = ViewUtils2.getDrawableCompat(R.drawable.ngr_select_gou);
            rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(), rightDraw.getIntrinsicHeight());
            hasSourceView.setCompoundDrawables(null, null, rightDraw, null);
            noLimitView.setCompoundDrawables(null, null, null, null);
            // Finishing waits 100 ms so the moved check mark can be drawn before the screen
            // closes.
            hasSourceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else if (id == R.id.mTv_No_Limit) {
            rightDraw = ViewUtils2.getDrawableCompat(R.drawable.ngr_select_gou);
            rightDraw.setBounds(0, 0, rightDraw.getIntrinsicWidth(), rightDraw.getIntrinsicHeight());
            EventBus.getDefault().post(new HasSignalSourceEvent(2));
            hasSourceView.setCompoundDrawables(null, null, null, null);
            noLimitView.setCompoundDrawables(null, null, rightDraw, null);
            hasSourceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else if (id == R.id.llback) {
            finish();
        }
    }
}
