/*
 * Shows the novice guide layout over a transparent background. The close button or the back key
 * finishes it; the study button opens the first tutorial page through NoviceWebFragemnt.start with
 * index 0 and true, then finishes.
 */
package com.syteza.ngaridoctor.patient;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragmentActivity;

/**
 * 新手指引对话框
 */
public class NoviceGuideActivity extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_layout_novice_guide);
        setClickableItems(new int[]{R.id.ivClose, R.id.ivStudy});
    }

    /**
     * Each call clears the background of the content root, so the screen underneath shows through
     * the guide.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
        v.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ivClose) {
            closeGuide();
        } else if (id == R.id.ivStudy) {
            openStudyGuide();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the guide but still passes the key on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeGuide();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeGuide() {
        finish();
    }

    private void openStudyGuide() {
        NoviceWebFragemnt.start(this, 0, true);
        finish();
    }
}
