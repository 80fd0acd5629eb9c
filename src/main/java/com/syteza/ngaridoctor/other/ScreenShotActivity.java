/*
 * Watches the media store for new screenshot images and, when one appears, opens a transparent
 * overlay showing it with close, feedback and share actions. watch registers the observer and
 * calls launch with the image path; resloveIntent stores that path, initViews loads it into the
 * preview and wires the buttons, and a Timer closes the screen after five seconds unless onDestroy
 * cancels it first.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenShotActivity extends SysFragmentActivity {

	private ImageView closeView;
	private Bitmap drawingCache;
	private ImageView screenshotView;
	private TextView shareView;
	private TextView questionsView;
	private Bitmap bitmap;
	private String imagePath;

	private Timer timer;
	private DelayedFinishTask dismissTask;

	/**
	 * Created with the activity on the main thread, so the Timer thread's message is handled
	 * there; only what == 0 finishes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setDrawingCacheEnabled(true);
		drawingCache = getWindow().getDecorView().getDrawingCache();
		setContentView(R.layout.activity_screenshot_main);
		initViews();

	}

	/**
	 * Stores the path under the "imgpath" extra that resloveIntent reads back.
	 */
	public static void launch(Context context,String imgpath) {
		Intent intent = new Intent(context, ScreenShotActivity.class);
		intent.putExtra("imgpath",imgpath);
		context.startActivity(intent);
	}

	/**
	 * 监听相册：新存入的截屏图片打开本页面。返回的监听者由调用方在退出时注销。
	 */
	public static ContentObserver watch(final Context context) {
		// new Handler() binds to the caller's looper, so watch must be called on a thread with a
		// Looper, and onChange runs on that thread.
		ContentObserver observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// Falls back to the whole external images table when no uri is given; sorting by
				// DATE_ADDED descending puts the newest image in the first row.
				Cursor cursor = context.getContentResolver().query(uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri,
						new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
				if (cursor == null) {
					return;
				}
				// Only the newest row is checked, case-insensitively: a path like
				// /DCIM/Screenshots/Screenshot_1.png contains "screenshot", while
				// /DCIM/Camera/IMG_1.jpg does not.
				if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(0).toLowerCase().contains("screenshot")) {
					launch(context, cursor.getString(0));
				}
				cursor.close();
			}
		};
		// true also reports changes on descendant URIs, which is why onChange may receive a
		// single-item uri rather than the table uri.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
		return observer;
	}

	@Override
	public void resloveIntent(Intent intent) {
		// Must run before initViews, which reads imagePath for the preview and both buttons.
		imagePath = intent.getStringExtra("imgpath");
	}

	private void initViews() {

		bitmap = BitmapFactory.decodeFile(imagePath);

		questionsView = (TextView) findViewById(R.id.tv_questions);
		shareView = (TextView) findViewById(R.id.tv_share) ;
		closeView = (ImageView) findViewById(com.hyphenate.easeui.R.id.iv_close);
		screenshotView = (ImageView) findViewById(R.id.iv_screenshot);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		questionsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the image path and isScreenShot false to the feedback route through the
				// application context, then closes this overlay.
				ARouter.getInstance().build("/patient/feedback").withString("imgpath",imagePath).
						withBoolean("isScreenShot",false).navigation(getApplicationContext());
				finish();
			}
		}) ;

		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenShotShareActivity.launch(ScreenShotActivity.this, imagePath);
				finish();
			}
		});

		// Repeats the same load 500 ms later; the isDestroyed check avoids handing Glide a
		// destroyed activity, which Glide rejects with an exception.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity().isDestroyed()) {
					return;
				}
				Glide.with(ScreenShotActivity.this.getActivity())
						.load(imagePath)
						.asBitmap()
						.dontAnimate()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(screenshotView);
			}
		}, 500);
		// Immediate load; DiskCacheStrategy.NONE keeps no disk copy, so each load decodes the file
		// at imagePath again.
		Glide.with(getActivity())
				.load(imagePath)
				.asBitmap()
				.dontAnimate()
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(screenshotView);
		// 5秒后自动关闭
		if (timer == null) {
			// The null check keeps one timer per instance; the task fires once after 5 * 1000 =
			// 5000 ms with delay 0, which the handler turns into finish().
			timer = new Timer();
			dismissTask = new DelayedFinishTask();
			dismissTask.setDelay(0);
			timer.schedule(dismissTask, 5 * 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts a plain String event so EventBus subscribers can tell this screen is in front;
		// onPause posts the opposite string.
		EventBus.getDefault().post("isPatientFeedbackActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().post("isNotPatientFeedbackActivity");
	}

	@Override
	public Object getInstanceParam(Object o) {
		return null;
	}

	@Override
	public void handle(View view, Object obj) {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findViewById(android.R.id.content).setBackgroundColor(0);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both stops a pending 5-second task from sending a finish message after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dismissTask != null) {
			dismissTask.cancel();
			dismissTask = null;
		}

	}

	/**
	 * Runs on the Timer's background thread and only forwards its delay value as Message.what to
	 * the main-thread handler.
	 */
	private class DelayedFinishTask extends TimerTask {

		private int delay = 0;

		public void setDelay(int delay) {
			this.delay = delay;
		}

		@Override
		public void run() {
			Message message = new Message();
			// The handler acts only on 0, the value initViews sets.
			message.what = delay;
			handler.sendMessage(message);
		}
	}
}
