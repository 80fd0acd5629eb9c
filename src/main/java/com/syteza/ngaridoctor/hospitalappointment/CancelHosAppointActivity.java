/*
 * Screen for cancelling or revoking an inpatient appointment request. It receives a
 * TransferDetailModel through an Intent, and in onStart it copies the requesting doctor's organ,
 * department and id, plus the transfer id. On confirm it checks the typed reason. If the transfer
 * is not an add and has appointment records, it cancels the first record. Otherwise it sends the
 * reason through the Rx revoke call or through CancelTransferTask. Each success path closes the
 * screens between the detail activity and this one, posts HosAppointActivityParam and relaunches
 * the detail screen. Several failure paths post TransferdetaiParam.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.CancelAppointTransferRequest;
import com.syteza.ngaridoctor.action.CancelTransferTask;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferModel;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelHosAppointActivity extends SysFragmentActivity {

    private int organId;
    private int departmentId;
    private int requestDoctorId;


    private SysEditText reasonEditText;
    private ImageView topRightImage;
    private TextView rightLabel;
    private TextView centerLabel;
    private String cancelReason;
    private int transferId;
    private List<AppointRecord> appointRecords;

    private TransferDetailModel detailModel;

    //转诊申请单
    private TransferPatient transferPatient;
    /**
     * In submitCancel, true selects the Rx revoke call over CancelTransferTask. It is false unless
     * the screen is started through startRevoke with true.
     */
    private boolean isRevoke;

    /**
     * Leaves out the isRevoke extra, so isRevoke reads false and a non-appointment cancel goes
     * through CancelTransferTask.
     */
    public static void startCancel(Context context, TransferDetailModel model) {
        Intent intent = new Intent(context, CancelHosAppointActivity.class);
        intent.putExtra("transferDetailModel", model);
        context.startActivity(intent);
    }


    /**
     * 启动撤销申请界面
     */
    public static void startRevoke(Context context, TransferDetailModel model, boolean isTransfer) {
        Intent intent = new Intent(context, CancelHosAppointActivity.class);
        intent.putExtra("transferDetailModel", model);
        // The isTransfer argument is stored under the isRevoke key.
        intent.putExtra("isRevoke", isTransfer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_cancelhosappoint);
        // Returns early when the session does not allow this activity; the model and views are
        // then not set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // The model must be present, since appointRecords here, and transfer and requestDoctor in
        // onStart, are read from it without null checks.
        detailModel = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");
        appointRecords = detailModel.appointRecords;
        isRevoke = getIntent().getBooleanExtra("isRevoke", false);
        initViews();
    }


    private void initViews() {
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);

        // Input is capped at 100 characters with a visible counter, and submitCancel checks the
        // same limit again.
        reasonEditText = (SysEditText) findViewById(R.id.edtcontent);
        reasonEditText.setMaxLength(100);
        reasonEditText.setMaxLengthShow(true);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        topRightImage.setVisibility(View.GONE);
        rightLabel = (TextView) findViewById(R.id.lblright);
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(R.string.ngr_appoint_zhuanzhen_ensure);
        centerLabel = (TextView) findViewById(R.id.lblcenter);
        centerLabel.setText(R.string.ngr_appoint_cancel_hosappoint);

        setClickableItems(new int[]{R.id.llback, R.id.lblright, R.id.llrigtht});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the ids that submitCancel sends are re-read from detailModel
        // each time the screen returns.
        loadTransferInfo();
    }

    /**
     * Defaults to true, so a transfer whose isAdd is null takes the TransferModel path instead of
     * cancelling an appointment record.
     */
    private boolean isAdd = true;

    private void loadTransferInfo() {
        Transfer transfer = detailModel.transfer;
        Doctor requestDoctor = detailModel.requestDoctor;
        if (transfer.getIsAdd() != null) {
            isAdd = transfer.getIsAdd();
        }
        List<AppointRecord> appointRecords = detailModel.appointRecords;
        organId = requestDoctor.organ;
        departmentId = requestDoctor.organProfession;
        requestDoctorId = requestDoctor.doctorId;
        transferId = transfer.getTransferId();
        Patient patient = detailModel.patient;
        transferPatient = new TransferPatient();
        transferPatient.patient = patient;
        transferPatient.transfer = transfer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.lblright || i == R.id.llrigtht) {
            submitCancel();

        } else if (i == R.id.llback) {
            goBack();

        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 转诊申请单撤销 然后返回到转诊申请记录列表界面
     */
    private void submitCancel() {
        cancelReason = reasonEditText.getText().toString();
        // An empty reason shows a prompt, focuses the field and toggles the soft keyboard so the
        // user can type.
        if (StringUtils.isEmpty(cancelReason)) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_zhuanzhen_pleaseinputcancelreason), Toast.LENGTH_SHORT);
            reasonEditText.requestFocus();
            ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        if (cancelReason.length() > 100) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhenmaxonehun), Toast.LENGTH_SHORT);
            return;
        }

        // An appointment record is cancelled only when isAdd is false and records exist. For
        // example, isAdd false with two records uses the first record's id. Otherwise the reason
        // and the requesting doctor's ids go into a TransferModel.
        if (!isAdd && appointRecords != null && appointRecords.size() > 0) {
            try {
                appointRecordId = appointRecords.get(0).getAppointRecordId();
                cancelAppointRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            TransferModel model = new TransferModel();
            model.setCancelCause(cancelReason);
            model.setCancelOrgan(organId);
            model.setCancelDepart(departmentId);
            model.setCancelDoctor(requestDoctorId);
            model.setTransferId(transferId);
            // The loading dialog is shown before either request, and each success and failure
            // callback of both dismisses it.
            LoadingDialog.show(this);
            if (isRevoke) {
                requestCancelTransfer(model);
            } else {
                sendCancelTransfer(model);
            }
        }
    }

    /**
     * rxjava 撤销
     */
    private void requestCancelTransfer(TransferModel model) {
        // Subscribes on IO and delivers on the main thread. bindUntilEvent ties the subscription
        // to DESTROY, so no callbacks arrive after the activity is destroyed.
        ApiClient.getInstance().create(TransferService.class)
                .revokeInhospDoctor(model)
                .compose(RxSchedulers.ioToMain(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object result) {
                        // Any emitted value takes the success path.
                        handleRevokeSuccess((Boolean) result);
                    }

                    public void handleRevokeSuccess(@NonNull Boolean result) {
                        LoadingDialog.dismiss();
                        // Closes the activities stacked between the detail screen and this one,
                        // then relaunches the detail screen for the same transferId and
                        // transferPatient.
                        ActivityStack.finishBetween(HosAppointDetailActivity.class, CancelHosAppointActivity.class);
                        ToastHelper.show(CancelHosAppointActivity.this.getString(R.string.ngr_appoint_revoke_success), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                        HosAppointDetailActivity.launch(CancelHosAppointActivity.this, transferId,
                                false, "", transferPatient, 1, false,1);
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                        // The error text is shown only when it is non-empty; TransferdetaiParam is
                        // posted either way.
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            ToastHelper.showShort(e.getMessage());
                        }
                    }
                });

    }


    /**
     * 撤销/取消转诊申请
     */
    private void sendCancelTransfer(TransferModel model) {
        CancelTransferTask task = new CancelTransferTask(this, model);

        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> result) {
                try {
                    LoadingDialog.dismiss();
                    JSONObject json = new JSONObject(result.result);
                    // Success is read from the body's "code", not from the HTTP status. Every
                    // non-200 code shows a message (the server's "msg" from 600 up, the app's own
                    // text below) and posts TransferdetaiParam.
                    if (json.getInt("code") == 200) {
                        ActivityStack.finishBetween(HosAppointDetailActivity.class, CancelHosAppointActivity.class);
                        ToastHelper.show(CancelHosAppointActivity.this.getString(R.string.ngr_appoint_revoke_success), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                        HosAppointDetailActivity.launch(CancelHosAppointActivity.this, transferId,
                                false, "", transferPatient, 1, false,1);
                    } else {
                        NetErrorHelper.reportHttpError(json.getInt("code"), json.optString("msg"));
                        EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override

            public void processFail(int errorNo, String msg) {
                // A transport failure only dismisses the dialog; no message is shown and no event
                // is posted.
                LoadingDialog.dismiss();

            }
        });
        task.sendRequest();
    }


    /**
     * Set from the first appointment record just before cancelAppointRecord runs; it stays 0 until
     * then.
     */
    private int appointRecordId = 0;

    /**
     * 取消预约
     */

    private void cancelAppointRecord() {
        LoadingDialog.show(this);
        // Sends the record id, the logged-in doctor's id and name, and the reason read again from
        // the field.
        CancelAppointTransferRequest request = new CancelAppointTransferRequest(this, appointRecordId, AppSession.doctorId, AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName(), reasonEditText.getText().toString());
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorNo, String msg) {
                // Only error numbers of 600 or more show the message. Every failure posts
                // TransferdetaiParam and dismisses the dialog.
                if (errorNo >= 600) {
                    ToastHelper.showShort(msg);
                }
                EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                LoadingDialog.dismiss();

            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // A response code other than 200 shows its msg and stops, without closing screens
                // or posting events.
                if (responseInfo.code != 200) {
                    ToastHelper.show(responseInfo.msg, Toast.LENGTH_SHORT);
                    return;
                }
                ActivityStack.finishBetween(HosAppointDetailActivity.class, CancelHosAppointActivity.class);
                ToastHelper.show(CancelHosAppointActivity.this.getString(R.string.ngr_appoint_revoke_success), Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                HosAppointDetailActivity.launch(CancelHosAppointActivity.this, transferId,
                        false, "", transferPatient, 1, false,1);
            }
        });

        request.execute();
    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }


}
