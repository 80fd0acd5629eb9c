/*
 * Runs as a foreground service with a blank notification whose tap opens HomeActivity, then starts
 * NotificationInnerService, which reuses the same notification id and takes it down again.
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
 * 设置notification的常驻
 * 
 */
public class NotificationMainService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Notification notification;
		
		Intent intent = new Intent(this, HomeActivity.class);
		// Request code 0 and flags 0; NotificationInnerService makes the same call for the same
		// HomeActivity intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
			Notification.Builder builder = new Notification.Builder(this)
					.setTicker(" ")
					.setSmallIcon(com.syteza.ngaridoctor.zlys.R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setContentTitle(" ")
					.setContentText("");
			// getNotification is the older name for Notification.Builder.build().
			notification = builder.getNotification();
		startForeground(R.string.app_name, notification);
		// Comes after startForeground, so the inner service then posts and cancels a notification
		// under the id already in use here.
		startService(new Intent(this, NotificationInnerService.class));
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
