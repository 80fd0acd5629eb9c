/*
 * Starts a follow-up chat between the logged-in doctor and a patient, exposed as a routed service.
 * startActivity sends the patient to fetchOrUpdatePatient, and the patient returned goes on to
 * joinFollowChat. The session id in that reply picks the next step: with an id, the follow-up chat
 * screen opens; with an empty one, a dialog offers to send the patient an SMS invitation. Both
 * requests deliver their results on the Android main thread, where the dialog and the navigation
 * run.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.utils.SmsSender;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.inquire.http.InquireHttpApi;
import com.syteza.ngaridoctor.inquire.moduleservice.StartInquireFromDoctorService;
import com.syteza.ngaridoctor.publicmodule.DevelopmentEnvCode;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.android.sys.component.dialog.ConfirmDialog;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 从医生端对患者发起聊天<br>
 * 获取到会话--进入随访聊天<br>
 * 未获取到会话--提示发送邀请短信<br>
 */
@Route(path = "/inquire/StartInquireFromDoctorService")
public class StartInquireFromDoctor implements StartInquireFromDoctorService {

    /**
     * Nothing to set up; the service keeps no state between calls.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(final Activity context, final Patient p, final org.reactivestreams.Subscriber<String> errorCallback) {
        final ArrayList<Patient> pts = new ArrayList<Patient>();
        pts.add(p);
        // Sent as the department id argument of the fetch-or-update request.
        int fakeDepartID = 0;
        ApiClient.getInstance().create(InquireHttpApi.class)
                .fetchOrUpdatePatient(p, AppSession.doctor.getDoctorId(), fakeDepartID)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new RxObserver<Patient>() {

                    @Override
                    public void onNext(Patient t) {
                        onPatientLoaded(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure of the first request reaches the caller's subscriber as a
                        // single string, followed by completion. The string is the exception
                        // message or, when that is null, the exception's toString.
                        Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(errorCallback);
                    }

                    // The patient passed on is the one returned by the server, so its mpiId and
                    // name are what the chat route receives.
                    public void onPatientLoaded(Patient patient) {
                        gotoChatFollowupActivity(context, patient);
                    }
                });

    }

    private void gotoChatFollowupActivity(final Context context, final Patient patient) {
        ApiClient.getInstance()
                .create(InquireHttpApi.class)
                .joinFollowChat(AppSession.doctorId, patient.getMpiId(), false, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new RxObserver<JoinFollowChatResponse>() {

                    @Override
                    public void onNext(JoinFollowChatResponse response) {
                        boolean hasEnd = response.hasEnd;
                        String sessionId = response.sessionId;
                        // TextUtils.isEmpty treats null and "" alike, so a reply without any
                        // session id takes the SMS path.
                        if (TextUtils.isEmpty(sessionId)) {
                            showSendSmsDialog(context);
                        } else {
                            // The chat screen gets the session id under "userId", together with
                            // the patient's mpiId, name and the business type "6".
                            ARouter.getInstance().build("/patient/followupchat").withSerializable("userId", (Serializable) sessionId).withSerializable("mpiId", (Serializable) patient.getMpiId()).withSerializable("patientName", (Serializable) patient.getPatientName()).withSerializable("bussType", (Serializable) "6").navigation(context);
                        }
                    }

                    // A failed join is not handled here: no dialog, no navigation and no call to
                    // errorCallback.
                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }


    private void showSendSmsDialog(final Context context) {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(context);

        builder.setTitle(context.getString(R.string.ngr_inquire_patientinfo_sendsms));
        builder.setMessage("给患者发邀请通知");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SmsSender smsSender = new SmsSender(context);
                // The send uses a null recipient. The text is the invitation resource filled with
                // the doctor's name and id, with "&edition=" and the environment code appended
                // after it.
                smsSender.autoSend = true;
                smsSender.prepare();
                String name = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
                String url = "&edition=" + DevelopmentEnvCode.getEnvironmentCode();
                smsSender.send(null, context.getResources().getString(R.string.ngr_inquire_patientinfo_sms, name, AppSession.doctorId) + url);
            }
        });

        builder.create().show();
    }
}
