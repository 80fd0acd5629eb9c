/*
 * Lets the doctor write a reply of up to 500 characters to one consult. It reads the consult id,
 * any earlier reply and the patient description from the intent. Saving sends
 * SaveReplyOpinionRequest, and only after it succeeds does a dialog offer two paths. One stores
 * the text locally and closes the screen; the other sends EndConsultTask to finish the consult. On
 * success that task closes the activities back to either InquireAcitivity, which is restarted, or
 * InquireDetailActivity, chosen by isInquireTo.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.action.EndConsultTask;
import com.syteza.ngaridoctor.action.SaveReplyOpinionRequest;
import com.lidroid.xutils.http.ResponseInfo;

public class HuiFuActivity extends SysFragmentActivity {
    private SysEditText editText;
    private Button saveButton;
    private LinearLayout backLayout;
    /**
     * Earlier reply passed in by the caller. When non-empty it pre-fills the editor and enables
     * the save button at once.
     */
    private String replyOpinion;
    /**
     * Defaults to 0 when the "ConsultId" extra is absent. The id is sent unchanged in both
     * requests.
     */
    private int consultId;
    private Intent intent;
    private String describeText;
    private TextView describeView;
    /**
     * Text captured when save is clicked. The dialog writes this captured value to preferences,
     * not whatever the editor holds when the button is pressed.
     */
    private String replyContent;
    private Boolean saved = false;
    /**
     * Picks the screen to return to after the consult is ended successfully.
     */
    private Boolean isInquireTo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_zixunhuifu);
        intent = getIntent();
        replyOpinion = intent.getStringExtra("replyOpinion");
        describeText = intent.getStringExtra("describe");
        consultId = intent.getIntExtra("ConsultId", 0);
        isInquireTo = intent.getBooleanExtra("isInquireTo",false);
        initViews();
    }

    private void initViews() {
        editText = (SysEditText) findViewById(R.id.edtcontent);
        saveButton = (Button) findViewById(R.id.btn_save);
        backLayout = (LinearLayout) findViewById(R.id.llback);
        describeView = (TextView) findViewById(R.id.textview);

        describeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        describeView.setScrollbarFadingEnabled(false);
        describeView.setText(getString(R.string.ngr_inquire_describe) + describeText);

        if (!TextUtils.isEmpty(replyOpinion)) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(R.color.textColorBlue));
            editText.setText(replyOpinion);
            // Puts the cursor after the pre-filled text so typing continues at the end.
            editText.setSelection(replyOpinion.length());
        }
        // Same 500-character limit that onSaveClick checks again before sending.
        editText.setMaxLength(500);
        editText.setMaxLengthShow(true);
        setClickableItems(new int[]{R.id.btn_save, R.id.llback});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String str = editText.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed check, so text of only spaces disables the button and greys it out.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(R.color.textColorBlue));
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            onSaveClick();
        } else if (id == R.id.llback) {
            closeScreen();
        }
    }

    public void onSaveClick() {
        // Untrimmed text is sent. Empty or over-500 input returns silently with no message.
        replyContent = editText.getText().toString();
        if (TextUtils.isEmpty(replyContent)) {
            return;
        }
        if (replyContent.length() > 500) {
            return;
        }
        submitDraft(replyContent);
    }

    /**
     * 保存咨询回复信息
     */
    private void submitDraft(String content) {
        // A failed save is only logged: no dialog appears and the screen stays open with its text.
        SaveReplyOpinionRequest request = new SaveReplyOpinionRequest(this, consultId, content);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String reslutMsg) {
                Log.e("TAG", "----processFail");
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                Log.e("TAG", "----processSuccess");
                saved = true;
                final ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(HuiFuActivity.this.mContext);
                alertDialogBuilder.setMessage(getString(R.string.ngr_inquire_zancun)).setPositiveButton(getString(R.string.ngr_inquire_jinzancun), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Key is the consult id followed by "HuiFu", for example consult 42 gives
                        // "42HuiFu" in the "Inquire" store.
                        PreferenceHelper.putValue("Inquire", consultId + "HuiFu", (Object) replyContent);
                        closeScreen();
                    }
                }).setNegativeButton(getString(R.string.ngr_inquire_querenwancheng), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The other button skips the local copy and ends the consult on the
                        // server.
                        submitReply();
                    }
                });
                alertDialogBuilder.create().show();
            }
        });
        request.saveOpinion();
    }

    private void submitReply() {
        // Sends only the consult id, since the reply text was already stored on the server by
        // submitDraft.
        EndConsultTask task = new EndConsultTask(this, consultId);
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String reslutMsg) {
                // On failure the user sees a toast and the screen stays open, so they can save
                // again.
                ToastHelper.show(getString(R.string.ngr_inquire_tijiaoshibai), Toast.LENGTH_SHORT);
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                ToastHelper.show(getString(R.string.ngr_inquire_huifuchenggong), Toast.LENGTH_SHORT);
                // ActivityStack.finishBetween is given InquireAcitivity and this class, then a new
                // InquireAcitivity is started. Otherwise InquireDetailActivity is the other bound
                // and nothing new is started.
                if (isInquireTo) {
                    ActivityStack.finishBetween(InquireAcitivity.class, HuiFuActivity.class);
                    startActivity(new Intent(HuiFuActivity.this, InquireAcitivity.class));
                } else {
                    ActivityStack.finishBetween(InquireDetailActivity.class, HuiFuActivity.class);

                }
            }
        });
        task.sendRequest();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Non-empty text asks for confirmation before closing. The back key is consumed here in
        // both cases.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                closeScreen();
            } else {
                // The positive button closes the screen and drops the text; the negative one only
                // closes the dialog.
                final ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(HuiFuActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.ngr_inquire_patientdescribe_dialogtitle));
                alertDialogBuilder.setMessage(getResources().getString(R.string.ngr_inquire_dialogmessage));
                alertDialogBuilder.setPositiveButton(getString(R.string.ngr_inquire_queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeScreen();
                    }
                }).setNegativeButton(getString(R.string.ngr_inquire_quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.create().show();
            }
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handle(View v, Object data) {

    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }

}
