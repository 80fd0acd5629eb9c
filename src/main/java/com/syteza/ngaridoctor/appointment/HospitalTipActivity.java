/*
 * Shows a full-screen tip whose text comes from the "text" intent extra. onCreate sets the layout,
 * then showTip finds the text view and the close button and registers the button as clickable. Any
 * click that reaches onClick finishes the activity.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.resources.R;
import com.lidroid.xutils.ViewUtils;

@Route(path = "/appoint/hospitaltip")
public class HospitalTipActivity extends SysFragmentActivity{
    private TextView tipText;
    private ImageButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_hospital_tip);
        // FLAG_FULLSCREEN hides the status bar while the tip is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String text = getIntent().getStringExtra("text");
        ViewUtils.inject(this);
        showTip(text);
    }

    /**
     * 显示提示
     */
    private void showTip(String text){
        // The views are looked up here rather than in onCreate, so they are only available after
        // showTip has run.
        tipText = (TextView) findViewById(R.id.tv_tipinfo);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        this.setClickableItems(closeButton);
        tipText.setText(text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Finishes no matter which view was clicked; the close button is the only one registered
        // in this class.
        finish();
    }
}
