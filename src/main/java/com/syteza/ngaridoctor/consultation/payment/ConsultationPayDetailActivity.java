/*
 * Shows the payment detail page of a consultation request, built from four fragments declared in
 * the layout: topbar, head, body and foot. On every onResume and every InformRefreshEvent,
 * loadDetail fetches the detail for meetClinicId and the logged-in doctor. Its onNext stores the
 * result in payDetailResponse, and bindData pushes that into each fragment. Doctors published
 * through ModuleDispatcher go to inviteDoctor, which checks them against payDetailResponse, so a
 * detail load must finish before any invite. resloveIntent reads the extras that start and
 * startWithFlags write.
 */
package com.syteza.ngaridoctor.consultation.payment;

import com.syteza.ngaridoctor.consult.R;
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
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.ViewEmrDocListFragment;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.AddTargetDoctorRequest;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

/**
 * 申请支付详情
 */
@Route(path = "/consult/pay_detail")
public class ConsultationPayDetailActivity extends SysFragmentActivity {

    /**
     * Latest response from loadDetail; null until the first onNext, yet bindData and inviteDoctor
     * both dereference it.
     */
    private MeetClinicPayDetailResponse payDetailResponse;

    private ConsultationPayTopbarFragment topbarFragment;
    private ConsultationPayHeadFragment headFragment;
    private ConsultationPayBodyFragment bodyFragment;
    private ConsultationPayFootFragment footFragment;
    /**
     * Comes from the intent extra; when absent, bindData builds one from the first response and
     * keeps it across later reloads.
     */
    protected MeetClinicResult meetClinicResult;
    private ScrollView scrollView;
    private Doctor doctor;

    /**
     * Read from the "isTeams" extra, which neither start method puts, so it is false unless
     * another caller sets it.
     */
    private boolean isTeams;
    private boolean passFromEaseUI;
    /**
     * Never changed in this class; it is only forwarded to the fragments.
     */
    private int pageMode = 0;

    /**
     * Both ids default to -1 when the extra is missing.
     */
    private int meetClinicId;
    private int meetClinicResultIdPassed;

