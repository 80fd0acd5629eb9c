/*
 * Bottom-anchored confirmation popup with a title, a confirm button that runs the caller's
 * listener, and a cancel button. The constructor inflates the layout, wires both buttons and sets
 * full width, focus, the slide animation and a translucent backdrop, so the caller only has to
 * show it. Confirm is not tied to dismissal, so the caller's listener has to dismiss the popup
 * itself.
 */
package com.syteza.ngaridoctor.consultation.talk;

import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;

/**
 * 退出或解散群组确认的popwindow
 * 
 */
public class QuitDeletePopWindow extends PopupWindow {
	private View contentView;
	private TextView titleView;
	private TextView confirmView;
	private View cancelView;

	public QuitDeletePopWindow(Activity context, String title, String confirmText, ClickListener listener) {
		super(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_quit_delete_group_popwindow, null);
		titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(title);
		confirmView = (TextView) contentView.findViewById(R.id.quit_delete);
		confirmView.setText(confirmText);
		cancelView = contentView.findViewById(R.id.cancel);
		// Cancel only dismisses; no callback reaches the caller.
		cancelView.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View view) {
				dismiss();
			}
		});
		// 设置按钮监听
		confirmView.setOnClickListener(listener);
		// 设置弹出窗体的View
		setContentView(contentView);
		// 设置弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.popupAnimationFromBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// 窗口点击事件
		contentView.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch that reaches the content root itself, after
			// child views such as the buttons have had theirs.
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
