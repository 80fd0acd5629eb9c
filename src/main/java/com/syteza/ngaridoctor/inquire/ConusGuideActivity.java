/*
 * Shows a guide overlay with a transparent content background and closes it when imageView5 is
 * tapped.
 */
package com.syteza.ngaridoctor.inquire;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.sys.component.SysFragmentActivity;

public class ConusGuideActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_view_chat_guide_popwindow);
        // The click target is looked up only after setContentView, because that view comes from
        // the layout set there.
        setClickableItems(new View[]{findViewById(R.id.imageView5)});
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().findViewById(Window.ID_ANDROID_CONTENT).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageView5)
            finish();
    }
}
