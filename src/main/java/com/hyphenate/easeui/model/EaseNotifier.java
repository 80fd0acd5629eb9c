package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.AppBootstrap;

/**
 * Texts for the notification of a new chat message.
 */
public class EaseNotifier {

    /**
     * The ticker text of a message: the sender's name (its "name" attribute) and a short form of the
     * content.
     */
    public String getTickerNotifyText(EMMessage message) {
        String name = message.getStringAttribute("name", "");
        return name.isEmpty() ? getMessageContent(message) : name + ": " + getMessageContent(message);
    }

    public String getMessageContent(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    private static final int NOTIFY_ID = 0x1d1d;

    /**
     * A message that arrives while another screen of the app is in front: the sender's name and the content.
     */
    public static class OtherAppMessage {
        public final String name;
        public final String content;

        public OtherAppMessage(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }

    /** Shows one notification for the new message; tapping it opens the app. */
    public void onNewMsg(EMMessage message) {
        Context context = AppBootstrap.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String ticker = getTickerNotifyText(message);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(ticker)
                .setContentTitle(message.getStringAttribute("name", ""))
                .setContentText(getMessageContent(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFY_ID, notification);
    }

    public void cancelNotificaton() {
        Context context = AppBootstrap.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
