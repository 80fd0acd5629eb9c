/*
 * Inflates ease_view_save_pic_popwindow, routes its save button to the caller's listener and its
 * cancel button to dismiss, and configures a full-width, focusable window that slides in with
 * popupAnimationFromBottom. The window is only built here; the caller must show and position it.
 */
package com.hyphenate.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sys.component.listener.ClickListener;
import com.hyphenate.easeui.R;

/**
 * 保存图片菜单：从底部弹出，"保存图片"交给调用者的监听，"取消"关闭菜单。
 */
public class SavePicPopupWindow extends PopupWindow {

    private final View rootView;

    public SavePicPopupWindow(Activity context, ClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.ease_view_save_pic_popwindow, null);
        View saveButton = rootView.findViewById(R.id.save_qrcode);
        View cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        // Save does not dismiss the window here, so the listener has to close it if that is
        // wanted.
        saveButton.setOnClickListener(listener);

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background set lets the back key and touches outside dismiss the
        // window without any callback.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popupAnimationFromBottom);
        // 半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
