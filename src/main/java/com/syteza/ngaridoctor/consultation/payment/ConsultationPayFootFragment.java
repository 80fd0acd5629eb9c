/*
 * Drives the action bar at the bottom of a paid consultation's detail screen. bindData stores the
 * detail response and result, then updateButtonVisibility hides every row and shows the one that
 * fits the consultation status and whether the logged-in doctor is the requester. onClick sends
 * each registered id to a screen launch, a routed reply screen or a server call. Most write calls
 * show LoadingDialog and, on success, post InformRefreshEvent so listeners reload the detail. The
 * fragment stays registered on EventBus from onCreate to onDestroy, so a payment-success PayEvent
 * can close the pay popup and trigger the same refresh.
 */
package com.syteza.ngaridoctor.consultation.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicStarter;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.ConsultationAdviceActivity;
import com.syteza.ngaridoctor.consultation.ConsultationEndActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRejectActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRequestActivity;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicAcceptRequestBean;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.PayChannelResponse;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.CompleteMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.http.request.ReceiveMeetClinicForMeetCenterRequest;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.publicmodule.pay.PayActivityByQrCode;
import com.syteza.ngaridoctor.publicmodule.pay.PayChannelPopup;
import com.syteza.ngaridoctor.publicmodule.pay.PayEvent;
import com.syteza.ngaridoctor.rx.ExceptionHandle.ResponeThrowable;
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
import eh.entity.dic.PayWay;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 收费会诊详情底栏
 */
public class ConsultationPayFootFragment extends SysFragment {
    private View rootView;
    private Button receiveCompleteButton;
    private Button groupUndersolveButton;
    private Button applyNotsolveButton;
    private Button applyCompleteButton;
    private LinearLayout applyRejectLayout;
    private Button applyCancelButton;
    private Button applyUndersolveButton;
    private Button applyUndersolveLeftButton;
    private LinearLayout applyUndersolveLayout2;
    private LinearLayout receiveUndersolveLayout;
    private Button receiveUndersolveLeftButton;
    private Button receiveUndersolveRightButton;
    private LinearLayout groupUnsolveLayout;
    private Button groupUnsolveLeftButton;
    private Button groupUnsolveRightButton;
    private Button receiveBeInvitedReplyButton;

    private Button completeConsultationCenterButton;
    private LinearLayout receiveConsultationCenterUndersolveLayout;
    private LinearLayout receiveBeinvitedCenterUndersolveLayout;
    private LinearLayout applyPayLayout;
    private Button cancelAndRefundButton;
    private Button endAndRefundButton;
    private LinearLayout refundAuditingLayout;

    /**
     * Stays null until bindData runs; every click branch and request method reads the consultation
     * id, result id, patient and result id list from here.
     */
    private MeetClinicPayDetailResponse payDetailResponse;
    private int sourceType;
    /**
     * Result object handed in by bindData. The reply route, the reject screens and the join
     * request read its result id or pass it on whole.
     */
    private MeetClinicResult meetClinicResult;
    /**
     * Logged-in doctor, captured once in onCreateView. The join request, the status re-check and
     * the refund approval take their doctor id and organ from it.
     */
    private Doctor doctor;
    /**
     * Kept in a field only so that onEventMainThread can dismiss the popup when a payment-success
     * event arrives; it is replaced each time payConsultationFee succeeds.
     */
    private PayChannelPopup payChannelDialog;

