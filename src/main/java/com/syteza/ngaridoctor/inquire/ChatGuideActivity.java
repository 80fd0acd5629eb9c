/*
 * Shows a guide layout as an overlay with a transparent content background, and closes it when the
 * ll_click area is tapped or Back is pressed.
 */
package com.syteza.ngaridoctor.inquire;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.android.sys.component.SysFragmentActivity;

public class ChatGuideActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_layout_chat_guide);
        setClickableItems(new int[]{R.id.ll_click});
    }

    /**
     * Each layout set here gets a transparent content background, so the screen underneath stays
     * visible.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().findViewById(Window.ID_ANDROID_CONTENT).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_click)
            finishGuide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finishGuide runs before super, and super still receives the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishGuide();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishGuide() {
        finish();
    }
}
