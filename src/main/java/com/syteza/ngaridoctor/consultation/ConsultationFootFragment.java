/*
 * Shows the action footer of a consultation detail screen and runs the action behind each of its
 * buttons. The host calls bindDetail with the loaded detail, a stage number and the current
 * result, and showButtonsForStage then hides every footer view and reveals only the one that fits
 * that stage and the detail's flags. onClick sends each tapped id either to another screen or to a
 * server request. Replies show toasts, finish the host activity, or post InformRefreshEvent so
 * listeners reload. The views must be looked up in onCreateView before bindDetail runs, and every
 * click handler reads the fields that bindDetail stored.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicStarter;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.CompleteMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.request.ReceiveMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;

/**
 * findViewById, setClickableItems and mActivity are not declared here, so they come from
 * SysFragment; clicks on the registered ids arrive in the onClick override below.
 */
public class ConsultationFootFragment extends SysFragment {
    private View rootView;
    /**
     * Each of these buttons and layouts is matched to a layout id in onCreateView; for any stage,
     * showButtonsForStage reveals at most one of them.
     */
    private Button receiveCompleteButton, groupUndersolveButton, applyNotsolveButton, applyCompleteButton;
    private LinearLayout applyRejectLayout;
    private Button applyCancelButton, applyUndersolveButton, applyUndersolveLeft;
    private LinearLayout applyUndersolveLayout2;
    private LinearLayout receiveUndersolveLayout;
    private Button receiveUndersolveLeft, receiveUndersolveRight;
    private LinearLayout groupUnsolveLayout;
    private Button groupUnsolveLeft, groupUnsolveRight;

    /**
     * These three views serve stage 1 only: the invited pair, the reply button and the center
     * receive pair are chosen there by requestMode, meetStatus and meetCenterStatus.
     */
    private Button receiveBeInvitedReplyButton;
    private Button completeConsultationCenterButton;
    private LinearLayout receiveConsultationCenterLayout;


    private LinearLayout receiveBeinvitedCenterLayout;

    /**
     * Set only by bindDetail; every onClick branch reads it, so clicks depend on bindDetail having
     * run first.
     */
    private MeetClinicDetailResponse meetClinicDetail;
    /**
     * Chooses which footer showButtonsForStage reveals; values other than 1, 2 and 5 to 11 leave
     * everything hidden.
     */
    private int stage;
    /**
     * This doctor's result record for the consultation; its id goes into the reject, accept and
     * join requests and it is passed whole to the reply and chat screens.
     */
    private MeetClinicResult meetClinicResult;
    /**
     * Logged-in doctor, read once in onCreateView; its id and organ fill the join request and are
     * written into the host's result after a successful join.
     */
    private Doctor doctor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the session is not enabled, the root view is returned before any view lookup,
        // doctor capture or click registration takes place.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }

        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        // Several ids named *_layout are cast to Button here, so those views must be Buttons in
        // the layout or the cast throws ClassCastException.
        receiveCompleteButton = (Button) findViewById(R.id.receive_complete_layout);

        groupUndersolveButton = (Button) findViewById(R.id.group_undersolve_layout);

        applyNotsolveButton = (Button) findViewById(R.id.apply_notsolve_layout);

        applyCompleteButton = (Button) findViewById(R.id.apply_complete_layout);

        applyRejectLayout = (LinearLayout) findViewById(R.id.apply_reject_layout);

        applyCancelButton = (Button) findViewById(R.id.apply_cancel_layout);

        applyUndersolveButton = (Button) findViewById(R.id.apply_undersolve_layout);

        applyUndersolveLeft = (Button) findViewById(R.id.apply_undersolve_left);

        applyUndersolveLayout2 = (LinearLayout) findViewById(R.id.apply_undersolve_layout2);

        receiveUndersolveLayout = (LinearLayout) findViewById(R.id.receive_undersolve_layout);

        receiveUndersolveLeft = (Button) findViewById(R.id.receive_undersolve_left);

        receiveUndersolveRight = (Button) findViewById(R.id.receive_undersolve_right);

        groupUnsolveLayout = (LinearLayout) findViewById(R.id.group_unsolve_layout);
        groupUnsolveLeft = (Button) findViewById(R.id.group_unsolve_left);
        groupUnsolveRight = (Button) findViewById(R.id.group_unsolve_right);

        completeConsultationCenterButton = (Button) findViewById(R.id.complete_consultation_center_layout);
        receiveConsultationCenterLayout = (LinearLayout) findViewById(R.id.receive_consultation_center_undersolve_layout);

