/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push server is reached.
 * Registration answers with a local token on the main thread; no message ever arrives.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of push events. The stand-in sends no broadcasts of its own, so onReceive only hands a
 * text message on when one is broadcast to it with the extras "title", "content" and
 * "custom_content".
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("content")) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
