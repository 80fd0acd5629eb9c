/*
 * Started by NotificationMainService. It posts a blank foreground notification under the same id
 * the main service uses and at once removes it with stopForeground(true), leaving itself started
 * with no notification of its own.
 */
package com.syteza.ngaridoctor.other;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.hyphenate.easeui.R;

/**
 * 初始化关联进程
 */
public class NotificationInnerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it can only be started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, HomeActivity.class), 0);	// 显示Notification
		
		Notification notification;
			Notification.Builder builder = new Notification.Builder(this)
					.setTicker(" ")
					.setSmallIcon(com.syteza.ngaridoctor.zlys.R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setContentTitle(" ")
					.setContentText("");
			notification = builder.getNotification();
		// The id is the int value of the easeui R.string.app_name resource, shared with
		// NotificationMainService.
		startForeground(R.string.app_name, notification);
		stopForeground(true);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