        receiveBeinvitedCenterLayout = (LinearLayout) findViewById(R.id.receive_beinvited_center_undersolve_layout);
        receiveBeInvitedReplyButton = (Button) findViewById(R.id.receive_be_invited_reply_layout);

        // Registers these ids so that taps reach onClick. The reject pair, apply_undersolve_right
        // and the inner left/right buttons of the center layouts are wired by id only and are
        // never shown or hidden directly in this class.
        setClickableItems(new int[]{R.id.receive_be_invited_reply_layout,
                R.id.receive_complete_layout,
                R.id.group_undersolve_layout,
                R.id.apply_notsolve_layout,
                R.id.apply_complete_layout,
                R.id.apply_reject_left,
                R.id.apply_reject_right,
                R.id.apply_cancel_layout,
                R.id.apply_undersolve_layout,
                R.id.receive_undersolve_left,
                R.id.receive_undersolve_right,
                R.id.group_unsolve_left,
                R.id.group_unsolve_right,
                R.id.apply_undersolve_left,
                R.id.apply_undersolve_right,
                R.id.complete_consultation_center_layout,
                R.id.receive_consultation_center_undersolve_left,
                R.id.receive_consultation_center_undersolve_right,
                R.id.receive_beinvited_center_undersolve_left,
                R.id.receive_beinvited_center_undersolve_right
        });
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_foot;
    }

    /**
     * Entry point for the host: it stores the three values and redraws the footer. Calling it
     * again with new data replaces the previous buttons, and it must run after onCreateView has
     * looked up the views.
     */
    public void bindDetail(MeetClinicDetailResponse detail, int stage, MeetClinicResult meetClinicResult) {
        this.meetClinicDetail = detail;
        this.stage = stage;
        this.meetClinicResult = meetClinicResult;
        showButtonsForStage();
    }

    private void showButtonsForStage() {
        // Starting from all hidden means a rebind never leaves a button from the previous stage
        // visible.
        hideAllButtons();
        switch (stage) {
            case 1:
                //未处理
                if (meetClinicDetail.meetCenter) {
                    // Status values other than 0 and 1 match no case, so a center consultation in
                    // any other status shows no footer.
                    switch (meetClinicDetail.meetCenterStatus) {
                        case 0:

                            receiveConsultationCenterLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            completeConsultationCenterButton.setVisibility(View.VISIBLE);
                            // The complete button is visible in both cases, but it is clickable
                            // and blue only when meetCenterEnd is true; when false it stays
                            // unclickable in the primary text colour.
                            if (meetClinicDetail.meetCenterEnd) {
                                completeConsultationCenterButton.setClickable(true);
                                completeConsultationCenterButton.setTextColor(getResources().getColor(R.color
                                        .textColorBlue));
                            } else {
                                completeConsultationCenterButton.setClickable(false);
                                completeConsultationCenterButton.setTextColor(getResources().getColor(R.color
                                        .ngr_textColorPrimary));
                            }
                            break;
                    }
                } else {
                    //邀请多人
                    if (meetClinicDetail.meetClinic.requestMode == 2 && meetClinicDetail.meetStatus != null && meetClinicDetail
                            .meetStatus == 0) {

                        receiveBeinvitedCenterLayout.setVisibility(View.VISIBLE);

                    } else if (meetClinicDetail.meetClinic.requestMode == 2 && meetClinicDetail.meetStatus != null && meetClinicDetail
                            .meetStatus == 1) {

                        receiveBeInvitedReplyButton.setVisibility(View.VISIBLE);

                    } else {
                        receiveUndersolveLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 2:
                //未处理完成
                receiveCompleteButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                groupUnsolveLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                //邀请他人未处理
                groupUndersolveButton.setVisibility(View.VISIBLE);
                break;
            case 7:
                //申请未处理
                applyNotsolveButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                //申请完成

                if (meetClinicDetail.count > 0) {
                    applyUndersolveLayout2.setVisibility(View.VISIBLE);

                } else {
                    applyUndersolveButton.setVisibility(View.VISIBLE);
                }


                break;

            case 9:
                //确认会诊完成
                applyCompleteButton.setVisibility(View.VISIBLE);
                break;
            case 10:
                //申请中
                applyCancelButton.setVisibility(View.VISIBLE);
                break;
            case 11:
                //申请打回
                applyRejectLayout.setVisibility(View.VISIBLE);
                break;
            // Unknown stages, including 3 and 4, keep everything hidden by the earlier
            // hideAllButtons call.
            default:
                break;
        }
    }


    /**
     * This must list every view that showButtonsForStage can reveal, or a view would stay visible
     * across rebinds. The fourteen calls here match the fourteen views shown there.
     */
    private void hideAllButtons() {
        receiveCompleteButton.setVisibility(View.GONE);
        groupUndersolveButton.setVisibility(View.GONE);
        applyNotsolveButton.setVisibility(View.GONE);
        applyCompleteButton.setVisibility(View.GONE);
        applyRejectLayout.setVisibility(View.GONE);
        applyCancelButton.setVisibility(View.GONE);
        applyUndersolveButton.setVisibility(View.GONE);
        applyUndersolveLayout2.setVisibility(View.GONE);
        receiveUndersolveLayout.setVisibility(View.GONE);
        groupUnsolveLayout.setVisibility(View.GONE);
        receiveConsultationCenterLayout.setVisibility(View.GONE);
        completeConsultationCenterButton.setVisibility(View.GONE);
        receiveBeInvitedReplyButton.setVisibility(View.GONE);

        receiveBeinvitedCenterLayout.setVisibility(View.GONE);
    }

    /**
     * 接收申请并指定科室
     */
    private void receiveConsultation() {
        // Only the result id is sent. Success is recognised solely by the reply body being the
        // literal string true; an empty body, false or any other text shows the receive-failed
        // toast.
        ReceiveMeetClinicForMeetCenterRequest request = new ReceiveMeetClinicForMeetCenterRequest();
        request.resultId = meetClinicDetail.resultId;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String respose) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(respose) && "true".equals(respose)) {

                    // Listeners are told to reload first. Then the department picker opens, seeded
                    // with the organ of the first entry in inDoctors, and the 2 and the search
                    // source are passed through unchanged.
                    EventBus.getDefault().post(new InformRefreshEvent());

                    ConsultSelectDepartmentActivity.start(getActivity(), meetClinicDetail.inDoctors.get(0).doc.getOrgan(), 2,
                            ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT, false, getString(R.string
                                    .ngr_consult_consultation_select_docter));

                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_receive_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
                // The loading dialog is dismissed on both the result and the failure path, so it
                // does not outlast the request.
                LoadingDialog.dismiss();
                ToastHelper.showShort(getString(R.string.ngr_consult_consulation_receive_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id through one if/else chain, and ids not matched here are ignored.
        int id = v.getId();
        if (id == R.id.receive_complete_layout) {//未处理完成
            // The advice screen is opened from four branches that differ only in their flags:
            // receive_complete passes false,false,…,false; apply_complete false,true,…,false;
            // apply_reject_right false,true,…,true; apply_undersolve_right true,true,…,false.
            ConsultationAdviceActivity.start(getActivity(), meetClinicDetail.patient, false, false, meetClinicDetail.meetClinic
                    .getMeetClinicId(), meetClinicDetail.meetClinicResultIds, false);
        } else if (id == R.id.group_undersolve_layout) {//邀请他人未处理
            replyConsultation();
        } else if (id == R.id.apply_notsolve_layout) {//申请未处理
            checkDetailThenEnd();
        } else if (id == R.id.apply_complete_layout) {
            ConsultationAdviceActivity.start(getActivity(), meetClinicDetail.patient, false, true, meetClinicDetail.meetClinic
                    .getMeetClinicId(), meetClinicDetail.meetClinicResultIds, false);
        } else if (id == R.id.apply_reject_left) {
            // Reopens the request screen for the same consultation and request mode with null in
            // the third slot. It then finishes the host, removing the detail screen from the back
            // stack; apply_cancel does the same.
            ConsultationRequestActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), null,
                    meetClinicDetail.meetClinic.requestMode);
            mActivity.finish();
        } else if (id == R.id.apply_reject_right) {
            ConsultationAdviceActivity.start(getActivity(), meetClinicDetail.patient, false, true, meetClinicDetail
                    .meetClinic.getMeetClinicId(), meetClinicDetail.meetClinicResultIds, true);
        } else if (id == R.id.apply_cancel_layout) {
            ConsultationRequestActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), null,
                    meetClinicDetail.meetClinic.requestMode);
            mActivity.finish();
        } else if (id == R.id.apply_undersolve_right) {
            ConsultationAdviceActivity.start(getActivity(), meetClinicDetail.patient, true, true, meetClinicDetail.meetClinic
                    .getMeetClinicId(), meetClinicDetail.meetClinicResultIds, false);
        } else if (id == R.id.apply_undersolve_layout || id == R.id.apply_undersolve_left) {
            ConsultationEndActivity.start(getActivity(), false, meetClinicDetail.patient, meetClinicDetail.meetClinic
                    .getMeetClinicId(), meetClinicDetail.meetClinicResultIds);
        } else if (id == R.id.receive_undersolve_left) {
            // The reject screen gets the consultation id, this doctor's result id and the chat
            // session id; the same call is repeated for both center reject buttons further down.
            ConsultationRejectActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicResult
                    .getMeetClinicResultId(), meetClinicDetail.meetClinic.getSessionID());
        } else if (id == R.id.receive_undersolve_right) {
            replyConsultation();

        } else if (id == R.id.group_unsolve_left) { //忽略
            // Ignore sends the static AppSession.doctorId, the result id and bussType 2, and shows
            // no loading dialog. A body of exactly true finishes the host; any other body or a
            // transport failure only shows the ignore-failed toast.
            IgnoreTask request = new IgnoreTask();
            request.doctorId = AppSession.doctorId;
            request.bussId = meetClinicDetail.resultId;
            request.bussType = 2;//会诊
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String respose) {
                    if (!TextUtils.isEmpty(respose) && "true".equals(respose)) {
                        mActivity.finish();
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_consult_inquire_ignore_failed));
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String error) {
                    ToastHelper.showShort(getString(R.string.ngr_consult_inquire_ignore_failed));
                }
            });
        } else if (id == R.id.group_unsolve_right) {//接受

            // A fresh result is built rather than editing the field. Only the result id is copied
            // from this.meetClinicResult; the consultation id and the logged-in doctor's
            // department, id and organ are then set. The local name shadows the field inside this
            // branch.
            MeetClinicResult meetClinicResult = new MeetClinicResult();
            meetClinicResult.setMeetClinicResultId(this.meetClinicResult.getMeetClinicResultId());
            meetClinicResult.setMeetClinicId(meetClinicDetail.meetClinic.getMeetClinicId());
            // The department is read fresh from the session here, while the doctor id and organ
            // come from the doctor cached in onCreateView.
            meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment()
                    .getDepartment());
            meetClinicResult.setExeDoctor(doctor.getDoctorId());
            meetClinicResult.setExeOrgan(doctor.getOrgan());

            // The starter sends the join request; a reply is handled by joinCallback and a
            // transport failure by failCallback.
            MeetClinicStarter starter = new MeetClinicStarter(mActivity, meetClinicResult);
            starter.setSuccessListener(joinCallback);
            starter.setFailureListener(failCallback);
            starter.sendRequest();

        } else if (id == R.id.complete_consultation_center_layout) {
            completeMeetClinic();
        } else if (id == R.id.receive_consultation_center_undersolve_left) {
            ConsultationRejectActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicResult
                    .getMeetClinicResultId(), meetClinicDetail.meetClinic.getSessionID());
        } else if (id == R.id.receive_consultation_center_undersolve_right) {
            receiveConsultation();
        } else if (id == R.id.receive_beinvited_center_undersolve_right) {
            // Accepts through the Rx API, with the subscription bound to the fragment lifecycle
            // until DESTROY. onNext ignores the body, and navigation to chat plus the refresh post
            // happen in onComplete; onError only dismisses the loading dialog.
            LoadingDialog.show(getActivity());
            ApiClient.getInstance().create(MeetClinicApi.class)
                    .acceptMeetClinic(meetClinicResult.getMeetClinicResultId())
                    .compose(RxSchedulers.applySchedulers(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)))
                    .subscribe(new RxObserver<String>() {
                        @Override
                        public void onNext(String o) {

                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.dismiss();
                            // Chat opens with the session id, the consultation id and the bound
                            // result object as it is.
                            ChatActivity.start(getActivity(), meetClinicDetail.meetClinic.getSessionID()
                                    , meetClinicDetail.meetClinic.getMeetClinicId()
                                    , meetClinicResult);
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }
                    });
        } else if (id == R.id.receive_beinvited_center_undersolve_left) {
            ConsultationRejectActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicResult
                    .getMeetClinicResultId(), meetClinicDetail.meetClinic.getSessionID());
        } else if (id == R.id.receive_be_invited_reply_layout) {
            replyConsultation();
        }
    }

    /**
     * Sends the consultation id and the result id. A reply body of true only posts a refresh,
     * because the footer is not redrawn here; a transport failure shows the server's error text
     * instead of a fixed string.
     */
    private void completeMeetClinic() {
        CompleteMeetClinicForMeetCenterRequest request = new CompleteMeetClinicForMeetCenterRequest();
        request.meetclinicId = meetClinicDetail.meetClinic.getMeetClinicId();
        request.resultId = meetClinicDetail.resultId;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String respose) {
                LoadingDialog.dismiss();
                if (!TextUtils.isEmpty(respose) && "true".equals(respose)) {
                    EventBus.getDefault().post(new InformRefreshEvent());
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_complete_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
                LoadingDialog.dismiss();
                ToastHelper.showShort(error);
            }
        });
    }

    /**
     * Fetches the current detail before ending, so the end screen opens only while the server
     * still reports status 0; any other status shows a fixed toast instead.
     */
    private void checkDetailThenEnd() {
        LoadingDialog.show(getActivity());
        GetMeetclinicDetailRequest params = new GetMeetclinicDetailRequest();
        params.clinicId = meetClinicDetail.meetClinic.getMeetClinicId();
        params.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor()
                .getDoctorId();
        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(params, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                // The response is cast to MeetClinicDetailResponse, so this request's success
                // callback must deliver that type. The end screen itself receives the patient and
                // result ids already bound, not values from the fresh response.
                if (((MeetClinicDetailResponse) serializable).status == 0) {
                    ConsultationEndActivity.start(getActivity(), true, meetClinicDetail.patient, meetClinicDetail
                            .meetClinic.getMeetClinicId(), meetClinicDetail.meetClinicResultIds);
                } else {
                    ToastHelper.showText("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
                LoadingDialog.dismiss();
                ToastHelper.showText(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumTimeout);
            }
        });
    }

    /**
     * The raw reply text is searched for a code substring instead of being parsed: one containing
     * "code":200 counts as joined, one containing "code":609 carries a server message to show, and
     * anything else counts as failure.
     */
    private ResponseHandler.SuccessListener joinCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {

            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                ToastHelper.showText(getText(R.string.ngr_consult_consultation_success_to_join), Config.shortTimeout);
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser()
                        .getBody().getProperties().getEmployment().getDepartment());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeDoctor(doctor.getDoctorId());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeOrgan(doctor.getOrgan());
                ((ConsultationDetailActivity) mActivity).meetClinicResult.setExeStatus(1);
                ((ConsultationDetailActivity) mActivity).loadDetail();
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                // For 609 the whole body is parsed only to read msg. Any parse exception is
                // printed and leaves msg null, in which case no dialog appears.
                BaseResponseMsg msg = null;
                try {
                    msg = Config.jsonMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (msg != null) {
                    // The dialog cannot be cancelled, and its only button finishes the host, so
                    // the user has to leave the detail screen after this message.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mActivity);
                    alertDialogBuilder.setMessage(msg.getMsg());
                    alertDialogBuilder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }).create().show();
                }
            } else {
                ToastHelper.showText(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortTimeout);
            }
        }
    };

    private ResponseHandler.SuccessListener closeCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHelper.showText(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortTimeout);
            }
        }

    };

    private ResponseHandler.SuccessListener finishCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHelper.showRes(mActivity, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
            }
        }

    };
    /**
     * Used for the join request: every transport failure shows the generic operation-failed toast,
     * whatever errorNo and msg hold.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorNo, String msg) {
            ToastHelper.showText(getText(R.string.ngr_consult_consultation_operation_failed), Config.shortTimeout);
        }
    };

    /**
     * Reached when hasVideoed reports false. Confirming opens the reply route with the same two
     * extras as the direct path in replyConsultation, and cancelling only closes the dialog; the
     * reply screen is therefore still reachable, but only after confirmation.
     */
    private void showNotYetVideoHint() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessageRes(R.string.ngr_consult_not_yet_video_hint);
        alertDialogBuilder.setPositiveButton(R.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", meetClinicDetail.meetClinic).withSerializable
                        ("mMeetclinicResult", meetClinicResult).navigation();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * 回复会诊单
     */
    private void replyConsultation() {
        // Shared by the group_undersolve, receive_undersolve_right and receive_be_invited_reply
        // buttons. It asks the server whether this consultation has had a video session and routes
        // to the reply screen or to the confirm dialog based on the answer.
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(MeetClinicApi.class)
                .hasVideoed(meetClinicDetail.meetClinic.getMeetClinicId())
                .compose(RxSchedulers.applySchedulers(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        LoadingDialog.dismiss();
                        // The extras mMeetclinic and mMeetclinicResult carry the consultation and
                        // result as Serializable; the same keys are used in showNotYetVideoHint,
                        // so both paths hand the reply route identical data.
                        if (aBoolean) {
                            ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", meetClinicDetail.meetClinic).withSerializable
                                    ("mMeetclinicResult", meetClinicResult).navigation();
                        } else {
                            showNotYetVideoHint();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error dismisses the loading dialog and shows the generic failure
                        // toast, and neither the reply route nor the confirm dialog opens.
                        LoadingDialog.dismiss();
                        ToastHelper.showShort(getString(R.string.ngr_consult_consultation_operation_failed));
                    }
                });
    }

}
