/*
 * Opens the system SMS composer through an ACTION_SENDTO intent on an smsto: uri, with the text in
 * the sms_body extra. It shows a toast when no installed app handles the intent.
 */
package com.android.sys.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.sys.component.j.ToastHelper;

/**
 * 发短信：打开系统短信界面，填好收信人和内容，由用户确认发送。
 */
public class SmsSender {

    private final Context context;
    /** 为 false 时 send 不做任何事。 */
    public boolean enabled = true;
    /** 保留给调用方的标记：内容准备好后立即打开短信界面。 */
    public boolean autoSend = false;
    public boolean ready = false;
    public boolean useSystemSms = true;

    public SmsSender(Context context) {
        this.context = context;
    }

    public void init() {
        ready = true;
    }

    public void prepare() {
        ready = true;
    }

    /** 给 phone（可为 null，由用户选择收信人）发 content。 */
    public void send(String phone, String content) {
        if (!enabled) {
            return;
        }
        // A null phone becomes "smsto:", which leaves the recipient field empty.
        Uri uri = Uri.parse("smsto:" + (phone == null ? "" : phone));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show("没有可以发送短信的应用", Toast.LENGTH_SHORT);
        }
    }
}
