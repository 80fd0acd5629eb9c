/*
 * Shows and toggles one flag for the logged-in doctor that controls today's manage messages. On
 * opening, the screen reads the flag from the server and sets the switch icon to match. A tap
 * flips the shared isRemindOn field, sends the new value, and keeps the change only when the
 * server answers "true".
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.request.ConsultSetService_GetTodayManageMsgSendFlag;
import com.syteza.ngaridoctor.http.response.request.ConsultSetService_UpdateTodayManageMsgSendFlag;
import com.lidroid.xutils.util.LogUtils;

public class NewsRemindSettingActivity extends SysFragmentActivity {

    /**
     * False until the first read succeeds. If that read fails it stays false, so the first tap
     * asks to turn reminders on.
     */
    private boolean isRemindOn;

    /**
     * Launches this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NewsRemindSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_newsremind);
        initView();


    }

    private void initView() {
        mHintView.getActionBar().setTitle("消息提醒设置");
        final ImageView settingView = (ImageView) findViewById(R.id.new_setting);

        ConsultSetService_GetTodayManageMsgSendFlag request = new ConsultSetService_GetTodayManageMsgSendFlag();
        // parseInt throws if the session doctor id is not numeric, before any request is sent.
        request.doctorId = Integer.parseInt(AppSession.doctorId);

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {

                // Any answer other than exactly "true" counts as off.
                isRemindOn = "true".equals(result);
                settingView.setBackgroundResource(isRemindOn ? R.drawable.ngr_patient_kai : R.drawable.ngr_patient_guan);

            }
        }, new JsonHttpUtil.FailCallback() {
            // A failed read leaves the icon and flag untouched.
            @Override
            public void onFail(int code, String msg) {

            }
        });

        settingView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(final View v) {

                // The flag flips before the request is sent. The icon follows only when the server
                // answers "true"; otherwise the flag flips back.
                isRemindOn = !isRemindOn;
                ConsultSetService_UpdateTodayManageMsgSendFlag request = new ConsultSetService_UpdateTodayManageMsgSendFlag();
                request.doctorId = Integer.parseInt(AppSession.doctorId);
                request.flag = isRemindOn;
                LogUtils.e(isRemindOn + "kaiguan");
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {

                    @Override
                    public void onResult(String result) {

                        if ("true".equals(result)) {
                            settingView.setBackgroundResource(isRemindOn ? R.drawable.ngr_patient_kai : R.drawable.ngr_patient_guan);

                        } else {
                            // The icon was not changed, so flipping back keeps the flag in step
                            // with what is shown.
                            isRemindOn = !isRemindOn;
                        }
                    }

                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // Same revert on a transport failure, so the next tap sends the same value
                        // again.
                        isRemindOn = !isRemindOn;
                    }
                });
            }
        });
    }
}