    // 会诊操作回调
    private ResponseHandler.SuccessListener operationResultCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is found by a plain substring search for "code":200 in the raw response
            // text, not by parsing. A body written with different spacing, such as "code": 200,
            // takes the failure-toast branch.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
            } else {
                ToastHelper.showResourceInContext(mActivity, R.string.ngr_consult_consultation_operation_failed, Config.toastDuration);
            }
        }
    };
    //加入会诊回调
    private ResponseHandler.SuccessListener joinConsultationCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // On a 200 reply this refreshes listeners, confirms the join and then updates the host
            // activity's state. The casts below require the host to be
            // ConsultationPayDetailActivity; any other host throws ClassCastException.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                ToastHelper.show(getText(R.string.ngr_consult_consultation_success_to_join), Config.toastDuration);
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeDoctor(doctor.getDoctorId());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeOrgan(doctor.getOrgan());
                ((ConsultationPayDetailActivity) mActivity).meetClinicResult.setExeStatus(1);
                ((ConsultationPayDetailActivity) mActivity).loadDetail();
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                BaseResponseMsg baseResponseMsg = null;
                try {
                    baseResponseMsg = Config.objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (baseResponseMsg != null) {
                    // The dialog cannot be cancelled, so its single OK button is the only way out,
                    // and that button closes the host activity.
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(mActivity);
                    builder.setMessage(baseResponseMsg.getMsg());
                    builder.setCancelable(false).setPositiveButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    }).create().show();

                }
            } else {
                // Codes other than 200 and 609 get the generic operation-failed toast.
                ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.toastDuration);
            }
        }
    };
    // 加入会诊失败回调
    private ResponseHandler.FailureListener joinConsultationFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            // Transport failures ignore errorCode and msg and always show the same generic toast.
            ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.toastDuration);
        }
    };
    // 操作成功后刷新并关闭页面
    private ResponseHandler.SuccessListener finishCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Same substring test as the other success listeners. On 200 it refreshes listeners
            // and then closes the host activity; otherwise the activity stays open and a toast is
            // shown.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                mActivity.finish();
            } else {
                ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.toastDuration);
            }
        }
    };
    // 操作失败回调
    private ResponseHandler.FailureListener finishFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.showResourceInContext(getActivity(), R.string.ngr_consult_consultation_operation_failed, Config.toastDuration);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the session is not enabled, this returns before any view lookup, so every view
        // field stays null. bindData must not be called in that case, because hideAllButtons would
        // dereference those nulls.
        if (!AppSession.getInstance().isEnabled()) {

            return rootView;
        }
        // The logged-in doctor is read once here. Later session changes are not seen by the click
        // handlers that use this field.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        receiveCompleteButton = (Button) findViewById(R.id.receive_complete_layout);
        groupUndersolveButton = (Button) findViewById(R.id.group_undersolve_layout);
        applyNotsolveButton = (Button) findViewById(R.id.apply_notsolve_layout);
        applyCompleteButton = (Button) findViewById(R.id.apply_complete_layout);
        applyRejectLayout = (LinearLayout) findViewById(R.id.apply_reject_layout);
        applyCancelButton = (Button) findViewById(R.id.apply_cancel_layout);
        applyUndersolveButton = (Button) findViewById(R.id.apply_undersolve_layout);
        applyUndersolveLeftButton = (Button) findViewById(R.id.apply_undersolve_left);
        applyUndersolveLayout2 = (LinearLayout) findViewById(R.id.apply_undersolve_layout2);
        receiveUndersolveLayout = (LinearLayout) findViewById(R.id.receive_undersolve_layout);
        receiveUndersolveLeftButton = (Button) findViewById(R.id.receive_undersolve_left);
        receiveUndersolveRightButton = (Button) findViewById(R.id.receive_undersolve_right);
        groupUnsolveLayout = (LinearLayout) findViewById(R.id.group_unsolve_layout);
        groupUnsolveLeftButton = (Button) findViewById(R.id.group_unsolve_left);
        groupUnsolveRightButton = (Button) findViewById(R.id.group_unsolve_right);
        completeConsultationCenterButton = (Button) findViewById(R.id.complete_consultation_center_layout);
        receiveConsultationCenterUndersolveLayout = (LinearLayout) findViewById(R.id.receive_consultation_center_undersolve_layout);
        receiveBeinvitedCenterUndersolveLayout = (LinearLayout) findViewById(R.id.receive_beinvited_center_undersolve_layout);
        receiveBeInvitedReplyButton = (Button) findViewById(R.id.receive_be_invited_reply_layout);
        applyPayLayout = (LinearLayout) findView(R.id.apply_pay_layout);
        cancelAndRefundButton = (Button) findView(R.id.apply_cancel_and_refund_layout);
        endAndRefundButton = (Button) findView(R.id.apply_end_and_refund_layout);
        refundAuditingLayout = (LinearLayout) findView(R.id.receive_refund_auditing_layout);

        // Each id listed here has its own branch in onClick. A new footer button needs both an
        // entry here and a matching branch there to react to taps.
        setClickableItems(
                R.id.receive_be_invited_reply_layout,//（1 状态：被邀请方）填写应诊结果
                R.id.receive_complete_layout,//（2 状态：被邀请方）填写会诊意见
                R.id.group_undersolve_layout,//（群内邀请发起人）填写应诊结果
                R.id.apply_notsolve_layout,//（申请方）取消会诊
                R.id.apply_complete_layout,//（2 状态：申请方）结束会诊
                R.id.apply_reject_left,//（17、18 状态：申请方）重新申请会诊
                R.id.apply_reject_right,//（17、18 状态：申请方）会诊意见
                R.id.apply_cancel_layout,//（7、9、12、13、14、15 状态：申请方）重新申请会诊
                R.id.apply_undersolve_layout, //（申请方）进入会诊结束确认页面
                R.id.receive_undersolve_left,//（被邀请方）忽略
                R.id.receive_undersolve_right,//（被邀请方）填写应诊结果
                R.id.group_unsolve_left,//（群内邀请发起人）忽略
                R.id.group_unsolve_right,//（群内邀请发起人）加入会诊
                R.id.apply_undersolve_left,//（申请方）进入会诊结束确认页面
                R.id.apply_undersolve_right,//（申请方）填写会诊意见
                R.id.complete_consultation_center_layout,//完成会诊
                R.id.receive_consultation_center_undersolve_left,//（被邀请方）忽略
                R.id.receive_consultation_center_undersolve_right,//（被邀请方）接收会诊
                R.id.receive_beinvited_center_undersolve_right,//（0 状态：被邀请方）接收会诊
                R.id.receive_beinvited_center_undersolve_left,//（0 状态：被邀请方）拒绝应诊
                R.id.apply_pay_cancel_left,//（-1 状态：申请方）取消会诊
                R.id.apply_pay_right,//（-1 状态：申请方）支付会诊费用
                R.id.apply_cancel_and_refund_layout,//（0 状态：申请方）取消并退款
                R.id.apply_end_and_refund_layout,//（1 状态：申请方）确认结束并退款
                R.id.receive_refund_auditing_refuse,//（7 状态：被邀请方）退款审核--拒绝
                R.id.receive_refund_auditing_agree//（7 状态：被邀请方）退款审核--同意
        );

        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_pay_detail_foot;
    }

    /**
     * 绑定数据并刷新底栏按钮
     */
    public void bindData(MeetClinicPayDetailResponse payDetailResponse, int sourceType, MeetClinicResult meetClinicResult) {
        // All three values are stored before the footer is redrawn. Calling this again with a
        // newer detail changes both which row is visible and what every later click sends.
        this.payDetailResponse = payDetailResponse;
        this.sourceType = sourceType;
        this.meetClinicResult = meetClinicResult;

        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        // Everything is hidden first so that only one row is visible after a status change. For
        // example, moving from -1 to 0 hides the pay row and leaves only cancel-and-refund.
        hideAllButtons();
        // The requester check compares the consultation's requesting doctor with the logged-in
        // doctor by int value. Example: requestDoctor 1001 and login doctorId 1001 give isApply
        // true. Both values are unboxed, so a null id throws NullPointerException.
        boolean isApply = (payDetailResponse.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue());
        if (isApply) { //申请方
            // Requester mapping: -1 shows the pay row, 0 cancel-and-refund, 1 end-and-refund, 2
            // end consultation, 7, 9 and 12 to 15 re-apply, and 17 or 18 the reject row. Any other
            // status leaves the footer empty.
            switch (payDetailResponse.status) {
                case -1:
                    applyPayLayout.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    cancelAndRefundButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    endAndRefundButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    applyCompleteButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    applyCancelButton.setVisibility(View.VISIBLE);
                    break;
                case 17:
                    applyRejectLayout.setVisibility(View.VISIBLE);
                    break;
                case 18:
                    applyRejectLayout.setVisibility(View.VISIBLE);
                    break;

            }
        } else { //会诊受邀方
            // Invited-side mapping: 0 shows accept or refuse, 1 the reply button, 2 the advice
            // button, and 7 the refund-audit row. Every other status, including -1, leaves the
            // footer empty.
            switch (payDetailResponse.status) {
                case 0:
                    receiveBeinvitedCenterUndersolveLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    receiveBeInvitedReplyButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    receiveCompleteButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    refundAuditingLayout.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    private void hideAllButtons() {
        // Hides each top-level button or row container that updateButtonVisibility can show. A
        // view added to that switch must also be hidden here, or it stays visible after the status
        // moves on.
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
        receiveConsultationCenterUndersolveLayout.setVisibility(View.GONE);
        completeConsultationCenterButton.setVisibility(View.GONE);
        receiveBeInvitedReplyButton.setVisibility(View.GONE);
        receiveBeinvitedCenterUndersolveLayout.setVisibility(View.GONE);
        applyPayLayout.setVisibility(View.GONE);
        cancelAndRefundButton.setVisibility(View.GONE);
        endAndRefundButton.setVisibility(View.GONE);
        refundAuditingLayout.setVisibility(View.GONE);

    }

    private void receiveConsultation() {
        ReceiveMeetClinicForMeetCenterRequest request = new ReceiveMeetClinicForMeetCenterRequest();
        // The receive request carries only the result id from the detail response.
        request.resultId = payDetailResponse.resultId;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String t) {
                LoadingDialog.dismiss();
                // Only a body exactly equal to "true" counts as success. Bodies such as "TRUE", "
                // true" or an empty body take the failure toast.
                if (!TextUtils.isEmpty(t) && ("true").equals(t)) {
                    EventBus.getDefault().post(new InformRefreshEvent());
                    // After a successful receive, the department picker opens for the organ of the
                    // first entry in inDoctors. An empty inDoctors list throws here, after the
                    // refresh event has already been posted.
                    ConsultSelectDepartmentActivity.start(getActivity(), payDetailResponse.inDoctors.get(0).doc.getOrgan(), 2, ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT, false, getString(R.string.ngr_consult_consultation_select_docter));
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_receive_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Both the result path and the failure path dismiss the loading dialog before
                // showing anything.
                LoadingDialog.dismiss();
                ToastHelper.showShort(getString(R.string.ngr_consult_consulation_receive_failed));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Branches by view id. Branches that only open screens need no server reply; the
        // refund-request branches pass 0 for cancel-and-refund and 1 for end-and-refund to the
        // same activity.
        int i = v.getId();
        // The advice screen is opened with the patient, consultation id and result id list from
        // the detail response. The boolean flags are what tell this branch apart from the
        // requester's end and reject-advice branches.
        if (i == R.id.receive_complete_layout) {//（2 状态：被邀请方）
            //填写会诊意见
            ConsultationAdviceActivity.start(getActivity(), payDetailResponse.patient, false, false, payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.meetClinicResultIds, false);
        } else if (i == R.id.group_undersolve_layout) {//群内邀请发起人
            // Routed by path string with the whole meetClinic and result objects. The
            // reply-to-invitation path uses the same route but sends the int result id under
            // meetclinicResultId instead.
            ARouter.getInstance().build("/consult/consultationReply")
                    .withSerializable("mMeetclinic", payDetailResponse.meetClinic).withSerializable("mMeetclinicResult", meetClinicResult).withInt("paymentType", 1)
                    .navigation();
        } else if (i == R.id.apply_notsolve_layout) {//申请方
            //取消会诊
            checkMeetClinicStatus();

        } else if (i == R.id.apply_complete_layout) {//（2 状态：申请方）
            //结束会诊
            ConsultationAdviceActivity.start(getActivity(), payDetailResponse.patient, false, true, payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.meetClinicResultIds, false);

        } else if (i == R.id.apply_reject_left) {//（17、18 状态：申请方）
            //重新申请会诊
            ConsultationRequestActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), null, payDetailResponse.meetClinic.requestMode);
            // The current detail screen is closed after the request screen starts, so backing out
            // of the new request does not return here.
            mActivity.finish();

        } else if (i == R.id.apply_reject_right) {//（17、18 状态：申请方）
            // Same call as the status-2 end button, except that the final argument is true.
            ConsultationAdviceActivity.start(getActivity(), payDetailResponse.patient, false, true, payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.meetClinicResultIds, true);

        } else if (i == R.id.apply_cancel_layout) {//（7、9、12、13、14、15 状态：申请方）
            //进入申请会诊页面
            ConsultationRequestActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), null, payDetailResponse.meetClinic.requestMode);
            // Same launch-then-finish order as the re-apply branch for statuses 17 and 18.
            mActivity.finish();

        } else if (i == R.id.apply_undersolve_right) {//申请方
            //填写会诊意见
            ConsultationAdviceActivity.start(getActivity(), payDetailResponse.patient, true, true, payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.meetClinicResultIds, false);

        } else if (i == R.id.apply_undersolve_left
                || i == R.id.apply_undersolve_layout) {//申请方
            //进入会诊结束确认页面
            ConsultationEndActivity.start(getActivity(), false, payDetailResponse.patient, payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.meetClinicResultIds);


        } else if (i == R.id.receive_undersolve_left) {//被邀请方
            //忽略
            ConsultationRejectActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), payDetailResponse.meetClinic.getSessionID());


        } else if (i == R.id.receive_undersolve_right) {//被邀请方
            //填写应诊结果
            ARouter.getInstance().build("/consult/consultationReply")
                    .withSerializable("mMeetclinic", payDetailResponse.meetClinic).withSerializable("mMeetclinicResult", meetClinicResult).withInt("paymentType", 1)
                    .navigation();
        } else if (i == R.id.group_unsolve_left) {//群内邀请发起人
            //群内邀请发起人的忽略接口
            IgnoreTask ignoreTask = new IgnoreTask();
            // The doctor id here comes from the static AppSession.doctorId, not from the cached
            // doctor field. No loading dialog is shown for this request.
            ignoreTask.doctorId = AppSession.doctorId;
            // The task is identified by the detail's result id, together with the fixed business
            // type set on the next line.
            ignoreTask.bussId = payDetailResponse.resultId;
            ignoreTask.bussType = 2;
            // Success again means a body exactly equal to "true". On success the host activity
            // closes without posting a refresh event.
            JsonHttpUtil.getRequest(ignoreTask, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String t) {
                    if (!TextUtils.isEmpty(t) && ("true").equals(t)) {
                        mActivity.finish();
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_consult_inquire_ignore_failed));
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    ToastHelper.showShort(getString(R.string.ngr_consult_inquire_ignore_failed));
                }
            });


        } else if (i == R.id.group_unsolve_right) {//群内邀请发起人
            //加入会诊的请求
            MeetClinicResult result = new MeetClinicResult();
            // A new result is built instead of sending the bound one. It keeps the existing result
            // id and consultation id and adds the logged-in doctor's employment department, id and
            // organ.
            result.setMeetClinicResultId(meetClinicResult.getMeetClinicResultId());
            result.setMeetClinicId(payDetailResponse.meetClinic.getMeetClinicId());
            result.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
            result.setExeDoctor(doctor.getDoctorId());
            result.setExeOrgan(doctor.getOrgan());
            // MeetClinicStarter sends the request and passes replies to joinConsultationCallback
            // or joinConsultationFailCallback, which handle the 200 and 609 cases.
            MeetClinicStarter starter = new MeetClinicStarter(mActivity, result);
            starter.setSuccessListener(joinConsultationCallback);
            starter.setFailureListener(joinConsultationFailCallback);
            starter.sendRequest();
        } else if (i == R.id.complete_consultation_center_layout) {
            //完成会诊
            completeConsultation();
        } else if (i == R.id.receive_consultation_center_undersolve_left) {//被邀请方
            //忽略
            ConsultationRejectActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), payDetailResponse.meetClinic.getSessionID());
        } else if (i == R.id.receive_consultation_center_undersolve_right) {//被邀请方
            //点击接收会诊
            receiveConsultation();

        } else if (i == R.id.receive_beinvited_center_undersolve_right) {//（0 状态：被邀请方）
            //点击接收会诊
            LoadingDialog.show(getActivity());
            // This local variable hides the field and re-reads the logged-in doctor at click time.
            // Unlike the join branch, the department comes from the doctor record rather than the
            // employment record.
            Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
            PayMeetClinicAcceptRequestBean bean = new PayMeetClinicAcceptRequestBean();
            // Accepts on the first id in meetClinicResultIds. An empty list throws here, after the
            // loading dialog is already showing.
            bean.meetClinicResultId = payDetailResponse.meetClinicResultIds.get(0);
            bean.meetClinicId = payDetailResponse.meetClinic.getMeetClinicId();
            bean.exeOrgan = doctor.getOrgan();
            bean.exeDepart = doctor.getDepartment();
            bean.exeDoctor = doctor.getDoctorId();
            // The request is bound to the fragment's DESTROY event through RxLifecycle, so the
            // stream is ended if the fragment is destroyed before the reply arrives.
            ApiClient.getInstance().create(MeetClinicApi.class).acceptPayment(bean).compose(RxSchedulers.<Boolean>applySchedulers(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver<Boolean>() {
                @Override
                public void onSuccess(@NonNull Boolean success) {
                    LoadingDialog.dismiss();
                    // A false reply is a handled failure: it shows the generic toast and posts no
                    // refresh.
                    if (success) {
                        ToastHelper.showShort(getString(R.string.ngr_consult_consulation_receive_success));
                        EventBus.getDefault().post(new InformRefreshEvent());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_consult_consultation_operation_failed));
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    LoadingDialog.dismiss();
                    // Only a ResponeThrowable with code 609 shows its server message here. Other
                    // ResponeThrowable codes and any other error type show the generic failure
                    // text.
                    if (e instanceof ResponeThrowable) {
                        ResponeThrowable throwable = (ResponeThrowable) e;
                        String msg = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                        if (throwable.code == 609) {
                            ToastHelper.show(msg, Config.alertToastDuration);
                        } else {
                            ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.alertToastDuration);
                        }
                    } else {
                        ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.alertToastDuration);
                    }
                }
            });
        } else if (i == R.id.receive_beinvited_center_undersolve_left) {//（0 状态：被邀请方）拒绝应诊
            // Refusing at status 0 uses the payment variant of the reject screen with a final
            // argument of 1. The unpaid ignore branches use plain start.
            ConsultationRejectActivity.startWithPayment(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), meetClinicResult.getMeetClinicResultId(), payDetailResponse.meetClinic.getSessionID(), 1);
        } else if (i == R.id.receive_be_invited_reply_layout) {//（1 状态：被邀请方）
            //应诊功能
            this.replyToInvitation();
        } else if (i == R.id.apply_pay_cancel_left) {//（-1 状态：申请方）
            //取消会诊
            this.checkMeetClinicStatus();
        } else if (i == R.id.apply_pay_right) {//（-1 状态：申请方）
            //支付会诊费用
            this.payConsultationFee();
        } else if (i == R.id.apply_cancel_and_refund_layout) {//（0 状态：申请方）
            //取消并退款
            ConsultationCancelAndRefundRequestActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), 0);
        } else if (i == R.id.apply_end_and_refund_layout) {//（1 状态：申请方）
            //确认结束并退款
            ConsultationCancelAndRefundRequestActivity.start(getActivity(), payDetailResponse.meetClinic.getMeetClinicId(), 1);
        } else if (i == R.id.receive_refund_auditing_refuse) {//（7 状态：被邀请方）退款审核--拒绝
            //拒绝
            this.showRefuseRefundDialog();
        } else if (i == R.id.receive_refund_auditing_agree) {//（7 状态：被邀请方）退款审核--同意
            //同意
            this.showAgreeRefundDialog();
        }
    }

    private void completeConsultation() {
        // Completion sends both the consultation id and the result id from the detail response.
        CompleteMeetClinicForMeetCenterRequest request = new CompleteMeetClinicForMeetCenterRequest();
        request.meetclinicId = payDetailResponse.meetClinic.getMeetClinicId();
        request.resultId = payDetailResponse.resultId;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String t) {
                LoadingDialog.dismiss();
                // On a body exactly equal to "true", the only effect is a refresh event; the
                // screen stays open.
                if (!TextUtils.isEmpty(t) && ("true").equals(t)) {
                    EventBus.getDefault().post(new InformRefreshEvent());
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_complete_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                // Unlike the other failure handlers, this one shows the server's errorMsg as is,
                // not a fixed resource string.
                ToastHelper.showShort(errorMsg);
            }
        });
    }

    private void checkMeetClinicStatus() {
        // The status is re-checked before cancelling by fetching a fresh detail for this
        // consultation and the logged-in doctor. The confirm dialog opens only if the fresh status
        // is still -1, so a stale footer cannot cancel a consultation that has moved on.
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(MeetClinicApi.class)
                .fetchPayDetail(payDetailResponse.meetClinic.getMeetClinicId(), doctor.getDoctorId(), 0)
                .compose(RxSchedulers.<MeetClinicPayDetailResponse>applySchedulers(this.<MeetClinicPayDetailResponse>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<MeetClinicPayDetailResponse>() {
                    @Override
                    public void onSuccess(@NonNull MeetClinicPayDetailResponse response) {
                        LoadingDialog.dismiss();
                        // Example: if the consultation was paid elsewhere and is now at status 0,
                        // no dialog opens and a fixed toast asks the user to refresh.
                        if (response.status == -1) {
                            Integer meetClinicId = response.meetClinic.getMeetClinicId();
                            showCancelConfirmDialog(meetClinicId);
                        } else {
                            ToastHelper.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // A failed fetch shows the get-detail-failed text, not the generic
                        // operation-failed text.
                        ToastHelper.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.alertToastDuration);
                    }
                });
    }

    private void showNotYetVideoHintDialog() {
        // Shown when hasVideoed reports false. The negative button still opens the reply screen,
        // so replying is allowed after the warning; the positive button only dismisses.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_consult_not_yet_video_hint);
        builder.setNegativeButton(R.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Sends the int result id under meetclinicResultId, matching the direct navigation
                // in replyToInvitation.
                ARouter.getInstance().build("/consult/consultationReply")
                        .withSerializable("mMeetclinic", payDetailResponse.meetClinic).withInt("meetclinicResultId", payDetailResponse.resultId).withInt("paymentType", 1)
                        .navigation();
            }
        });
        builder.setPositiveButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showCancelConfirmDialog(final int meetClinicId) {
        // Only the positive button calls cancelConsultation; the negative button just closes the
        // dialog.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_consult_confirm_cancel_hint);
        builder.setPositiveButton(R.string.ngr_consult_confirmation_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelConsultation();
            }
        })
                .setNegativeButton(R.string.ngr_consult_think_about_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void cancelConsultation() {
        LoadingDialog.show(getActivity());
        // Cancels with a fixed reason text and the consultation id from the bound detail. A
        // successful reply only posts a refresh event.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .cancelPayMeetClinic(payDetailResponse.meetClinic.getMeetClinicId(), "申请方主动取消会诊")
                .compose(RxSchedulers.<String>applySchedulers(this.<String>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onSuccess(@NonNull String s) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable throwable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                            // A 609 error shows the server's message and returns early, so the
                            // generic failure toast is not shown as well.
                            if (throwable.code == 609) {
                                ToastHelper.showInContext(getActivity(), msg, Config.toastDuration);
                                return;
                            }
                        }
                        ToastHelper.showResourceInContext(getActivity(), R.string.ngr_consult_consultation_operation_failed, Config.toastDuration);
                    }
                });
    }


    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread for
     * each posted PayEvent.
     */
    public void onEventMainThread(PayEvent event) {
        // Only code 2 is acted on; every other code is ignored. The popup may still be null if
        // payConsultationFee never succeeded, hence the check below.
        switch (event.code) {
            case 2:
                //支付成功回调

                if (payChannelDialog != null) {
                    payChannelDialog.dismiss();
                }
                EventBus.getDefault().post(new InformRefreshEvent());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any PayEvent can reach onEventMainThread. It is paired
        // with unregister in onDestroy so that the bus drops its reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showRefuseRefundDialog() {
        // Button roles are reversed from the usual pattern: the positive button is the cancel
        // label and only dismisses, while the negative button confirms the refusal.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_consult_confirm_refuse_refund_hint);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.ngr_consult_consultation_jujue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 拒绝退款
                refuseRefund();
            }
        });
        builder.create().show();
    }

    private void showAgreeRefundDialog() {
        // Same reversed layout as the refuse dialog: positive cancels, negative agrees and sends
        // the approval.
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(R.string.ngr_consult_confirm_agree_refund_hint);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.ngr_consult_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 同意退款申请
                agreeRefund();
            }
        });
        builder.create().show();
    }

    private void refuseRefund() {
        LoadingDialog.show(getActivity());
        // The refusal sends only the consultation id. The Boolean reply is not inspected, so both
        // true and false post a refresh.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .refuseRefund(payDetailResponse.meetClinic.getMeetClinicId())
                .compose(RxSchedulers.<Boolean>applySchedulers(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean aBoolean) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Error handling matches cancelConsultation: the server message is shown
                        // for code 609, and the generic text is shown in all other cases.
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable throwable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                            if (throwable.code == 609) {
                                ToastHelper.showInContext(getActivity(), msg, Config.toastDuration);
                                return;
                            }
                        }
                        ToastHelper.showResourceInContext(getActivity(), R.string.ngr_consult_consultation_operation_failed, Config.toastDuration);
                    }
                });
    }

    private void agreeRefund() {
        LoadingDialog.show(getActivity());
        // The approval sends the consultation id, the detail's result id and the cached doctor's
        // id. As with refusal, any successful Boolean triggers a refresh.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .agreeToRefund(payDetailResponse.meetClinic.getMeetClinicId(), payDetailResponse.resultId, doctor.getDoctorId())
                .compose(RxSchedulers.<Boolean>applySchedulers(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean aBoolean) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable throwable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                            if (throwable.code == 609) {
                                ToastHelper.showInContext(getActivity(), msg, Config.toastDuration);
                                return;
                            }
                        }
                        ToastHelper.showResourceInContext(getActivity(), R.string.ngr_consult_consultation_operation_failed, Config.toastDuration);
                    }
                });
    }

    private void replyToInvitation() {
        LoadingDialog.show(getActivity());
        // Replying is gated on hasVideoed for this consultation. True goes straight to the reply
        // route, false opens the not-yet-video hint, and an error shows the generic toast.
        ApiClient.getInstance()
                .create(MeetClinicApi.class)
                .hasVideoed(payDetailResponse.meetClinic.getMeetClinicId())
                .compose(RxSchedulers.<Boolean>applySchedulers(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        LoadingDialog.dismiss();
                        if (success) {
                            ARouter.getInstance()
                                    .build("/consult/consultationReply")
                                    .withSerializable("mMeetclinic", payDetailResponse.meetClinic)
                                    .withInt("meetclinicResultId", payDetailResponse.resultId)
                                    .withInt("paymentType", 1)
                                    .navigation();
                        } else {
                            showNotYetVideoHintDialog();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort(getString(R.string.ngr_consult_consultation_operation_failed));
                    }
                });
    }

    private void payConsultationFee() {
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(MeetClinicApi.class)
                .getPayChannels(payDetailResponse.meetClinic.getMeetClinicId())
                .compose(RxSchedulers.<ArrayList<PayChannelResponse>>applySchedulers(this.<ArrayList<PayChannelResponse>>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<PayChannelResponse>>() {
                    @Override
                    public void onSuccess(@NonNull ArrayList<PayChannelResponse> payChannels) {
                        LoadingDialog.dismiss();
                        // payType is chosen from the channel list. With exactly one channel,
                        // WECHAT_SCAN gives 1, ALIPAY_SCAN gives 0, and any other value gives 3;
                        // an empty, null or multi-entry list also gives 3. Example: [ALIPAY_SCAN]
                        // gives 0, while [WECHAT_SCAN, ALIPAY_SCAN] gives 3.
                        int payType;
                        if (CollectionUtils.isNotEmpty(payChannels) && payChannels.size() == 1) {
                            String payWay = payChannels.get(0).payWay;
                            if (PayWay.WECHAT_SCAN.value().equals(payWay)) {
                                payType = 1;
                            } else if (PayWay.ALIPAY_SCAN.value().equals(payWay)) {
                                payType = 0;
                            } else {
                                payType = 3;
                            }
                        } else {
                            payType = 3;
                        }

                        // A new popup is built on every successful fetch and stored in the field,
                        // so a later payment-success event dismisses the most recent one.
                        payChannelDialog = new PayChannelPopup(getActivity(), payType, false);
                        payChannelDialog.setPayClickListener(new PayChannelPopup.PayClickListener() {
                            @Override
                            public void onClick(View v, int payChannel) {
                                // The QR payment screen receives the consultation id as a string,
                                // the channel chosen in the popup, the consultation cost formatted
                                // by formatTwoDecimals, and a final argument of 1.
                                PayActivityByQrCode.start(getActivity(),
                                        String.valueOf(payDetailResponse.meetClinic.getMeetClinicId()),
                                        payChannel,
                                        NumberFormatUtils.formatTwoDecimals(payDetailResponse.meetClinic.getMeetClinicCost().doubleValue()),
                                        1);
                            }
                        });
                        payChannelDialog.setPayButtonText(getString(R.string.ngr_consult_immediate_payment));
                        payChannelDialog.show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Unlike the other error handlers, any ResponeThrowable shows its server
                        // message whatever its code; only other error types fall back to the
                        // generic text.
                        if (e instanceof ResponeThrowable) {
                            ResponeThrowable throwable = (ResponeThrowable) e;
                            String msg = StringUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage();
                            ToastHelper.show(msg, Config.alertToastDuration);
                        } else {
                            ToastHelper.show(getText(R.string.ngr_consult_consultation_operation_failed), Config.alertToastDuration);
                        }
                    }
                });
    }
}
