/*
 * Shows the details of a group SMS and lets the doctor edit the text and send it again. onCreate
 * reads a JSON string from the "content" extra and keeps rootId, which the later resend request
 * needs. The "重新编辑" action switches the screen into edit mode and adds a "重新发送" action. That
 * action sends repeatSendMassMsg(rootId, content), and on success posts SendMessageRecordEvent so
 * the record list closes, then finishes this screen.
 */
package com.syteza.ngaridoctor.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupMessageAgainActivity extends SysFragmentActivity {
    private TextView contentView, firstView, secondView, patientNumberView;
    private boolean firstShow = true;
    private SysEditText contentEdit;
    private String rootId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_send_group_message_again);
        mHintView.getActionBar().setTitle("短信发送详情");
        // Each tap calls showResendMode, but only the first tap has any effect.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("重新编辑") {
            @Override
            public void onItemClick(View view) {
                showResendMode();
            }
        });
        contentView = (TextView) findViewById(R.id.tv_content);
        patientNumberView = (TextView) findViewById(R.id.tv_patient_number);
        firstView = (TextView) findViewById(R.id.tv_first);
        secondView = (TextView) findViewById(R.id.tv_second);
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        String str = getIntent().getStringExtra("content");
        // Keys are read in order, so a missing key or bad JSON stops at that point and only the
        // earlier fields get set. For example, without "fail" the rootId is stored but both
        // content views stay empty. Without "rootId" it stays null and is sent as null on resend.
        try {
            JSONObject jsonObject = new JSONObject(str);
            rootId = jsonObject.getString("rootId");
            // The int is turned into a String because TextView.setText(int) would treat the number
            // as a resource id.
            patientNumberView.setText("" + jsonObject.getInt("fail"));

            // The edit box and the read-only view get the same text, so edit mode starts from the
            // message that was sent.
            contentEdit.setText(jsonObject.getString("content"));
            contentView.setText(jsonObject.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from read-only to edit mode. Only the first call inserts a "重新发送" action at position 0
     * of the action bar; later calls do nothing.
     */
    private void showResendMode() {
        if (!firstShow) {
            return;
        }
        firstShow = false;
        firstView.setVisibility(View.VISIBLE);
        // In edit mode secondView shows the wei_patient string in place of its earlier text.
        secondView.setText(getResources().getString(R.string.wei_patient));
        contentView.setVisibility(View.GONE);
        contentEdit.setVisibility(View.VISIBLE);
        mHintView.getActionBar().insertAction(new ActionbarFrameLayout.ActionItem2("重新发送") {
            @Override
            public void onItemClick(View view) {
                String content = contentEdit.getText().toString();
                // Empty text only shows a toast. No request is made and no loading dialog is
                // shown.
                if (StringUtils.isEmpty(content)) {
                    ToastHelper.show(getString(R.string.send_message_content), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog stays up until one of the callbacks below dismisses it. Both the
                // error path and the success path do this.
                LoadingDialog.show(SendGroupMessageAgainActivity.this, com.hyphenate.easeui.R.string.send_loading);
                ApiClient.getInstance().create(MainHttpService.class).repeatSendMassMsg(rootId, content).compose(RxSchedulers.ioToMain()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The response is cast to String, so any other type throws here.
                        // onSendSuccess does not use the value.
                        onSendSuccess((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHelper.show("发送短信失败", Toast.LENGTH_SHORT);
                    }

                    public void onSendSuccess(String str) {
                        LoadingDialog.dismiss();
                        // SendMessageRecordListFragment finishes its activity on this event, so
                        // both the list and this screen close after a successful resend.
                        EventBus.getDefault().post(new SendMessageRecordListActivity.SendMessageRecordEvent());
                        finish();
                    }
                });
            }
        }, 0);
    }
}
