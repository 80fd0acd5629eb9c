/*
 * Edits the free-text note for one patient and saves it to the server. The note and the Patient
 * come in the launch extras; saving sends the patient's MPI id, the session's doctor id and the
 * text through UpdateNoteTask. On success the new text is posted on the EventBus inside a
 * PatientInfoActivity.PatientParam and the screen closes. Leaving with the hardware back key while
 * text is present asks for confirmation first.
 */
package com.syteza.ngaridoctor.patient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UpdateNoteTask;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

public class PatientDescribeActivity extends SysFragmentActivity {
    private SysEditText contentEdit;
    private Button saveButton;

    private LinearLayout backLayout;

    private String note;
    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patientdescribe);
        //获取上个页面的备注信息
        Bundle extras = getIntent().getExtras();
        // Without extras both note and patient stay null; the editor starts empty and saving stops
        // at the null-patient check.
        if (extras != null) {
            note = extras.getString("note");
            patient = (Patient) extras.getSerializable("patient");
        }
        initViews();
    }

    private void initViews() {
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        saveButton = (Button) findViewById(R.id.at_save);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        contentEdit.setText(note);
        // The editor is limited to 100 characters with the length shown; the cursor is moved to
        // the end of the loaded note.
        contentEdit.setMaxLength(100);
        contentEdit.setMaxLengthShow(true);
        contentEdit.setSelection(contentEdit.length());
        setClickableItems(new int[]{R.id.at_save, R.id.llback});
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.at_save) {
            String content = contentEdit.getText().toString();
            // Text over 300 characters is refused with a toast before any request is made.
            if (content.length() > 300) {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_patientdescribe_cantexceed), Toast.LENGTH_SHORT);
                return;
            }
            // A missing patient has no MPI id to save against, so it is reported as a failed
            // commit.
            if (patient == null) {
                ToastHelper.show(getString(R.string.ngr_patient_commit_fail), Toast.LENGTH_SHORT);
                return;
            }
            UpdateNoteTask updateNoteTask = new UpdateNoteTask(PatientDescribeActivity.this, patient.getMpiId(),
                    AppSession.doctorId, content);
            updateNoteTask.setFailureListener(failListener);
            updateNoteTask.setSuccessListener(successListener);
            updateNoteTask.sendRequest();
        } else if (i == R.id.llback) {
            goBack();
        }
    }

    @Override
    public Object getInstanceParam(Object oldParam) {
        return null;
    }

    /**
     * Finishes at once without a prompt; the back bar uses this directly, unlike the hardware back
     * key.
     */
    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only empty text closes at once; any text, even unchanged, brings up the discard
            // confirmation.
            if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                goBack();
            } else {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setTitle(getResources().getString(R.string.ngr_patient_patientdescribe_dialogtitle));
                builder.setMessage(getResources().getString(R.string.ngr_patient_patientdescribe_dialogmessage));
                builder.setPositiveButton(getString(R.string.ngr_patient_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goBack();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
            // The back key is always consumed here, so the superclass never sees it and closing
            // happens only through goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(getString(R.string.ngr_patient_commit_fail), Toast.LENGTH_SHORT);
        }

    };

    private ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is judged by finding "code":200 in the raw reply text; any other reply is
            // shown as a failed commit.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastHelper.show(getString(R.string.ngr_patient_patient_tijiaosuccess), Toast.LENGTH_SHORT);
                PatientInfoActivity.PatientParam patientParam = new PatientInfoActivity.PatientParam();
                // The posted text is read from the editor again, so it is what is shown when the
                // reply arrives.
                patientParam.content = contentEdit.getText().toString();
                EventBus.getDefault().post(patientParam);
                finish();
            } else {
                ToastHelper.show(getString(R.string.ngr_patient_commit_fail), Toast.LENGTH_SHORT);
            }
        }
    };
}
