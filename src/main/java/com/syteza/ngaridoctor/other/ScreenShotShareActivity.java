/*
 * Transparent share sheet for a screenshot: it decodes the image named by the "imgpath" extra into
 * a Bitmap and hands it to ShareHelper from one of two share buttons, closing itself after any
 * choice. Unlike ScreenShotActivity, it reads the extra straight from getIntent in onCreate.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.zlys.R;

public class ScreenShotShareActivity extends SysFragmentActivity {
	private View weixinView;
	private View friendsCircleView;
	private TextView cancelView;

	private Bitmap bitmap;
	private String imagePath;

	private ShareHelper shareHelper;

	public static void launch(Context context, String imgpath) {
		Intent intent = new Intent(context, ScreenShotShareActivity.class);
		intent.putExtra("imgpath", imgpath);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot);

		imagePath = getIntent().getStringExtra("imgpath");

		// decodeFile returns null when the path is null or the file cannot be decoded, and that
		// null is what both share buttons then pass on.
		bitmap = BitmapFactory.decodeFile(imagePath);

		shareHelper = new ShareHelper(this);
		shareHelper.imageEnabled = true;
		shareHelper.weixinEnabled = true;
		shareHelper.timelineEnabled = true;
		shareHelper.init();

		weixinView = findViewById(com.hyphenate.easeui.R.id.weixin);
		friendsCircleView = findViewById(com.hyphenate.easeui.R.id.pengyouquan);
		cancelView = (TextView) findViewById(R.id.cancel);

		cancelView.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				finish();

			}
		});

		friendsCircleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareHelper.shareImage(bitmap, null, true);
				finish();
			}
		});

		weixinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareHelper.shareImage(bitmap, bitmap, false);
				finish();
			}
		});


	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Color 0 is fully transparent ARGB, so the content root draws no background behind the
		// share sheet.
		findViewById(android.R.id.content).setBackgroundColor(0);
	}

	/**
	 * Same three-case handling as MarkActivity.onClick, keyed on the reject, recommend and mark
	 * ids; the views this activity sets up in onCreate use their own listeners instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reject:
				finish();
				break;
			case R.id.recommend:
				EventStatistics.onEvent(this, "NDR_Doctor_Commend");
				ARouter.getInstance().build("/patient/feedback").navigation();
				finish();
				break;
			case R.id.mark:
				EventStatistics.onEvent(this, "NRD_Doctor_Feedback");
				SystemUtils.openAppMarket(this, getPackageName());
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public Object getInstanceParam(Object param) {
		return null;
	}

	@Override
	public void handle(View view, Object obj) {

	}
}
