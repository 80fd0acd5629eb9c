/*
 * Full-screen guide overlay whose content root background is cleared, and which closes when the
 * pic_3 view is tapped.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;

public class InquireDetailGuideActivity extends SysFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_layout_guide_inquire_detail);
        setClickableItems(new View[]{findViewById(R.id.pic_3)});
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 0 is transparent ARGB, so the layout's own images show without an opaque content
        // background.
        findViewById(android.R.id.content).setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.pic_3) {
            finish();
        }
    }
}
