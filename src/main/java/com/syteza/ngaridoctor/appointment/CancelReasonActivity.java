/*
 * Lets the doctor type a reason and cancel one appointment. The telClinicFlag passed in the intent
 * decides whether the remote or the ordinary cancel request is sent. The confirm action stays
 * disabled while the reason is empty, and it rejects reasons of 250 characters or more. A
 * successful cancel closes the screen and posts a RefreshAppointListEvent so a registered
 * appointment list reloads from its first page.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.CancelAppointRequest;
import com.syteza.ngaridoctor.http.request.CancelRemoteAppointRequest;
import com.syteza.ngaridoctor.resources.R;
import com.ypy.eventbus.EventBus;

import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;

@Route(path = "/appoint/cancelreason")
public class CancelReasonActivity extends SysFragmentActivity {
    EditText reasonInput;
    /**
     * -1 when the intent lacks the extra; any value other than Appoint sends the ordinary cancel.
     */
    private int telClinicFlag;
    /**
     * Sent as appointSourceId in both cancel requests; -1 when the intent lacks KEY_DATA_INTEGER.
     */
    private int appointId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses the activity, setup stops before any layout is set.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_cancelappoint_reason);
        reasonInput = (EditText) findViewById(R.id.et_cancel_reason);
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_appoint_action_sure)) {
            @Override
            public void onItemClick(View v) {
                // Reasons must be shorter than 250 characters: 249 characters are submitted, while
                // 250 only show a hint.
                if (reasonInput.getText().length() < 250) {
                    if (telClinicFlag == TelClinicFlag.Appoint.value()) {
                        cancelRemoteAppoint();
                    } else {
                        cancelAppoint();
                    }
                } else {
                    ToastHelper.showShort(getResources().getString(R.string.ngr_appoint_appoint_edit_250_hint));
                }

            }
        });
        // Index 0 is the confirm action added just above; it starts disabled because the reason
        // box starts empty.
        mHintView.getActionBar().setActionEnabled(0, false);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_appoint_cancel_appoint));
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so clearing the text disables the confirm action
                // again.
                if (TextUtils.isEmpty(s)) {
                    mHintView.getActionBar().setActionEnabled(0, false);
                } else {
                    mHintView.getActionBar().setActionEnabled(0, true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        telClinicFlag = intent.getIntExtra("telClinicFlag", -1);
        appointId = intent.getIntExtra("KEY_DATA_INTEGER", -1);
    }

    private void cancelAppoint() {
        CancelAppointRequest cancelAppointRequest = new CancelAppointRequest();
        cancelAppointRequest.doctorId = AppSession.doctorId;
        cancelAppointRequest.cancelReason = reasonInput.getText().toString();
        cancelAppointRequest.appointSourceId = appointId;
        // Both cancel requests carry the doctor id, the typed reason, the appointment id and the
        // doctor's name from the logged-in session.
        cancelAppointRequest.doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
        JsonHttpUtil.postRequest(cancelAppointRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                // On success the screen closes and the list is told to reload; a failure only
                // shows the server message and keeps the screen open for another try.
                ToastHelper.showShort(getResources().getString(R.string.ngr_appoint_appoint_cancel_success));
                CancelReasonActivity.this.finish();
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }


        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, final String msg) {
                ToastHelper.showShort(msg);
            }
        });
    }

    /**
     * 取消远程预约
     */
    private void cancelRemoteAppoint() {
        CancelRemoteAppointRequest cancelRemoteAppointRequest = new CancelRemoteAppointRequest();
        cancelRemoteAppointRequest.doctorId = AppSession.doctorId;
        cancelRemoteAppointRequest.cancelReason = reasonInput.getText().toString();
        cancelRemoteAppointRequest.appointSourceId = appointId;
        cancelRemoteAppointRequest.doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
        JsonHttpUtil.postRequest(cancelRemoteAppointRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                ToastHelper.showShort(getResources().getString(R.string.ngr_appoint_appoint_cancel_success));
                CancelReasonActivity.this.finish();
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }


        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, final String msg) {
                // Unlike the ordinary cancel, a failed remote cancel also asks the list to reload.
                ToastHelper.showShort(msg);
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }
        });
    }
}
