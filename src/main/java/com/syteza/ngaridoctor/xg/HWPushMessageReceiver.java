/*
 * Receives Huawei HMS push callbacks, and only onToken does any work. A non-null, non-empty token
 * is stored in AppSession.sessionValue and sent to the chat client's server with the Huawei push
 * app id taken from a fresh ClientInfo. HmsPushManager is then asked to update its token. A
 * missing token is only logged, the other callbacks are empty, and onPushMsg returns false.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.push.HmsPushManager;
import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;

/**
 * 华为推送实现接口
 */
public class HWPushMessageReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (token != null && !token.equals("")) {
            Log.d("HWHMSPush", "register huawei hms push token success");
            AppSession.sessionValue = token;
            ClientInfo clientInfo = new ClientInfo();
            EMClient.getInstance().sendHMSPushTokenToServer(clientInfo.hwPushAppId, token);
            // The update receives AppSession.clientId and the value 1, not the token itself, which
            // was stored in sessionValue above.
            HmsPushManager.getInstance().updateToken(AppSession.clientId, 1);
        } else {
            Log.e("HWHMSPush", "register huawei hms push token fail!");
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
    }

    @Override
    public void onPushState(Context context, boolean pushState) {

    }
}
