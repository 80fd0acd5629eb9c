/*
 * Bottom share sheet with three share buttons and a cancel button, shown over a tinted mask view
 * that it adds to the activity's content frame. All three share buttons get the same
 * shareListener, which tells them apart by view id; cancel forwards to cancelListener.
 * showAtLocation adds the mask and dismiss removes it, so each show must be paired with a dismiss.
 */
package com.syteza.ngaridoctor.live;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;

/**
 * 分享弹出页面
 */
public class SharePopupWindow extends PopupWindow {

	private Activity	activity;
	private View		maskView;
	private View		shareView;
	private View		smsButton, weixinButton, pengyouquanButton;
	private TextView	cancelButton;
	private FrameLayout	contentFrame;

	public SharePopupWindow(Activity activity,final ClickListener shareListener, final ClickListener cancelListener) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		// Content frame that receives the mask while the popup is showing.
		contentFrame = (FrameLayout)activity.getWindow().getDecorView().findViewById(android.R.id.content);

		maskView = new View(activity);
		maskView.setBackgroundColor(0x804a4b4b);

		// 加载popupWindow的布局文件
		shareView = inflater.inflate(R.layout.ngr_live_view_share_popwindow2, null);
		smsButton = shareView.findViewById(R.id.sms);
		weixinButton = shareView.findViewById(R.id.weixin);
		pengyouquanButton = shareView.findViewById(R.id.pengyouquan);
		cancelButton = (TextView)shareView.findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				cancelListener.onClickInternal(v);
			}
		});
		
		// One listener for all three buttons; the caller tells them apart by view id.
		smsButton.setOnClickListener(shareListener);
		pengyouquanButton.setOnClickListener(shareListener);
		weixinButton.setOnClickListener(shareListener);
		// 设置PopupWindow的View
		setContentView(shareView);
		// 设置PopupWindow弹出窗体的宽
		setWidth(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.popupAnimationFromBottom);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundDrawable(null);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// A View can have only one parent, so showing again before dismiss would fail on this add.
		contentFrame.addView(maskView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Skips removal when the mask is not attached, which lets dismiss run more than once.
		if(maskView !=null && maskView.getParent()!=null){
			contentFrame.removeView(maskView);
		}
		
	}
}
