/*
 * Handles XG push callbacks. Tag set and delete, unregister and register results are only logged
 * under the "TPushReceiver" tag, with the error code appended on failure. Clicked and shown
 * notifications both record the "NRD_Notification" statistic. When they carry non-empty custom
 * content, they pass that raw string to XgActionHandler: handleAction for clicks and
 * handleNotificationAction for shows. Text messages are logged and their custom content is parsed
 * as JSON.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Context;
import android.util.Log;

import com.android.sys.utils.EventStatistics;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    @Override
    public void onSetTagResult(Context context, int i, String s) {
        if (context == null) {
            return;
        }
        String text = "onSetTagResult";

        if (i == XGPushBaseReceiver.SUCCESS) {
            // Example: setting tag "vip" successfully logs "\"vip\"onSetTagResult", while a
            // failure with code 5 logs "\"vip\"onSetTagResult5".
            text = "\"" + s + "\"" + text;
        } else {
            text = "\"" + s + "\"" + text + i;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        if (context == null) {
            return;
        }
        String text = "onDeleteTagResult";
        if (i == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + s + "\"" + text;
        } else {
            text = "\"" + s + "\"" + text + i;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "onTextMessage";
        String customContent = message.getCustomContent();
        String content = text + message.toString();
        LogUtils.d("Receive text message: " + content);

        // Null or empty custom content skips parsing. Malformed JSON is caught and only its stack
        // trace is printed, so it does not escape this callback.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                // key属性对应的值
                if (!customJson.isNull("key")) {
                    String value = customJson.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        // A null context or message ends the callback before the statistic is recorded.
        if (context == null || message == null) {
            return;
        }
        EventStatistics.record(context, "NRD_Notification");
        String text = "";
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击

            text = "onClickTagResult" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "onDeleteTagResult" + message;
            // Returning here means a cleared notification triggers no action and writes no log
            // line, although the statistic above is already recorded.
            return;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Clicks and any action type other than deletion reach this point. For those other types
        // text is still empty, so an empty log line follows.
        if (customContent != null && customContent.length() != 0) {
            XgActionHandler.handleAction(context, customContent);
        }

        Log.d("TPushReceiver", text);
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult result) {
        if (context == null || result == null) {
            return;
        }
        LogUtils.d("Receive notification: " + result.toString());
        EventStatistics.record(context, "NRD_Notification");


        String customContent = result.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            // Shown notifications go through handleNotificationAction, a separate entry point from
            // the click path that uses handleAction.
            XgActionHandler.handleNotificationAction(context, customContent);
        }

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "onUnregisterResult";
        // On success the text is unchanged, so only failures carry the code, e.g.
        // "onUnregisterResult2" for code 2.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "onUnregisterResult";
        } else {
            text = text + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    // 注册结果，务必检查该返回值是否返回信鸽服务器成功，只有注册成功才能接收推送消息
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // A successful registration logs the result object followed by "onRegisterResult". A
        // failure also appends the error code.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "onRegisterResult";

            String deviceToken = message.getToken();
            // 在这里拿到token
        } else {
            text = message + "onRegisterResult" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

}
