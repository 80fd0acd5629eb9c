/*
 * Loads one consultation's detail from the server and drives a screen made of four fragments (top
 * bar, head, body, foot) from it. resloveIntent stores the ids and the optional result object from
 * the launch intent, onCreate looks up the fragments and the logged-in doctor, and onPostCreate
 * calls loadDetail. loadDetail stores the reply in detailResponse and calls applyDetailState,
 * which derives an actionStatus code from who requested the consultation and its status, then
 * rebinds every fragment. Doctors delivered through ModuleDispatcher are invited with
 * inviteDoctor, and EventBus events either reload the detail or close the screen.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicStarter;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.AddTargetDoctorRequest;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.io.IOException;
import java.io.Serializable;

/**
 * 会诊详情
 */
@Route(path = "/consult/detail")
public class ConsultationDetailActivity extends SysFragmentActivity {
    /**
     * Puts the same extra keys that resloveIntent reads; "meetclinicResultIdPassed" is not set, so
     * meetClinicResultId stays -1.
     */
    public static void start(Context context, int meetClinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI) {
        Intent intent = new Intent(context, ConsultationDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but setFlags replaces any flags already on the intent with the given
     * value.
     */
    public static void startWithFlags(Context context, int meetClinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI, int flags) {
        Intent intent = new Intent(context, ConsultationDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Passes only the result id, so meetClinicResult is null and applyDetailState builds one from
     * this id or from the server's resultId.
     */
    public static void startByResultId(Context context, int meetClinicId, int meetClinicResultIdPassed, boolean passFromEaseUI, int flags) {
        Intent intent = new Intent(context, ConsultationDetailActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResultIdPassed", meetClinicResultIdPassed);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * -1 when the launch intent lacks "meetclinicId".
     */
    private int meetClinicId;
    /**
     * -1 means no result id was passed; loadDetail then leaves actionid unset.
     */
    private int meetClinicResultId;
    /**
     * Null when launched by startByResultId; applyDetailState may replace it with an object it
     * builds.
     */
    protected MeetClinicResult meetClinicResult;
    /**
     * Null until the first successful loadDetail; inviteDoctor, applyDetailState and every refresh
     * method dereference it.
     */
    private MeetClinicDetailResponse detailResponse;
    /**
     * isTeams comes from an "isTeams" extra that none of the start methods set, so it is false
     * unless a caller adds it.
     */
    private boolean passFromEaseUI, isTeams;
    private ConsultationTopbarFragment topbarFragment;
    private ConsultationHeadFragment headFragment;
    private ConsultationBodyFragment bodyFragment;
    private ConsultationFootFragment footFragment;
    /**
     * Starts at 0 and is only overwritten by a matching switch case, so a status with no case
     * keeps the code from the previous load.
     */
    private int actionStatus = 0;
    private ScrollView scrollView;
    /**
     * Logged-in doctor, cached once in onCreate and used by loadDetail and by the result objects
     * built later.
     */
    private Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_detail, -1, -1);
        // When this check fails, the fragments, doctor and event registrations below are skipped.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        topbarFragment = (ConsultationTopbarFragment) mFragmentManager.findFragmentById(R.id.mtopbar_fragment);
        headFragment = (ConsultationHeadFragment) mFragmentManager.findFragmentById(R.id.header_fragment);
        bodyFragment = (ConsultationBodyFragment) mFragmentManager.findFragmentById(R.id.body_fragment);
        footFragment = (ConsultationFootFragment) mFragmentManager.findFragmentById(R.id.foot_fragment);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // Registration lets the onEventMainThread handlers receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The subscription is bound to the DESTROY event, so doctors stop arriving once the
        // activity is destroyed; each one goes to inviteDoctor.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                inviteDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the fragments and doctor are already set when the reply is
        // applied.
        loadDetail();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is finishing, not on an ordinary pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by the EventBus naming convention, so finish can be called
     * directly.
     */
    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    /**
     * successCallback posts this event after a successful start, so the screen reloads through the
     * bus.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        loadDetail();
    }


    /**
     * 邀请医生
     */
    public void inviteDoctor(final Doctor invitedDoctor) {
        // A null doctor is ignored with no message.
        if (invitedDoctor == null) {
            return;
        }
        //被邀请人不能是患者本人
        if (detailResponse.patient != null && detailResponse.patient.getIdcard().equals(invitedDoctor.getIdNumber())) {
            // Reached when the patient's ID card number equals the invited doctor's ID number.
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_butongrenshenqing, Config.shortTimeout);
            return;
        }

        // Rejects inviting the doctor held in AppSession.doctor, matched by doctor id.
        if (AppSession.doctor != null && AppSession.doctor.getDoctorId().equals(invitedDoctor.getDoctorId())) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortTimeout);
            return;
        }
        //被邀请人是否重复
        int totalsize = detailResponse.inDoctors.size();
        // Set when any doctor already in inDoctors has the same ID number; with inDoctors of two
        // and a match on the second, the loop breaks at i = 1. An empty ID number or empty list
        // skips the check.
        boolean flag = false;
        if (!StringUtils.isEmpty(invitedDoctor.getIdNumber()) && totalsize > 0) {
            for (int i = 0; i < totalsize; i++) {
                if (invitedDoctor.getIdNumber().equals(detailResponse.inDoctors.get(i).doc.getIdNumber())) {
                    flag = true;
                    break;
                }
            }
        }

        if (flag) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortTimeout);
            return;
        }
        // meetCenter is a Boolean; null is treated as false.
        if (invitedDoctor != null && invitedDoctor.meetCenter != null && invitedDoctor.meetCenter) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_cannot_invite_meetceter, Config.shortTimeout);
            return;
        }
        // The clinic id is taken from the loaded detail, not from the meetClinicId field.
        AddTargetDoctorRequest request = new AddTargetDoctorRequest();
        request.meetclinicId = detailResponse.meetClinic.getMeetClinicId();
        request.doctorId = invitedDoctor.doctorId;
        request.organId = invitedDoctor.getOrgan();//添加医生，所在机构id
        request.dptId = invitedDoctor.getDepartment();//添加医生，所在科室id

        // Dismissed in both the result and failure callbacks.
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                LoadingDialog.dismiss();
                // Only the exact body "true" counts as success; an empty or any other body shows
                // the failure toast.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    // Reloading afterwards rebinds the fragments with the updated doctor list.
                    clearThisTopActivity();
                    loadDetail();
                } else {
                    ToastHelper.showMessage(getString(R.string.ngr_consult_consulation_add_target_doctor_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int failCode, String errorMessage) {
                LoadingDialog.dismiss();
                ToastHelper.showMessage(errorMessage);
            }
        });
    }

    /**
     * Handles the start request sent in applyDetailState by searching the raw reply text for a
     * code rather than parsing it first.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // On code 200 the field meetClinicResult, not the local object that was sent, is
            // marked with the login doctor's department, id, organ and exeStatus 1 before a
            // refresh is posted.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {//提交成功
                meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                meetClinicResult.setExeDoctor(doctor.getDoctorId());
                meetClinicResult.setExeOrgan(doctor.getOrgan());
                meetClinicResult.setExeStatus(1);
                EventBus.getDefault().post(new InformRefreshEvent());
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                // Parse errors are only logged and leave baseResponseMsg null, so no dialog
                // appears for an unreadable 609 reply.
                ObjectMapper mapper = Config.jsonMapper;
                BaseResponseMsg baseResponseMsg = null;
                try {
                    baseResponseMsg = mapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e1) {
                    e1.printStackTrace();
                } catch (JsonMappingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (baseResponseMsg != null) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ConsultationDetailActivity.this);
                    builder.setMessage(baseResponseMsg.getMsg());
                    // The dialog cannot be cancelled; its only button closes the screen.
                    builder.setCancelable(false)
                            .setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ConsultationDetailActivity.this.finish();
                                }
                            }).create().show();
                }
            } else {
                //提交失败
                ToastHelper.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortTimeout);
            }
        }
    };
    /**
     * A transport failure shows the same toast as a reply with neither code 200 nor 609.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int resultCode, String resultMsg) {
            //提交失败
            ToastHelper.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortTimeout);
        }
    };

    private void applyDetailState() {
        // Compares the request doctor with the login doctor as int values, so two equal Integers
        // outside the cache still match.
        boolean isRequester = detailResponse.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue();//是请求人
        if (isRequester) { //自己发起的会诊
            // Requester mapping: status 0→7, 1→8, 2→9, 8→11, 9→10; any other status keeps the
            // previous actionStatus.
            switch (detailResponse.status) {
                case 0:
                    actionStatus = 7;
                    break;
                case 1:
                    actionStatus = 8;
                    break;
                case 2:
                    actionStatus = 9;
                    break;

                case 8:
                    actionStatus = 11;
                    break;
                case 9:
                    actionStatus = 10;
                    break;
            }
        } else { // 别人发起的会诊
            // A read-only detail shows an alert and returns before the refresh calls, so the
            // fragments keep their old data.
            if (detailResponse.readOnly) {
                ConfirmDialog.showAlert(this,
                        getStringBase(R.string.ngr_consult_consultation_receive_by_other), new DialogClickListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                return;
            }
            // Team case with a carried result: its exeStatus maps 0→5, 1→6, 2→2, 9→4.
            if (meetClinicResult != null && meetClinicResult.getTargetTeams()) { //团队会诊
                switch (meetClinicResult.getExeStatus()) {
                    case 0:
                        actionStatus = 5;
                        break;
                    case 1:
                        actionStatus = 6;
                        break;
                    case 2:
                        actionStatus = 2;
                        break;
                    case 9:
                        actionStatus = 4;
                        break;
                }
            } else if (meetClinicResult == null && detailResponse.team) { //团队会诊(未携带meetclinicResult)
                // Team case without a carried result: the server status maps 0→5, 1→6, 2→2, and a
                // result object is then built so later binds have one.
                switch (detailResponse.status) {
                    case 0:
                        actionStatus = 5;
                        break;
                    case 1:
                        actionStatus = 6;
                        break;
                    case 2:
                        actionStatus = 2;
                        break;
                }
                // The intent's result id wins over the server's; startByResultId with 42 gives 42,
                // while start leaves -1 and detailResponse.resultId is used.
                meetClinicResult = new MeetClinicResult(meetClinicResultId != -1 ? Integer.valueOf(meetClinicResultId) : detailResponse.resultId);
                meetClinicResult.setMeetClinicId(meetClinicId);
                meetClinicResult.setTargetTeams(true);
                meetClinicResult.setExeStatus(detailResponse.status);

                meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                meetClinicResult.setExeDoctor(doctor.getDoctorId());
                meetClinicResult.setExeOrgan(doctor.getOrgan());

            } else {
                Integer meetclinicResultId = 0;
                int currentStatus;
                // When the result is built here its exeStatus is the server status, so both paths
                // switch on detailResponse.status.
                if (meetClinicResult == null) { // 未携带meetclinicResult时根据详情创建
                    meetclinicResultId = detailResponse.resultId;
                    meetClinicResult = new MeetClinicResult(meetclinicResultId);
                    meetClinicResult.setMeetClinicId(meetClinicId);
                    meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                    meetClinicResult.setExeDoctor(doctor.getDoctorId());
                    meetClinicResult.setExeOrgan(doctor.getOrgan());
                    meetClinicResult.setExeStatus(detailResponse.status);
                    currentStatus = meetClinicResult.getExeStatus();
                } else {
                    meetclinicResultId = meetClinicResult.getMeetClinicResultId();
                    currentStatus = detailResponse.status;
                }
                // Non-team mapping: 1→1, 2→2, 8→3, 9→4. Status 0 leaves actionStatus unchanged and
                // sends a start request; its success posts a refresh that reloads the detail.
                switch (currentStatus) {
                    case 0:
                        // This local variable shadows the field, so the object sent is separate
                        // from the one successCallback later updates.
                        MeetClinicResult meetClinicResult = new MeetClinicResult();
                        meetClinicResult.setMeetClinicResultId(meetclinicResultId);
                        meetClinicResult.setMeetClinicId(meetClinicId);
                        meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                        meetClinicResult.setExeDoctor(doctor.getDoctorId());
                        meetClinicResult.setExeOrgan(doctor.getOrgan());
                        MeetClinicStarter starter = new MeetClinicStarter(this, meetClinicResult);
                        starter.setSuccessListener(successCallback);
                        starter.setFailureListener(failCallback);
                        starter.sendRequest();
                        break;
                    case 1:
                        actionStatus = 1;
                        break;
                    case 2:
                        actionStatus = 2;
                        break;
                    case 8:
                        actionStatus = 3;
                        break;
                    case 9:
                        actionStatus = 4;
                        break;
                }
            }
        }
        // These run for every branch except read-only, including status 0 while the start request
        // is still pending.
        refreshTopbar(); //刷新topbar的状态
        refreshHead();  //刷新 head的状态
        refreshBody(); //刷新body的状态
        refreshPatientCondition();
        refreshFoot(); //刷新底部按钮的状态
    }

    /**
     * 重新绑定数据
     */
    private void refreshTopbar() {
        // isAdded skips a fragment that is not attached, so the bind is not attempted.
        if (topbarFragment.isAdded()) {
            topbarFragment.setConsultationData(detailResponse, actionStatus, passFromEaseUI, meetClinicResult);
        }
    }

    /**
     * 重新绑定数据
     */
    private void refreshHead() {
        if (headFragment.isAdded()) {
            headFragment.bind(detailResponse, actionStatus);
        }
    }

    /**
     * The foot also receives meetClinicResult, which may have been built just above.
     */
    private void refreshFoot(){
        if(footFragment.isAdded()){
            footFragment.bindDetail(detailResponse,actionStatus,meetClinicResult);
        }
    }

    /**
     * 重新绑定数据
     */
    private void refreshBody() {
        if (bodyFragment.isAdded()) {
            bodyFragment.bindData(detailResponse, meetClinicResult, isTeams, actionStatus);
        }
    }

    private void refreshPatientCondition() {
        // The scroll to the top happens only when the body fragment reports its context usable.
        if (bodyFragment.isContextEnable()) {
            bodyFragment.setOtherDocs(detailResponse.cdrOtherdocs,detailResponse.meetClinic.getPatientCondition());
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Keys match the start methods; missing extras default to -1 or false.
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultId = intent.getIntExtra("meetclinicResultIdPassed", -1);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("meetclinicResult");
        passFromEaseUI = intent.getBooleanExtra("passFromEaseUI", false);
        isTeams = intent.getBooleanExtra("isTeams", false);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        // Exact class comparison, so a subclass of ViewEmrDocListFragment or any other instance
        // gets null.
        if (ViewEmrDocListFragment.class == instance.getClass())
        {
            ViewEmrDocListFragment.ViewEmrDocListParam param = new ViewEmrDocListFragment.ViewEmrDocListParam();
            param.setLayoutId(R.layout.ngr_consult_fragment_transfer_doc_list_gray);
            // Returned param sets the gray list layout and a three-line limit.
            param.setMaxLines(3);
            return param;
        } else
            return null;
    }

    /**
     * Called on create, after a successful invite and on each InformRefreshEvent; each call
     * replaces detailResponse.
     */
    protected void loadDetail() {
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = meetClinicId;
        request.doctorId = doctor.getDoctorId();

        // actionid is only sent when a result id was passed in.
        if (meetClinicResultId != -1) {
            request.actionid = meetClinicResultId;
        }

        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                // The cast assumes the success payload is a MeetClinicDetailResponse.
                detailResponse = (MeetClinicDetailResponse) response;
                applyDetailState();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int failCode, String errorMessage) {
                LoadingDialog.dismiss();
                // 609 shows a deleted-consultation alert that closes the screen, unless it is
                // already finishing; other codes show a medium-length toast and keep the screen.
                if (failCode == 609) {
                    if (isFinishing()) {
                        return;
                    }
                    ConfirmDialog.showAlert(ConsultationDetailActivity.this,
                            getStringBase(R.string.ngr_consult_consultation_bedeleted), new DialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                } else {
                    ToastHelper.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumTimeout);
                }
            }
        });
    }
}
