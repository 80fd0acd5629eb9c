/*
 * Takes a refusal reason, rejects it when blank, then sends a refuse-and-refund request for the
 * consult id read from the intent. On a reply that contains a code of 200 it posts
 * InquireDetailNeedRefresh so the detail page reloads, and closes; any other reply shows a failure
 * toast and leaves the page open for another try.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.action.RefuseConsultRequest;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.ypy.eventbus.EventBus;

/**
 * 拒绝咨询: the doctor enters a reason, the consult is refused and the fee refunded. Extras:
 * "ConsultId", "requestMode", "appId".
 */
@Route(path = "/inquire/jujue")
public class JujueActivity extends SysFragmentActivity {
    private EditText reasonEdit;
    /**
     * Read once in onCreate; 0 when the "ConsultId" extra is missing.
     */
    private int consultId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_jujue);
        consultId = getIntent().getIntExtra("ConsultId", 0);
        reasonEdit = (EditText) findViewById(R.id.et_refuse_reason);
        setClickableItems(new int[]{R.id.btn_submit, R.id.llback});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.llback) {
            finish();
        }
    }

    private void submit() {
        // Trimmed first, so a reason of only spaces counts as empty and is rejected below.
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            ToastHelper.showShort(getString(R.string.ngr_inquire_refuse_reason_empty));
            return;
        }
        // The listener must be set before refuseConsultAndRefund is called, because that call
        // sends the request.
        RefuseConsultRequest request = new RefuseConsultRequest(this, consultId, reason);
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is judged by a substring search on the raw reply text: for example
                // {"code":200,"body":true} passes, while a null result or any other code goes to
                // the failure toast.
                if (responseInfo.result != null && responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Posted before finish so the detail page reloads the consult's new state once
                    // this page is gone.
                    EventBus.getDefault().post(new InquireDetailNeedRefresh());
                    finish();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_tijiaoshibai));
                }
            }
        });
        request.refuseConsultAndRefund();
    }
}