    /**
     * Classifies a raw JSON reply by substring search: "code":200 marks meetClinicResult as
     * executed by the current doctor and posts InformRefreshEvent, which this activity itself
     * handles by reloading; "code":609 shows the server's message in a dialog that closes the
     * page; anything else shows a toast.
     */
    private ResponseHandler.SuccessListener responseListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {

            // This is a plain text match on the unparsed body, not a read of a parsed field.
            if (result.result.indexOf("\"code\":200") != -1) {
                meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                meetClinicResult.setExeDoctor(doctor.getDoctorId());
                meetClinicResult.setExeOrgan(doctor.getOrgan());
                // Setting the status to 1 changes only the local record; the refresh event
                // triggers a reload.
                meetClinicResult.setExeStatus(1);
                EventBus.getDefault().post(new InformRefreshEvent());
            } else if (result.result.indexOf("\"code\":609") != -1) {

                BaseResponseMsg baseResponse = null;
                try {
                    baseResponse = Config.jsonMapper.readValue(result.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If parsing failed, baseResponse stays null and the user sees neither a dialog
                // nor a toast.
                if (baseResponse != null) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ConsultationPayDetailActivity.this);
                    builder.setMessage(baseResponse.getMsg());
                    // The dialog cannot be cancelled, so OK, which finishes the page, is the only
                    // way out.
                    builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                }
            } else {
                ToastHelper.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortTimeout);
            }
        }
    };

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(getText(R.string.ngr_consult_consultation_huizhenkaishishibai), Config.shortTimeout);
        }
    };

    /**
     * 跳转支付详情页面
     */
    public static void start(Context context, int meetclinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI) {
        Intent intent = new Intent(context, ConsultationPayDetailActivity.class);
        intent.putExtra("meetclinicId", meetclinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        context.startActivity(intent);
    }

    public static void startWithFlags(Context context, int meetclinicId, MeetClinicResult meetClinicResult, boolean passFromEaseUI, int flag) {
        Intent intent = new Intent(context, ConsultationPayDetailActivity.class);
        intent.putExtra("meetclinicId", meetclinicId);
        intent.putExtra("meetclinicResult", meetClinicResult);
        intent.putExtra("passFromEaseUI", passFromEaseUI);
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(flag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_pay_detail, -1, -1);
        // When the session refuses this activity, the fragments, doctor, EventBus registration and
        // doctor subscription are all left unset.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // The fragments are declared in the layout, so they are found by id rather than added by a
        // transaction.
        topbarFragment = (ConsultationPayTopbarFragment)mFragmentManager.findFragmentById(R.id.mtopbar_fragment);
        headFragment = (ConsultationPayHeadFragment)mFragmentManager.findFragmentById(R.id.header_fragment);
        bodyFragment = (ConsultationPayBodyFragment)mFragmentManager.findFragmentById(R.id.body_fragment);
        footFragment = (ConsultationPayFootFragment)mFragmentManager.findFragmentById(R.id.foot_fragment);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        // This logged-in doctor's id goes with every detail fetch and fills the exe fields of
        // meetClinicResult.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // Registration enables both onEventMainThread handlers; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The subscription lasts until DESTROY, and each Doctor published for DoctorListener
        // becomes an invite attempt.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // 初始化页面
        loadDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session is re-initialised only when the page is really closing, not on an ordinary
        // pause.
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
     * EventBus picks these handlers by parameter type and runs them on the main thread.
     */
    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }


    public void onEventMainThread(InformRefreshEvent event) {
        loadDetail();
    }


    /**
     * Checks run in order: null, invitee is the patient, invitee is the logged-in doctor, invitee
     * already invited, invitee is a meet-center doctor. Each rejection shows a toast and returns
     * before any request is sent.
     */
    public void inviteDoctor(final Doctor doctor) {
        if (doctor == null) {
            return;
        }
        // 被邀请医生与患者是同一人
        if (payDetailResponse.patient != null && payDetailResponse.patient.getIdcard().equals(doctor.getIdNumber())) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_butongrenshenqing, Config.shortTimeout);
            return;
        }
        if (AppSession.doctor != null && AppSession.doctor.getDoctorId().equals(doctor.getDoctorId())) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_butongyishengshenqing, Config.shortTimeout);
            return;
        }
        // 邀请已经邀请过的人
        int len = payDetailResponse.inDoctors.size();
        boolean isInvite = false;
        // An empty invitee id number skips the loop, so the duplicate check passes. For example,
        // idNumber "" leaves isInvite false even if that doctor is already listed.
        if (!StringUtils.isEmpty(doctor.getIdNumber())) {
            for (int i = 0; i < len; i++) {
                if (doctor.getIdNumber().equals(payDetailResponse.inDoctors.get(i).doc.getIdNumber())) {
                    isInvite = true;
                    break;
                }
            }
        }
        if (isInvite) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_yijingyaoqingtishi, Config.shortTimeout);
            return;
        }
        // 邀请专家中心医生
        if (doctor != null && doctor.meetCenter != null && doctor.meetCenter) {
            ToastHelper.show(getActivity(), R.string.ngr_consult_consultation_cannot_invite_meetceter, Config.shortTimeout);
            return;
        }
        AddTargetDoctorRequest request = new AddTargetDoctorRequest();
        // The consultation id comes from the loaded response, not from the intent's meetClinicId.
        request.meetclinicId = payDetailResponse.meetClinic.getMeetClinicId();
        request.doctorId = doctor.doctorId;
        request.organId = doctor.getOrgan();
        request.dptId = doctor.getDepartment();
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String isOK) {
                LoadingDialog.dismiss();
                // Only the exact string "true" counts as success; null, empty or any other reply
                // shows the failure toast.
                if (!TextUtils.isEmpty(isOK) && "true".equals(isOK)) {
                    clearThisTopActivity();
                    // Reloading makes the new invitee appear in the fragments.
                    loadDetail();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_add_target_doctor_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // The loading dialog is dismissed on both the success path and the failure path.
                LoadingDialog.dismiss();
                ToastHelper.showShort(msg);
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        meetClinicId = intent.getIntExtra("meetclinicId", -1);
        meetClinicResultIdPassed = intent.getIntExtra("meetclinicResultIdPassed", -1);
        meetClinicResult = (MeetClinicResult)intent.getSerializableExtra("meetclinicResult");
        passFromEaseUI = intent.getBooleanExtra("passFromEaseUI", false);
        isTeams = intent.getBooleanExtra("isTeams", false);
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Only a tag whose exact class is ViewEmrDocListFragment gets a parameter object, with the
     * gray list layout and at most 3 lines; subclasses and other tags get null.
     */
    @Override
    public Object getInstanceParam(Object tag) {
        if (tag.getClass() == ViewEmrDocListFragment.class) {
            ViewEmrDocListFragment.ViewEmrDocListParam param = new ViewEmrDocListFragment.ViewEmrDocListParam();
            param.setLayoutId(R.layout.ngr_consult_fragment_transfer_doc_list_gray);
            param.setMaxLines(3);
            return param;
        } else {
            return null;
        }
    }

    /**
     * When no MeetClinicResult was passed in, one is built once from the response and assigned to
     * the current doctor. The fragments are then refreshed in a fixed order: topbar, head, body,
     * body extras, foot.
     */
    private void bindData() {
        int requestDoctor = payDetailResponse.meetClinic.getRequestDoctor();
        int curDocId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();

        // Later reloads keep the existing object, so its exe status is not re-copied from newer
        // responses.
        if (meetClinicResult == null) {
            meetClinicResult = new MeetClinicResult(Integer.valueOf(payDetailResponse.resultId));
            meetClinicResult.setMeetClinicId(meetClinicId);
            meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
            meetClinicResult.setExeDoctor(doctor.getDoctorId());
            meetClinicResult.setExeOrgan(doctor.getOrgan());
            meetClinicResult.setExeStatus(payDetailResponse.status);
        }

        refreshTopbar();
        refreshHead();
        refreshBody();
        refreshBodyExtras();
        refreshFoot();
    }


    /**
     * The isAdded guards skip fragments that are not attached, so their views are not touched.
     */
    private void refreshTopbar() {
        if (topbarFragment.isAdded()) {
            topbarFragment.bindData(payDetailResponse, pageMode, passFromEaseUI, meetClinicResult);
        }
    }


    private void refreshHead() {
        if (headFragment.isAdded()) {
            headFragment.setData(payDetailResponse, pageMode);
        }
    }


    private void refreshFoot() {
        if (footFragment.isAdded()) {
            footFragment.bindData(payDetailResponse, pageMode, meetClinicResult);
        }
    }


    private void refreshBody() {
        if (bodyFragment.isAdded()) {
            bodyFragment.setData(payDetailResponse, meetClinicResult, isTeams, pageMode);
        }
    }


    /**
     * This step is gated by isContextEnable rather than isAdded. It resets the scroll to the top
     * after the images load.
     */
    private void refreshBodyExtras() {
        if (bodyFragment.isContextEnable()) {
            bodyFragment.setEmrImages(payDetailResponse.cdrOtherdocs, payDetailResponse.meetClinic.getPatientCondition());
            scrollView.smoothScrollTo(0, 0);
        }
    }


    /**
     * Callbacks are bound to the DESTROY event, so a reply that arrives after the page is
     * destroyed is not delivered.
     */
    protected void loadDetail() {
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class).fetchPayDetail(meetClinicId, doctor.getDoctorId(), 0).compose(RxSchedulers
                .bindToLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<MeetClinicPayDetailResponse>() {

            @Override
            public void onNext(@NonNull MeetClinicPayDetailResponse response) {
                LoadingDialog.dismiss();
                payDetailResponse = response;
                bindData();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Only ResponeThrowable errors give feedback. Code 609 opens a confirm dialog that
                // finishes the page, but not if the page is already finishing. Other codes show a
                // toast, and any other error type just closes the loading dialog.
                LoadingDialog.dismiss();
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    if (((ExceptionHandle.ResponeThrowable)e).code == 609) {
                        if (isFinishing()) {
                            return;
                        }
                        ConfirmDialog.show(ConsultationPayDetailActivity.this, getStringBase(R.string.ngr_consult_consultation_bedeleted), new DialogClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });

                    } else {
                        ToastHelper.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumTimeout);
                    }
                }

            }

        });
    }
}
