/*
 * A bottom popup that confirms quitting or deleting a group, showing a caller-given title and
 * action text. The caller's ClickListener is attached to the action text. Cancel only dismisses
 * the popup. The popup fills the width and wraps its height, and it takes focus so it can be
 * dismissed from outside.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.zlys.R;

public class QuitDeleteGroupPopup extends PopupWindow {
    private View contentView;
    private TextView titleView, quitDeleteView;
    private View cancelView;

    public QuitDeleteGroupPopup(Activity context, String title, String quitDeleteText, ClickListener clickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_quit_delete_group_popwindow, null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(title);
        quitDeleteView = (TextView) contentView.findViewById(R.id.quit_delete);
        quitDeleteView.setText(quitDeleteText);
        cancelView = contentView.findViewById(R.id.cancel);
        // Cancel only closes the popup and never calls the caller's listener.
        cancelView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        // The popup does not close itself here; the caller's listener must call dismiss if it
        // should close after the action.
        quitDeleteView.setOnClickListener(clickListener);

        // The size, focus, animation and background calls below run after setContentView, against
        // the content already set.
        setContentView(contentView);
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许获取焦点
        setFocusable(true);
        // 设置动画
        setAnimationStyle(R.style.popupAnimationFromBottom);
        // 设置popupwindow背景,可以使popupwindow点击外部popupWindow消失
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // 消费内容区域上的所有触摸事件
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentView.findViewById(R.id.pop_layout).getTop();
                event.getY();
                event.getAction();
                return true;
            }
        });
    }
}
