/*
 * Collects a reason and submits either a cancel-and-refund or an end-and-refund request for one
 * consultation, chosen by the refund type in the launch intent. start packs the consultation id
 * and refund type into the intent, and resloveIntent reads them back into the fields used by
 * onCreate and the request methods. The confirm action stays disabled until the reason box has
 * text. Confirming opens a dialog that calls cancelPayMeetClinic or finishMeetClinic. On success,
 * a result dialog posts an InformRefreshEvent and closes the screen. On a coded server error, a
 * toast shows either the server message or a generic failure text.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.R;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

/**
 * 会诊退款申请/取消
 */

public class ConsultationCancelAndRefundRequestActivity extends SysFragmentActivity {

    private EditText reasonEditText;
    private TextView reasonHintView;
    /**
     * Consultation id sent with both requests; it is -1 when the launch intent lacks it.
     */
    private int dataId;
    private static final String KEY_REFUND_TYPE = "refundType";
    /**
     * A value of 0 selects cancel and refund, and 1 selects end and refund. It is -1 when absent,
     * which keeps the layout's default title and prompt, yet the confirm action still goes to the
     * end flow because only 0 picks the cancel flow.
     */
    private int refundType;

    /**
     * The id travels under a literal key string, which resloveIntent must read with the exact same
     * string.
     */
    public static void start(Context context, int dataId, int refundType) {
        Intent intent = new Intent(context, ConsultationCancelAndRefundRequestActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", dataId);
        intent.putExtra(KEY_REFUND_TYPE, refundType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_cancel_and_refund_request);
        reasonEditText = (EditText) findViewById(R.id.et_cancel_reason);
        reasonHintView = (TextView) findViewById(R.id.tv_input_reason_hint);

        // The branch runs when the action is clicked, not when it is built, so the value of
        // refundType at click time decides which confirmation appears.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_consult_confirm)) {
            @Override
            public void onItemClick(View view) {
                // 0: 取消并退款, 其他: 结束并退款
                if (refundType == 0){
                    showCancelConfirm();
                } else {
                    showEndConfirm();
                }
            }
        });
        // Confirm starts disabled so that an empty reason cannot be submitted; the text watcher
        // below is the only place that enables it again.
        mHintView.getActionBar().setActionEnabled(0, false);

        // A refundType other than 0 or 1 leaves the title and hint unchanged.
        if (refundType == 0){
            mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_cancel_and_refund));
            reasonHintView.setText(getResources().getString(R.string.ngr_consult_input_cancel_and_refund_reason));
        } else if (refundType == 1){
            mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_end_and_refund_title));
            reasonHintView.setText(getResources().getString(R.string.ngr_consult_input_end_and_refund_reason));
        }

        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so deleting the text back to empty disables confirm
                // again. TextUtils.isEmpty only tests for null or zero length, so a reason made
                // only of spaces still enables it.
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
        // Both values fall back to -1 when the extra is missing.
        dataId = intent.getIntExtra("KEY_DATA_INTEGER", -1);
        refundType = intent.getIntExtra(KEY_REFUND_TYPE, -1);
    }

    /**
     * 确认取消
     */
    private void showCancelConfirm(){
        // The negative button only dismisses. The positive button dismisses and then starts the
        // cancel request.
        ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
        mAlertDialogBuilder.setMessage(R.string.ngr_consult_confirm_cancel_and_refund_hint);
        mAlertDialogBuilder.setNegativeButton(R.string.ngr_consult_think_about_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.ngr_consult_ensure_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelConsultation();
            }
        }).create().show();
    }

    /**
     * 取消会诊成功
     */
    private void showCancelSuccess(){
        // Shown only after a successful cancel. Pressing the button posts the refresh event first
        // and then finishes the activity.
        ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
        mAlertDialogBuilder.setMessage(R.string.ngr_consult_cancel_success_note_changes_hint);
        mAlertDialogBuilder.setNeutralButton(R.string.ngr_consult_roger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
                ConsultationCancelAndRefundRequestActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * 取消会诊
     */
    private void cancelConsultation(){
        // The reason is read when the request starts, so it reflects the box's text at the moment
        // the user confirmed.
        String content = reasonEditText.getText().toString();
        LoadingDialog.show(this);
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so a late
        // response does not reach these callbacks or open a dialog afterwards.
        ApiClient.getInstance().create(MeetClinicApi.class).cancelPayMeetClinic(dataId, content).compose(RxSchedulers.withLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<String>() {

            @Override
            public void onNext(@NonNull String response) {
                // Any response string counts as success; its content is never inspected.
                LoadingDialog.dismiss();
                showCancelSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                // Throwables that are not ResponeThrowable only dismiss the loading dialog and
                // show no message.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable newE = (ExceptionHandle.ResponeThrowable) e;
                    String msg = StringUtils.isEmpty(newE.getMessage()) ? "" : newE.getMessage();
                    // Code 609 shows the server's own message, or an empty string if it has none.
                    // Any other code, for example 500, shows the generic failure text.
                    if(newE.code== 609){
                        ToastHelper.show(msg, Config.mediumTimeout);

                    }else {
                        ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.mediumTimeout);
                    }
                }
            }
        });

    }

    /**
     * 确认申请
     */
    private void showCancelNeedAgree(){
        // Shown after a successful end request. Like the cancel-success dialog, it posts the
        // refresh event and then finishes; only its message differs.
        ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
        mAlertDialogBuilder.setMessage(R.string.ngr_consult_cancel_but_need_agree_hint);
        mAlertDialogBuilder.setNeutralButton(R.string.ngr_consult_roger, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new InformRefreshEvent());
                ConsultationCancelAndRefundRequestActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * 确认结束
     */
    private void showEndConfirm(){
        // Offers the same two choices as the cancel confirmation, but here the positive button
        // calls endConsultation.
        ConfirmDialog.AlertDialogBuilder confirmDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
        confirmDialogBuilder.setMessage(R.string.ngr_consult_confirm_end_and_refund_hint);
        confirmDialogBuilder.setPositiveButton(R.string.ngr_consult_confirmation_end, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                endConsultation();
            }
        });
        confirmDialogBuilder.setNegativeButton(R.string.ngr_consult_think_about_it,  new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 结束会诊
     */
    private void endConsultation(){
        String content = reasonEditText.getText().toString();
        LoadingDialog.show(this);
        // Mirrors cancelConsultation, including the lifecycle binding and the loading dialog, but
        // calls finishMeetClinic. On success it shows showCancelNeedAgree instead of
        // showCancelSuccess.
        ApiClient.getInstance().create(MeetClinicApi.class).finishMeetClinic(dataId, content).compose(RxSchedulers.withLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<String>() {

            @Override
            public void onNext(@NonNull String response) {
                LoadingDialog.dismiss();
                showCancelNeedAgree();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                // Error handling matches cancelConsultation: 609 shows the server text, other
                // coded errors show the generic text, and any other throwable shows nothing.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable newE = (ExceptionHandle.ResponeThrowable) e;
                    String msg = StringUtils.isEmpty(newE.getMessage()) ? "" : newE.getMessage();
                    if(newE.code== 609){
                        ToastHelper.show(msg, Config.mediumTimeout);

                    }else {
                        ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.mediumTimeout);
                    }
                }
            }
        });
    }

}
