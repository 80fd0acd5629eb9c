/*
 * Bottom-anchored popup offering a save button and a cancel button, built entirely in the
 * constructor. The layout is inflated, cancel dismisses the window, and the caller's listener
 * handles the save button. The window fills the screen width, is only as tall as its content,
 * takes focus, slides in with the bottom animation style and draws a half-transparent dark
 * background.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;

/**
 * 保存二维码pop window
 *
 */
public class SaveQrcodePopupWindow extends PopupWindow {
    private View contentView;
    private TextView cancelButton;
    private TextView saveButton;


    public SaveQrcodePopupWindow(Activity context, ClickListener clickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater
                .inflate(R.layout.view_save_qrcode_popwindow, null);

        saveButton = (TextView) contentView.findViewById(R.id.save_qrcode);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new ClickListener()
        {

            @Override
            public void onClickInternal(View v)
            {
                dismiss();
            }
        });

        // Nothing here dismisses the popup after a save click. Closing it then, and the saving
        // itself, are left to the listener passed in.
        saveButton.setOnClickListener(clickListener);
        saveButton.setText("保存图片");

        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup take key input such as Back, so it can be closed without either
        // button.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popupAnimationFromBottom);
        // ARGB 0x80000000 is black at about half alpha, so the area under the popup's own bounds
        // shows through dimmed.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        // 消费内容区域的所有触摸事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentView.findViewById(R.id.pop_layout).getTop();
                event.getY();
                event.getAction();
                // Returning true on every event stops touches inside the content from reaching
                // anything under the popup.
                return true;
            }
        });
    }

}
