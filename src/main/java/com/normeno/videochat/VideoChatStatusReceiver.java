/*
 * Turns two custom broadcast actions into a video-call notification. On the connection-established
 * action it posts an ongoing notification that the user cannot dismiss and that opens
 * NemoVideoActivity when tapped. On the connection-destroyed action it cancels that notification.
 * Both actions use the same id, so the cancel removes the notification that was posted.
 */
package com.normeno.videochat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normeno.R;

public class VideoChatStatusReceiver extends BroadcastReceiver{
    /**
     * Serves both as the notification id and as the PendingIntent request code. notify and cancel
     * have to use the same value to refer to one notification.
     */
    private int notificationId = 1;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.VIDEOCHAT_CONNECTION_ESTABLISHED")){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent2 = new Intent(context,NemoVideoActivity.class);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent for request code 1 and replaces
            // its extras instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,notificationId,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ngr_video_ease_chat_video_normal)
                    .setContentTitle(context.getString(R.string.ngr_video_videochat_notification_title))
                    .setContentText(context.getString(R.string.ngr_video_videochat_notification_content))
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // FLAG_ONGOING_EVENT together with FLAG_NO_CLEAR keeps the notification in place until
            // the destroyed action cancels it.
            notification.flags |=Notification.FLAG_ONGOING_EVENT;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId,notification);
        }else if (action.equals("android.intent.action.VIDEOCHAT_CONNECTION_DESTROYED")){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }
}
