package com.syteza.ngaridoctor.lightlive;

import android.app.Activity;

import com.android.sys.component.listener.ClickListener;

/**
 * The share sheet of a live course: besides WeChat friends and moments it offers sharing to the
 * doctor's consulting patients (zixun) and follow-up patients (suifang).
 */
public class SharePopupWindowExt extends SharePopupWindow {

    public SharePopupWindowExt(Activity activity, ClickListener shareListener) {
        super(activity, shareListener, R.layout.ngr_lightlive_view_share_popwindow_ext);
    }
}
