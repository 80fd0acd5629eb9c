/*
 * Lets a doctor type a reason and reject the consultation named by the ids in the starting intent.
 * The top bar's right text acts as submit and its left icon as back, both handled in handle, and
 * each path asks for confirmation when the reason is non-empty. paymentType picks the route: 1
 * sends a PayMeetClinicRefuseRequestBean through MeetClinicApi, and any other value uses
 * MeetClinicl_RefuseMeetClinicAction with successCallback and failCallback. On success, both
 * routes post InformRefreshEvent, delete the linked chat conversation when sessionId is set, and
 * close the screen.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicl_RefuseMeetClinicAction;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicRefuseRequestBean;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationRejectActivity extends SysFragmentActivity {
    private SysEditText      commentInput;
    /**
     * Consultation id from the intent, or -1 if it is missing.
     */
    private int              meetClinicId;
    /**
     * Consultation result id from the intent, or -1 if it is missing.
     */
    private int              meetClinicResultId;
    private Doctor doctor;
    /**
     * Chat conversation to delete after a successful refusal. It is skipped when empty or "0".
     */
    private String           sessionId;
    /**
     * 1 selects the paid-refusal API. start() does not set it, so resloveIntent reads 0 and the
     * action route is used.
     */
    private int              paymentType;

    /**
     * Opens the screen without a payment type, which leads to the action route.
     */
    public static void start(Context context, int meetclinicId, int meetclinicResultId,
                             String sessionId) {
        Intent intent = new Intent(context, ConsultationRejectActivity.class);
        intent.putExtra("meetclinicId", meetclinicId);
        intent.putExtra("meetclinicResultId", meetclinicResultId);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with a payment type; 1 leads to the MeetClinicApi route.
     */
    public static void startWithPayment(Context context, int meetclinicId, int meetclinicResultId,
                                        String sessionId, int paymentType) {
        Intent intent = new Intent(context, ConsultationRejectActivity.class);
        intent.putExtra("meetclinicId", meetclinicId);
        intent.putExtra("meetclinicResultId", meetclinicResultId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("paymentType", paymentType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_reject,
                R.id.topbar_fragment, -1);
        // If the session does not allow this activity, setup stops here and commentInput and
        // doctor stay null.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
        // The right top-bar text starts disabled and is passed to commentInput through
        // setEnableSwitchView.
        commentInput = (SysEditText) findViewById(R.id.comment_content);
        commentInput.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        // Asks for the soft keyboard one second later from the Timer's thread; the task cancels
        // the timer, so it runs once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
                timer.cancel();
            }
        }, 1000);

        // The logged-in doctor supplies the organ, id and department for the paid refusal request.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View v, Object data) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.left) {
                // Back with an empty reason closes at once. Otherwise a non-cancelable dialog asks
                // before the typed text is discarded.
                String reject = commentInput.getText().toString();
                if (StringUtils.isEmpty(reject)) {
                    finish();
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ConsultationRejectActivity.this);
                    builder.setMessage(R.string.ngr_consult_consultation_baocuntishi2);
                    builder.setCancelable(false).setPositiveButton(
                            R.string.ngr_consult_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    builder.setNegativeButton(R.string.ngr_consult_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else if (id == R.id.righttext) {
                final String content = commentInput.getText().toString();
                // An empty reason only shows a toast. A non-empty one is sent only after the user
                // confirms the dialog.
                if (StringUtils.isEmpty(content)) {
                    ToastHelper.showResourceInContext(this, R.string.ngr_consult_text_is_null, Config.shortTimeout);
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setMessage(R.string.ngr_consult_consultation_jujuehuizhenconfirm);
                    builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Routes by paymentType, read once in resloveIntent.
                            if (paymentType == 1) {
                                submitRefuse(content);
                            } else {
                                refuseByAction(content);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Missing extras fall back to -1 for both ids and 0 for paymentType; sessionId stays null
        // if absent.
        sessionId = intent.getStringExtra("sessionId");
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultId = intent.getIntExtra("meetclinicResultId", -1);
        paymentType = intent.getIntExtra("paymentType", 0);
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        // Only TopbarFragment gets parameters: a back icon, OK as right text, the reject title,
        // and a larger title in landscape. Any other fragment gets null.
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightText(getText(R.string.ngr_consult_ok).toString());
            param.setText(getText(R.string.ngr_consult_consultation_huizhenjujue).toString());

            if (OrientationUtils.isLandscape(this)) {
                param.setTitleTextSize(getResources().getDimensionPixelOffset(R.dimen.textsize_48));
            }
            return param;
        }
        return null;
    }

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            // The reply is classified by searching its raw text for "code":200 or "code":609,
            // without parsing it first.
            if (info.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new InformFinishPageEvent());
                // A sessionId that is empty or "0" leaves the chat conversation in place.
                if (!StringUtils.isEmpty(sessionId) && !"0".equals(sessionId.toString())) {
                    EMClient.getInstance().chatManager().deleteConversation(sessionId, true);
                }
                finish();
            }else if (info.result.indexOf("\"code\":609") != -1) {

                // For code 609, the server's msg is shown in a dialog; if the JSON cannot be read,
                // the dialog shows an empty message. Confirming posts the same two events and
                // closes the screen, as on success.
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(info.result);
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AlertDialogBuilder builder = new AlertDialogBuilder(ConsultationRejectActivity.this);
                builder.setMessage(msg);
                builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new InformRefreshEvent());
                        EventBus.getDefault().post(new InformFinishPageEvent());
                        finish();
                    }
                }).show();

            } else {
                // Any other code only shows a toast, and the screen stays open.
                ToastHelper.showResourceInContext(ConsultationRejectActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
            }
        }
    };

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // Request failure shows the same toast; the screen stays open and the reason can be
            // sent again.
            ToastHelper.showResourceInContext(ConsultationRejectActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
        }
    };

    private void submitRefuse(String text) {
        // The loading dialog stays up until onNext or onError dismisses it. The subscription is
        // bound to the DESTROY event, so its callbacks stop once the activity is destroyed.
        LoadingDialog.show(this);
        PayMeetClinicRefuseRequestBean bean = new PayMeetClinicRefuseRequestBean();
        bean.meetClinicResultId = meetClinicResultId;
        bean.meetClinicId = meetClinicId;
        bean.exeOrgan = doctor.getOrgan();
        bean.exeDoctor = doctor.getDoctorId();
        bean.exeDepart = doctor.getDepartment();
        bean.cause = text;
        ApiClient.getInstance().create(MeetClinicApi.class).refusePayment(bean).compose(RxSchedulers.<Boolean>bindUntil(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean value) {
                LoadingDialog.dismiss();
                // Unlike the action route, this route posts only InformRefreshEvent and no
                // InformFinishPageEvent.
                EventBus.getDefault().post(new InformRefreshEvent());
                if (!StringUtils.isEmpty(sessionId) && !"0".equals(sessionId.toString())) {
                    EMClient.getInstance().chatManager().deleteConversation(sessionId, true);
                }
                finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                // A ResponeThrowable with code 609 shows the server message (empty if none) and
                // returns. Every other error shows the generic failure toast.
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable exception = (ExceptionHandle.ResponeThrowable) e;
                    String msg = StringUtils.isEmpty(exception.getMessage()) ? "" : exception.getMessage();
                    if (exception.code == 609) {
                        ToastHelper.showInContext(ConsultationRejectActivity.this, msg, Config.shortTimeout);
                        return;
                    }
                }
                ToastHelper.showResourceInContext(ConsultationRejectActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
            }
        });
    }

    private void refuseByAction(String text) {
        // Sends the consultation id, reason and result id. The reply is handled by successCallback
        // or failCallback.
        MeetClinicl_RefuseMeetClinicAction action = new MeetClinicl_RefuseMeetClinicAction(this,
                meetClinicId, text, meetClinicResultId);
        action.setSuccessListener(successCallback);
        action.setFailureListener(failCallback);
        action.refuseMeetClinic();
    }
}
