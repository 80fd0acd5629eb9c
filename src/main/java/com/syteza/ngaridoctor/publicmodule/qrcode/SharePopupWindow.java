/*
 * Bottom popup offering three share channels and a cancel button. The caller's listener is
 * attached to the sms, weixin and pengyouquan views, so the caller tells the channels apart by
 * view ID. Cancel only dismisses the popup.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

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
import com.android.syslib.R;

public class SharePopupWindow extends PopupWindow {
	private View contentView;
	private View smsView;
	private View weixinView;
	private View pengyouquanView;
	private TextView cancelView;

	public SharePopupWindow(Activity context, ClickListener clickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.view_share_popwindow, null);

		smsView = contentView.findViewById(R.id.sms);
		weixinView = contentView.findViewById(R.id.weixin);
		pengyouquanView = contentView.findViewById(R.id.pengyouquan);
		cancelView = (TextView) contentView.findViewById(R.id.cancel);

		cancelView.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				dismiss();
			}
		});
		// One listener receives all three channel clicks along with the clicked view; these views
		// do not dismiss the popup on their own.
		smsView.setOnClickListener(clickListener);
		pengyouquanView.setOnClickListener(clickListener);
		weixinView.setOnClickListener(clickListener);

		this.setContentView(contentView);
		// Full width with content height, focusable, so the popup can take key input.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popupAnimationFromBottom);
		// A semi-transparent black background drawable sits behind the popup content.
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These calls only read values from the layout and the event; nothing is stored or
				// compared.
				contentView.findViewById(R.id.pop_layout).getTop();
				event.getY();
				event.getAction();
				// Returning true consumes every touch that reaches the content view itself, so
				// such touches go no further.
				return true;
			}
		});
	}

}
