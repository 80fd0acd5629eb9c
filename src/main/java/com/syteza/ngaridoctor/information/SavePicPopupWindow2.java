/*
 * Bottom popup offering a save-QR-code action and a cancel action, built entirely in the
 * constructor from an inflated layout. The save button forwards to the caller's listener and does
 * not dismiss, while cancel dismisses. The window is focusable, uses a from-bottom animation style
 * over a half-transparent background, and its root view consumes every touch it receives.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.article.R;

public class SavePicPopupWindow2 extends PopupWindow {

    private View saveQrcodeButton, cancelButton;
    private View rootView;

    public SavePicPopupWindow2(Activity context, ClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.ngr_article_ease_view_save_pic_popwindow, null);
        saveQrcodeButton = rootView
                .findViewById(R.id.save_qrcode);
        cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // 隐藏菜单
                dismiss();
            }

        });
        // The caller's listener handles saving; closing the window afterwards is up to that
        // listener.
        saveQrcodeButton.setOnClickListener(listener);

        // 设置弹出窗体的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // This is the enter and exit animation style applied to the whole window.
        this.setAnimationStyle(R.style.popupAnimationFromBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 拦截内容区域的所有触摸事件
        rootView.setOnTouchListener(new View.OnTouchListener() {

            // onTouch returns true whatever the pop_layout top and touch y are, so touches
            // reaching the root view are consumed there.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = rootView.findViewById(R.id.pop_layout)
                        .getTop();
                float y = event.getY();
                return true;
            }
        });

    }

}
