/*
 * Lets a doctor cancel the signed relationship with a patient by entering a reason and submitting
 * it to the server. launch passes the Patient as a serializable extra, resloveIntent reads it back
 * and keeps its mpiId, and initViews wires up the editor, the quick-reason labels and the confirm
 * button. The confirm button stays disabled until the editor holds text, and tapping a quick
 * reason appends its label to the current text. A successful response closes any open
 * PatientInfoActivity, opens the medical record route for the same patient, posts a refresh event
 * for tagged patient lists and finishes this screen.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.CancelSignRecordVO;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撤销签约患者页面
 */
public class CancelSignPatientActivity extends SysFragmentActivity {

    private TextView titleView;
    private TextView confirmButton;
    private TextView reason1View;
    private TextView reason2View;
    private EditText commentEdit;
    /**
     * Patient identifier sent with the cancel request; it stays null when the intent carries no
     * patient.
     */
    private String mpiId;
    /**
     * Holds the editor text as it was at the last confirm or quick-reason tap.
     */
    private String comment;
    private Patient patient;

    /**
     * Starts this screen; the extra key "patient" must match the key that resloveIntent reads.
     */
    public static void launch(Context context, Patient patient){
        Intent intent = new Intent(context,CancelSignPatientActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_cancelsignpatient);
        initViews();
    }

    /**
     * 初始化views
     */
    private void initViews(){
        titleView = (TextView)findViewById(R.id.lblcenter);
        confirmButton = (TextView)findViewById(R.id.lblright);
        reason1View = (TextView)findViewById(R.id.reason_1);
        reason2View = (TextView)findViewById(R.id.reason_2);
        commentEdit = (EditText)findViewById(R.id.comment_content);
        // The multi-line flag, single-line off and no horizontal scrolling together let a long
        // reason wrap onto new lines instead of scrolling sideways.
        commentEdit.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        commentEdit.setSingleLine(false);
        commentEdit.setHorizontallyScrolling(false);
        titleView.setText(getString(R.string.ngr_patient_cancel_sign_title));
        confirmButton.setText(getString(R.string.ngr_patient_confirm));
        confirmButton.setVisibility(View.VISIBLE);
        // The button starts gray and disabled because the editor starts empty; from then on
        // textWatcher switches both the state and the color.
        confirmButton.setTextColor(getResources().getColor(R.color.gray));
        confirmButton.setEnabled(false);
        commentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Focus and the keyboard are requested here so the doctor can type right away.
        focusInput(this, commentEdit);
        bindListeners();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Cast back from the same serializable extra that launch stores; if it is absent, both
        // patient and mpiId stay null.
        patient = (Patient) intent.getSerializableExtra("patient");
        if (patient != null)
            mpiId = patient.getMpiId();
    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        setClickableItems(new int[]{R.id.llback, R.id.lblright, R.id.reason_1, R.id.reason_2});
        commentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Sends the text as typed; the button can only be tapped once textWatcher has seen at
        // least one character, and whitespace counts.
        if (id == R.id.lblright) {
            comment = commentEdit.getText().toString();
            submitCancelSign(comment);
        } else if (id == R.id.llback) {
            showBackConfirm();
        } else if (id == R.id.reason_1) {
            // A quick reason is appended, not substituted: with text "Moved" and label "away" the
            // editor becomes "Movedaway", with no separator added.
            comment = commentEdit.getText().toString();
            CharSequence reason1 = reason1View.getText();
            fillComment(comment + reason1);
        } else if (id == R.id.reason_2) {
            comment = commentEdit.getText().toString();
            CharSequence reason2 = reason2View.getText();
            fillComment(comment + reason2);
        }
    }

    /**返回确认提示框*/
    private void showBackConfirm(){
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.ngr_patient_cancel_sign_back_dialog_hint));
        builder.setPositiveButton(getString(R.string.ngr_patient_cancel_sign_back_dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive choice finishes the screen, and the typed reason is discarded;
                // the negative choice just closes the dialog.
                dialog.dismiss();
                CancelSignPatientActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 打开keyboard
     */
    private void focusInput(Activity context, EditText input){
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // ALWAYS_VISIBLE asks the window to show the soft keyboard whenever it gains focus, not
        // only on first open.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 提交现场撤销签约
     */
    private void submitCancelSign(String reason){
        // The request carries the signed-in doctor's id, the patient's mpiId and the raw reason
        // text.
        CancelSignRecordVO request = new CancelSignRecordVO(Integer.valueOf(AppSession.doctorId), mpiId, reason);
        // The call is bound to the DESTROY event, so a response that arrives after the screen is
        // destroyed is dropped instead of touching its views.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).cancelSignRecord(request)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Object var) {
                        // The body is expected to be a JSON string; handleSignResult parses it and
                        // reads status and message.
                        String value  = (String)var;
                        handleSignResult(value);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network or server failures only show a toast; the screen stays open so
                        // the doctor can submit again.
                        ToastHelper.show(CancelSignPatientActivity.this.getString(R.string.ngr_patient_cancel_sign_fail), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleSignResult(String value){
                        try{
                            JSONObject jsonObject = new JSONObject(value);
                            // getBoolean throws JSONException when status is missing or not a
                            // boolean; that falls into the catch below and nothing is shown to the
                            // user.
                            if(jsonObject.getBoolean("status")){
                                //取消签约后申请随访取消关闭病患信息页面
                                if (ActivityStack.hasActivity(PatientInfoActivity.class)) {
                                    PatientInfoActivity activity = (PatientInfoActivity) ActivityStack.findActivity(PatientInfoActivity.class);
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                                ToastHelper.show(getString(R.string.ngr_patient_cancel_follow), Toast.LENGTH_SHORT);
                                // Opens the medical record route with the same Patient object that
                                // came in through the intent.
                                ARouter.getInstance().build("/emr/main").withSerializable("patient", patient).navigation(getActivity());
                                // Posted so listeners of TagPatientActivity.RefreshData can
                                // reload; this screen then finishes itself.
                                EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                                finish();
                            }else{
                                // getString throws when message is missing, which also lands in
                                // the catch; an empty message shows no toast.
                                String errorMsg = jsonObject.getString("message");
                                if(!StringUtils.isEmpty(errorMsg)){
                                    ToastHelper.show(errorMsg, Toast.LENGTH_SHORT);

                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void fillComment(String str){
        commentEdit.setText(str);
        // The cursor moves to the end only for text of up to 100 characters; longer text skips
        // setSelection.
        if(str.length()<=100){
            commentEdit.setSelection(str.length());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even spaces, enables confirm; deleting back to empty disables it
            // and restores the gray color.
            boolean enabled = s.toString().length()==0?false:true;
            confirmButton.setEnabled(enabled);
            if(enabled){
                confirmButton.setTextColor(getResources().getColor(R.color.white));
            }else{
                confirmButton.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    } ;
}
