/*
 * Sends a text message to one patient, whose name is shown above the input. The send action in the
 * action bar calls sendMessage, which reuses MassMsgSender with the patient's mpiId as the only
 * checked entry and no exclusions. A response containing "code":200 refreshes the patient list
 * through EventBus and closes the screen; any other outcome shows a failure toast.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.MassMsgSender;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

public class SendSingleMessageActivity extends SysFragmentActivity implements DialogInterface.OnClickListener {
    private TextView nameView;          //病人姓名
    private SysEditText contentEdit;    //内容,对内容有要求

    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_sendsinglemessage);
        Intent intent = getIntent();
        // The patient extra is optional for display: without it the name field stays blank.
        if (intent.getSerializableExtra("patient") != null) {
            patient = (Patient) intent.getSerializableExtra("patient");
        }

        initViews();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_duanxinfasong));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_patient_send)) {
            @Override
            public void onItemClick(View v) {
                sendMessage();
            }
        });
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.patientname);
        nameView.setText(patient != null ? patient.getPatientName() : "");
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
    }

    public void sendMessage() {
        List<String> groupIds = new ArrayList<>();
        String text = contentEdit.getText().toString();
        // Blank text stops the send: a toast is shown, focus returns to the input and the keyboard
        // is toggled.
        if (StringUtils.isEmpty(text)) {
            ToastHelper.show(getString(R.string.ngr_patient_please_input_content), Toast.LENGTH_SHORT);
            contentEdit.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        // The patient's mpiId becomes the single recipient, so sending needs the patient extra to
        // be set.
        groupIds.add(patient.getMpiId());
        // The arguments match the group-send shape: not all patients, group type 0, an empty tag
        // name, this one id as checked and an empty unchecked list.
        MassMsgSender msgSender = new MassMsgSender(this, Integer.parseInt(AppSession.doctorId), text,
                false, 0, "", groupIds, new ArrayList<String>());
        msgSender.setFailureListener(failCallback);
        msgSender.setSuccessListener(successCallback);
        msgSender.sendRequest();
    }

    private void finishPage() {
        finish();
    }


    /**
     * Unlike the group screen, no loading dialog is used here, so failure only shows the failure
     * toast.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String message) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_sendmessagefail),
                    Toast.LENGTH_SHORT);
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The same substring rule as the group send: only the exact text "code":200 counts as
            // success.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new PatientListRefresh());
                ToastHelper.show(getResources().getString(R.string.ngr_patient_sendmessagesuccess),
                        Toast.LENGTH_SHORT);

                finishPage();
            } else {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_sendmessagefail),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public Object getInstanceParam(Object type) {
        return null;
    }

    @Override
    public void handle(View view, Object data) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
