/*
 * Collects a cancellation reason for a transfer and submits it along one of three request paths:
 * cancelling the linked appointment record, revoking through TransferService, or cancelling
 * through CancelTransferTask. onCreate reads the TransferDetailModel and the revoke flag from the
 * intent. loadData, run on each onStart, copies the requesting doctor's organ, department and id
 * and the transfer id into fields, and builds the TransferPatient used later. submitCancel checks
 * the typed reason and then picks the path. Every success handler closes the activities between
 * TransferDetailActivity and this one, posts TransferActivityParam and reopens the detail screen;
 * most error handlers post TransferdetaiParam instead.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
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

public class CancelZhuanzhenActivity extends SysFragmentActivity {
    private SysEditText contentEdit;
    /**
     * Stays 0 until submitCancel copies in the id of the first appointment record, just before
     * cancelAppoint reads it.
     */
    private int appointRecordId = 0;

    private TextView rightLabel;
    private ImageView topRightImage;
    private TextView centerTitle;
    private TransferDetailModel detailModel;
    /**
     * This field and the three below are filled by loadData from the transfer and its requesting
     * doctor, then sent as the transfer id, cancel organ, cancel department and cancel doctor in
     * the TransferModel.
     */
    private int transferId;
    private int requestOrgan;
    private int requestDepart;
    private int requestDoctorId;
    private String cancelCause;
    /**
     * Defaults to true and is overwritten only when the transfer carries a non-null value; while
     * true, submitCancel never takes the appointment-cancel path.
     */
    private boolean isAdd = true;
    private TransferPatient transferPatient;
    /**
     * Chooses revokeInhospDoctor over CancelTransferTask once the appointment path is ruled out.
     */
    private boolean revoke;
    private List<AppointRecord> appointRecords;

    /**
     * Puts no isRevoke extra, so onCreate reads false and a submit goes through cancelByRequest
     * unless the appointment path applies.
     */
    public static void start(Context mContext, TransferDetailModel model) {
        Intent intent = new Intent(mContext, CancelZhuanzhenActivity.class);
        intent.putExtra("transferDetailModel", model);
        mContext.startActivity(intent);
    }

    public static void startRevoke(Context mContext, TransferDetailModel model, boolean revoke) {
        Intent intent = new Intent(mContext, CancelZhuanzhenActivity.class);
        intent.putExtra("transferDetailModel", model);
        intent.putExtra("isRevoke", revoke);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_appoint_activity_cancelzhuanzhen);
        // When the session does not allow this activity, setup stops after the layout is set and
        // the intent extras are not read.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        // The model is read directly, so the intent must carry a non-null transferDetailModel
        // extra.
        detailModel = (TransferDetailModel) getIntent().getSerializableExtra("transferDetailModel");
        revoke = getIntent().getBooleanExtra("isRevoke", false);
        appointRecords = detailModel.appointRecords;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        contentEdit = (SysEditText) this.findViewById(R.id.edtcontent);
        // The 100-character cap here matches the length check in submitCancel.
        contentEdit.setMaxLength(100);
        contentEdit.setMaxLengthShow(true);
        topRightImage = (ImageView) findViewById(R.id.iv_top_right);
        topRightImage.setVisibility(View.GONE);

        rightLabel = (TextView) findViewById(R.id.lblright);
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(R.string.ngr_appoint_zhuanzhen_ensure);

        centerTitle = (TextView) findViewById(R.id.lblcenter);
        centerTitle.setText(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhen_title);

        // Clicks on these three views arrive in onClick below.
        setClickableItems(new int[]{R.id.llback, R.id.lblright, R.id.llrigtht});
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, rebuilding the derived fields and a new
        // TransferPatient from the same unchanged detailModel.
        loadData();
    }

    private void loadData() {
        Transfer transfer = detailModel.transfer;
        Doctor context = detailModel.requestDoctor;
        if (transfer.getIsAdd()!=null){
            isAdd = transfer.getIsAdd();
        }
        List<AppointRecord> earliestAppointRecord = detailModel.appointRecords;
        requestOrgan = context.organ;
        requestDepart = context.organProfession;
        requestDoctorId = context.doctorId;
        transferId=transfer.getTransferId();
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
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the confirm label and its container submit the cancellation.
        if (id == R.id.lblright || id == R.id.llrigtht) {
            submitCancel();
        } else if (id == R.id.llback) {
            goBack();
        }
    }


    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handle(View v, Object param) {

    }


    /**
     * 提交撤销
     */
    private void submitCancel() {
        cancelCause = contentEdit.getText().toString();
        // An empty reason shows a toast, moves focus to the edit box and toggles the soft
        // keyboard, and no request is sent.
        if (StringUtils.isEmpty(cancelCause)) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_zhuanzhen_pleaseinputcancelreason), Toast.LENGTH_SHORT);
            this.contentEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        } else if (cancelCause.length() > 100) {
            ToastHelper.show(this.getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhenmaxonehun), Toast.LENGTH_SHORT);
            return;
        }
        // When the transfer is not an add-on and has appointment records, only the first record's
        // appointment is cancelled and the transfer request is skipped. An exception while reading
        // the id is printed, and the method still returns.
        if (!isAdd && appointRecords!=null && appointRecords.size()>0) {
            try {
                appointRecordId = appointRecords.get(0).getAppointRecordId();
                cancelAppoint();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        TransferModel transferValue = new TransferModel();
        transferValue.setCancelCause(cancelCause);
        transferValue.setCancelOrgan(requestOrgan);
        transferValue.setCancelDepart(requestDepart);
        transferValue.setCancelDoctor(requestDoctorId);
        transferValue.setTransferId(transferId);

        // The dialog shown here is dismissed by the first statement of every callback of both
        // requests below.
        LoadingDialog.show(this);
        if (revoke) {
            cancelTransfer(transferValue);
        } else {
            cancelByRequest(transferValue);
        }
    }

    private void cancelTransfer(TransferModel transferModel) {
        // Bound to the DESTROY event, so onNext and onError are not delivered after the activity
        // is destroyed.
        ApiClient.getInstance()
                .create(TransferService.class)
                .revokeInhospDoctor(transferModel)
                .compose(RxSchedulers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        LoadingDialog.dismiss();
                        // Clears the activity stack range from the detail screen to this one
                        // before a fresh detail screen is started below.
                        ActivityStack.finishBetween(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                        ToastHelper.show(getString(R.string.ngr_appoint_revoke_success), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                        TransferDetailActivity.start(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        // A failure with a null or empty message shows no toast.
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            ToastHelper.showShort(e.getMessage());
                        }
                    }
                });
    }

    private void cancelByRequest(TransferModel transferModel) {
        CancelTransferTask request = new CancelTransferTask(this, transferModel);
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    LoadingDialog.dismiss();
                    // A body that is not valid JSON, or that lacks code, is only printed in the
                    // catch below; the dialog is already gone by then.
                    JSONObject jsResult = new JSONObject(responseInfo.result);
                    // Success needs code 200 in the JSON body. Any other code shows a message: the
                    // server's from 600 up, the app's own text below.
                    if (jsResult.getInt("code") == 200) {
                        ActivityStack.finishBetween(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                        TransferDetailActivity.start(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
                    } else {
                        NetErrorHelper.reportHttpError(jsResult.getInt("code"), jsResult.optString("msg"));
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statu, String msg) {
                // A transport failure only removes the dialog: no toast and no event.
                LoadingDialog.dismiss();
            }
        });
        request.sendRequest();
    }

    private void cancelAppoint() {
        // Shows its own dialog, because submitCancel returns before reaching its dialog on this
        // path.
        LoadingDialog.show(this);
        // Sends the logged-in doctor's id and name and reads the reason again from the edit box
        // rather than from cancelCause.
        CancelAppointTransferRequest request = new CancelAppointTransferRequest(this, appointRecordId,
                AppSession.doctorId, AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName(),
                contentEdit.getText().toString());
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statu, String msg) {
                // Only statuses from 600 up show the message. Every failure posts
                // TransferdetaiParam.
                if (statu >= 600) {
                    ToastHelper.showShort(msg);
                }
                EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // A non-200 code shows the response message and stops without posting any event.
                if (responseInfo.code != 200) {
                    ToastHelper.show(responseInfo.msg, Toast.LENGTH_SHORT);
                    return;
                }
                ActivityStack.finishBetween(TransferDetailActivity.class, CancelZhuanzhenActivity.class);
                ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_cancelsucess), Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                TransferDetailActivity.start(CancelZhuanzhenActivity.this, transferId, false, "", transferPatient, 1, false, 1);
            }
        });
        request.execute();
    }
}
