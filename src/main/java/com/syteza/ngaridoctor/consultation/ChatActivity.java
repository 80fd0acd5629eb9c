/*
 * Runs the group chat screen for one consultation, identified by the meetClinicId and chat user id
 * that start() puts in the intent, and connects the embedded ChatFragment to the consultation
 * services. On create and on each resume it fetches the consultation detail and then the payment
 * type. Only after both have arrived does it rebuild the action bar buttons and pass the payment
 * type to the fragment. The fields meetClinicDetail and paymentType are the shared state that the
 * action bar, bubble clicks, call dialogs and reply flow all read. Each outgoing message gets
 * doctor and consultation attributes and is reported to the consultation service. Video calls go
 * through a room validity check before a room is created or joined through VideoCallManager.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicStarter;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.payment.ConsultationCancelAndRefundRequestActivity;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.request.IsGroupEnable;
import com.syteza.ngaridoctor.http.request.MeetingIsValidRequest;
import com.syteza.ngaridoctor.http.request.VideoCallMeetingValvirex;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingValvirexResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.Session;
import com.normeno.videochat.InviteDoctorPopup;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoCallManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊聊天页面
 */
@Route(path = "/consult/chat")
public class ChatActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener, ChatFragment.VideoCallListener {

    /**
     * Created in initRootFragment and used afterwards for back presses, payment type updates,
     * phrase insertion and the enlarge view.
     */
    private ChatFragment chatFragment;
    /**
     * Bottom overlay added to mHintView. refreshMaskView shows it only when the group-enabled
     * check answers exactly "false". Its no-op click listener makes the view clickable, so taps on
     * it are consumed and do not reach the views underneath.
     */
    private View maskView;
    /**
     * Chat group conversation id taken from the intent. onNewIntent compares against it to decide
     * whether the same chat is being reopened.
     */
    String userId;
    /**
     * Defaults to 0 when the intent has no "mMeetClinicId" extra, and 0 makes loadMeetClinicDetail
     * return without a request.
     */
    int meetClinicId;
    /**
     * Taken from the last message's "groupName" attribute in onCreate; if that is empty, it is
     * built from the patient name once the detail loads. It is attached to every outgoing message.
     */
    private String groupName;
    /**
     * 支付方式 0免费 1收费
     */
    private int paymentType;

    /**
     * Static handle to the running chat screen. onDestroy clears it only while it still points at
     * this instance, so an older activity being destroyed cannot wipe a newer one's reference.
     */
    public static ChatActivity instance;

    /**
     * Logged-in doctor captured once in onCreate. showCallDoctorDialog takes its id and mobile
     * number from here.
     */
    private Doctor doctor;

    /**
     * Closes the loading dialog that submitMeetClinicResult opens; nothing else is done with the
     * response.
     */
    private ResponseHandler.SuccessListener onSendSuccessCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
        }
    };
    /**
     * A failure gets the same handling as success: the dialog is dismissed and no message is
     * shown.
     */
    private ResponseHandler.FailureListener onSendFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            LoadingDialog.dismiss();
        }
    };

    /**
     * Stays null until the first detail request succeeds and is replaced on every resume.
     * startVideoCall and both call dialogs check it for null and show a "wait for detail" toast
     * instead of proceeding.
     */
    MeetClinicDetailResponse meetClinicDetail;
    /**
     * 呼叫电话失败回调
     */
    private ResponseHandler.FailureListener onCallFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int i, String s) {
            LoadingDialog.dismiss();
            ToastHelper.show(getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
        }
    };

    /**
     * 呼叫电话结果回调
     */
    private ResponseHandler.SuccessListener onCallResultCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            // Success is judged by searching the raw response text for the literal substring
            // "code":200, not by parsing. For example, a body starting {"code":200, shows the OK
            // hint, while one with "code":500 shows the failure toast.
            if (responseInfo.result.indexOf("\"code\":200") != -1)
                ToastHelper.show(getText(R.string.ngr_consult_consultation_call_ok_hint), Config.shortTimeout);
            else
                ToastHelper.show(getText(R.string.ngr_consult_consultation_call_fail), Config.shortTimeout);
        }
    };

    /**
     * Optional serializable extra. When present, showPhoneCallDialog uses its team flag and
     * execution status instead of the detail's status.
     */
    MeetClinicResult meetClinicResult;

    /**
     * Entry point for opening the chat. With an empty userId it only logs and launches nothing.
     * The fixed chatType and bussType extras travel with the rest of the extras into the
     * fragment's arguments through initRootFragment.
     */
    public static void start(Context context, String userId, int meetClinicID, MeetClinicResult meetClinicResult) {
        if (TextUtils.isEmpty(userId)) {
            LogUtils.i("环信id为空");
            return;
        }
        LogUtils.e("环信 ================" + userId);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "1");
        intent.putExtra("mMeetClinicId", meetClinicID);
        // Added only when non-null, so in onCreate getSerializable returns null and
        // meetClinicResult stays null otherwise.
        if (meetClinicResult != null) {
            intent.putExtra("mMeetclinicResult", meetClinicResult);
        }

        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles only the order view. It opens the detail by result id with NEW_TASK and
        // CLEAR_TOP flags and reads meetClinicDetail, so it needs the detail to be loaded already.
        if (v.getId() == R.id.tv_consultation_order) {
            ConsultationDetailActivity.startByResultId(this, meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicDetail.resultId, true, Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, every step after super.onCreate is skipped: no
        // content view, no instance, no intent fields and no detail request.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_fragment_container);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        instance = this;

        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        // Puts the consultation id in the static ConnectionInfo.sequence before any video call is
        // started from this screen.
        ConnectionInfo.sequence = meetClinicId;
        userId = getIntent().getExtras().getString("userId");
        meetClinicResult = (MeetClinicResult) getIntent().getExtras().getSerializable("mMeetclinicResult");
        LogUtils.e("" + userId);
        // onResume runs right after onCreate and calls this again, so the first open issues two
        // detail requests.
        loadMeetClinicDetail();

        // Inflating with mHintView as parent but attachToRoot false gives the view
        // FrameLayout.LayoutParams. That is what allows the cast and the bottom gravity on the
        // next lines before the view is added by hand.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_layout_chat_consultation_maskview, mHintView, false);
        maskView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {

            }
        });
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);
        // Starts hidden; refreshMaskView, called from onResume, decides whether to show it.
        maskView.setVisibility(View.GONE);

        // The final true asks the chat SDK to create the conversation if it does not exist, so
        // chatgroup is not null for a fresh group. A group with no messages yields a null
        // lastMessage and leaves the title to loadMeetClinicDetail.
        EMConversation chatgroup = EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.GroupChat, true);
        EMMessage lastMessage = chatgroup.getLastMessage();
        if (lastMessage != null) {
            // A message without the attribute gives "", which loadMeetClinicDetail later treats as
            // empty and replaces with the patient-based name.
            groupName = lastMessage.getStringAttribute("groupName", "");
            mHintView.getActionBar().setTitle(groupName);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Buttons are cleared before the reload so buttons from an older state are not shown while
        // the detail and payment type are fetched again. loadPaymentType rebuilds them.
        refreshMaskView();
        mHintView.getActionBar().clearActions();
        loadMeetClinicDetail();

    }

    /**
     * Asks the server whether the group is enabled. The mask shows only for the exact text
     * "false"; an empty result or any other text hides it. A failed request leaves the current
     * visibility unchanged.
     */
    private void refreshMaskView() {
        IsGroupEnable request = new IsGroupEnable();
        request.meetclinicId = meetClinicId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.e(result);
                if (TextUtils.isEmpty(result)) {
                    maskView.setVisibility(View.GONE);
                    return;
                }
                if (result.equals("false")) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String des) {
            }
        });

    }

    /**
     * Always removes every action. Buttons are added back only when show is true, so passing false
     * leaves the bar empty.
     */
    private void refreshActionBar(boolean show) {
        mHintView.getActionBar().clearActions();
        if (show) {
            updateActionBarButtons();
        }
    }

    /**
     * Chooses the action bar buttons from three inputs: whether the logged-in doctor is the
     * requesting doctor, paymentType, and the detail status. For example, a requesting doctor on a
     * free consultation with status 1 gets "结束会诊", and one with status 2 gets no button.
     */
    private void updateActionBarButtons() {
        //申请的医生才能结束或者取消会诊
        if (meetClinicDetail.meetClinic.getRequestDoctor().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
            //收费会诊退款流程
            if (paymentType == 1) {
                //未预约时可以取消会诊
                if (meetClinicDetail.status == 0) {
                    // Charged consultation in status 0: the refund request screen opens with mode
                    // 0.
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getString(R.string.ngr_consult_consultation_quxiaohuizhen)) {
                        @Override
                        public void onItemClick(View view) {
                            ConsultationCancelAndRefundRequestActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), 0);
                        }
                    });
                } else if (meetClinicDetail.status == 1) {
                    // Charged consultation in status 1: the same refund request screen opens with
                    // mode 1.
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getString(R.string.ngr_consult_consultation_jieshuhuizhen)) {
                        @Override
                        public void onItemClick(View view) {
                            ConsultationCancelAndRefundRequestActivity.start(getActivity(), meetClinicDetail.meetClinic.getMeetClinicId(), 1);
                        }
                    });
                }
            }
            //免费会诊流程不能确认，直接取消或者结束会诊
            else {
                if (meetClinicDetail.status == 0) {
                    // Free consultation in status 0: status is re-checked on the server before the
                    // end screen opens, see checkAndEndConsultation.
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("取消会诊") {
                        @Override
                        public void onItemClick(View view) {
                            checkAndEndConsultation();
                        }
                    });
                } else if (meetClinicDetail.status == 1) {
                    // Free consultation in status 1 opens the end screen directly with false as
                    // its second argument, while the cancel path passes true.
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("结束会诊") {
                        @Override
                        public void onItemClick(View view) {
                            ConsultationEndActivity.start(getActivity(), false, meetClinicDetail.patient, meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicDetail.meetClinicResultIds);
                        }
                    });
                }
            }
        } else {
            // For a doctor who is not the requester, a meetCenter consultation gets no buttons,
            // and the auto-submit step at the end of the method is skipped too because of this
            // return.
            if (meetClinicDetail.meetCenter) {
                return;
            }
            // meetStatus is a boxed value that may be null; the null check comes first so the ==
            // comparisons do not unbox null. Request mode 2 with meetStatus 0 or 2 gets no buttons
            // and no auto-submit.
            if (meetClinicDetail.meetClinic.requestMode == 2 && meetClinicDetail.meetStatus != null && (meetClinicDetail.meetStatus == 0 || meetClinicDetail.meetStatus == 2)) {
                return;
            }

            //收费会诊待确认状态不可以回复意见
            if (paymentType == 1) {
                // For example, a charged consultation with status 1 shows "回复意见", and with status
                // 0 shows nothing.
                if (meetClinicDetail.status != 0) {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("回复意见") {
                        @Override
                        public void onItemClick(View view) {
                            checkAndGoToReply();
                        }
                    });
                }
            } else {
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("回复意见") {
                    @Override
                    public void onItemClick(View view) {
                        checkAndGoToReply();

                    }
                });
            }
        }
        // Runs on every rebuild with buttons shown, for requesters and others alike. For example,
        // resultId 15, not a team, status 0 and paymentType 0 submits the result again on each
        // resume. A charged consultation never auto-submits.
        if (meetClinicDetail.resultId != 0 && !meetClinicDetail.team && meetClinicDetail.status == 0 && paymentType != 1) {
            submitMeetClinicResult();
        }
    }

    /**
     * 取消会诊
     * 进入到结束会诊界面前先判断当前会诊是否仍为待预约状态
     */
    private void checkAndEndConsultation() {
        LoadingDialog.show(getActivity());
        // Fetches the detail again so the cancel screen opens only if the server still reports
        // status 0; the local meetClinicDetail may be out of date.
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = this.meetClinicDetail.meetClinic.getMeetClinicId();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();

        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                MeetClinicDetailResponse response = (MeetClinicDetailResponse) result;
                // Only the fresh response's status is checked. The patient and result ids passed
                // on still come from the cached meetClinicDetail.
                if (response.status == 0) {
                    ConsultationEndActivity.start(getActivity(), true, meetClinicDetail.patient, meetClinicDetail.meetClinic.getMeetClinicId(), meetClinicDetail.meetClinicResultIds);
                } else {
                    ToastHelper.show("该会诊单已有其他操作，请刷新", Toast.LENGTH_SHORT);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
                ToastHelper.show(getText(R.string.ngr_consult_consultation_get_detail_fail), Config.mediumTimeout);
            }
        });
    }

    /**
     * Builds a result record from the detail's result id and clinic id plus the logged-in doctor's
     * department, id and organ, then sends it. The loading dialog opened after sending is closed
     * by onSendSuccessCallback or onSendFailCallback.
     */
    private void submitMeetClinicResult() {
        MeetClinicResult meetClinicResult = new MeetClinicResult();
        meetClinicResult.setMeetClinicResultId(meetClinicDetail.resultId);
        meetClinicResult.setMeetClinicId(meetClinicDetail.meetClinic.getMeetClinicId());
        meetClinicResult.setExeDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
        meetClinicResult.setExeDoctor(AppSession.doctor.getDoctorId());
        meetClinicResult.setExeOrgan(AppSession.doctor.getOrgan());
        MeetClinicStarter request = new MeetClinicStarter(this, meetClinicResult);
        request.setSuccessListener(onSendSuccessCallback);
        request.setFailureListener(onSendFailCallback);
        request.sendRequest();
        LoadingDialog.show(this);
    }

    /**
     * Skipped when meetClinicId is 0. On success it stores the detail, fills in the title if none
     * is set, and then loads the payment type, which is the step that rebuilds the buttons. A
     * failure is ignored and keeps any previously loaded detail.
     */
    private void loadMeetClinicDetail() {
        if (meetClinicId == 0) {
            return;
        }
        GetMeetclinicDetailRequest request = new GetMeetclinicDetailRequest();
        request.clinicId = meetClinicId;
        request.doctorId = AppSession.doctor.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                meetClinicDetail = (MeetClinicDetailResponse) result;
                if (TextUtils.isEmpty(groupName)) {
                    // For example, a patient named P with no group name from a message gives the
                    // title "P的会诊".
                    groupName = meetClinicDetail.patient.getPatientName() + "的会诊";
                    mHintView.getActionBar().setTitle(groupName);
                }
                loadPaymentType(meetClinicId);
            }


        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    /**
     * The call runs on an IO thread, delivers on the main thread, and is dropped when the activity
     * is destroyed. The emitted value is cast to Integer; an error is ignored and paymentType
     * keeps its previous value, 0 at first.
     */
    private void loadPaymentType(int meetClinicId) {
        ApiClient.getInstance().create(MeetClinicApi.class).getChargeStatus(meetClinicId).compose(RxSchedulers.ioToMain(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {

                handleResult((Integer) o);
            }


            public void handleResult(@NonNull Integer integer) {
                paymentType = integer;
                // Buttons are shown only for status 0 or 1. For example, status 2 calls
                // refreshActionBar(false), which only clears the bar.
                refreshActionBar(meetClinicDetail.status == 0 || meetClinicDetail.status == 1 ? true : false);
                chatFragment.setPaymentType(paymentType);
            }


            @Override
            public void onError(@NonNull Throwable e) {
            }
        });


    }

    /**
     * 加载聊天页面fragement
     */
    @Override
    public Fragment initRootFragment() {
        // Passes the activity's own intent extras on as fragment arguments, adding "meetclinicid"
        // as a string, and registers this activity as the fragment's phrasebook, video call and
        // chat listener.
        chatFragment = new ChatFragment();

        Bundle b = getIntent().getExtras();
        // The int extra is turned into text, so a missing id becomes "0".
        b.putString("meetclinicid", String.valueOf(getIntent().getIntExtra("mMeetClinicId", 0)));
        chatFragment.setArguments(b);
        chatFragment.setPhrasebookListener(this);
        chatFragment.setVideoCallListener(this);
        chatFragment.setChatFragmentListener(this);

        return chatFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static handle if no newer ChatActivity has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String userId = intent.getStringExtra("userId");
        // Same conversation id: the intent goes through normal handling. A different id finishes
        // this screen and relaunches with the new intent, so the old chat is not kept open.
        if (this.userId.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the fragment decides what pressing back does.
        chatFragment.onBackPressed();
    }

    /**
     * Called for each outgoing message. Doctor profile fields, the consultation id, business type
     * "1" and the group name are attached as string attributes, plus a push title in
     * "em_apns_ext". After that the message is reported to the consultation service.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // A null photo becomes "", so the avatar attribute is always set. Other null values such
        // as groupName are skipped by setMessageAttribute.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "busId", "" + meetClinicId);
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "busType", "1");//1代表会诊
        setMessageAttribute(message, "groupName", groupName);
        setMessageAttribute(message, "name", doctor.getName());
        try {
            StringWriter writer = new StringWriter();
            // Jackson writes a one-field JSON object such as {"em_push_title":"..."} using the
            // notifier's ticker text. If an IOException occurs it is only printed, and the message
            // goes out without em_apns_ext.
            JsonGenerator jsonGen = JsonParse.getInstance().getJsonFactory().createGenerator(writer);
            jsonGen.writeStartObject();
            jsonGen.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            jsonGen.writeEndObject();
            jsonGen.close();
            setMessageAttribute(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendConsultationNotice(message);
    }

    /**
     * Null values are skipped, so the key is absent instead of being set to null.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) return;
        message.setAttribute(key, value);

    }

    /**
     * 把发送的消息通知给会诊服务
     *
     * @param message
     */
    public void sendConsultationNotice(EMMessage message) {
        // Message type codes: text is 1, text detected as an image is 2, voice is 3 with a fixed
        // hint as content. Any other type keeps type 1 with null content. The "uuid" attribute
        // defaults to "", and the server's Boolean reply is not used.
        String content = null;
        int messageType = 1;
        if (message.getType() == EMMessage.Type.TXT) {
            boolean isImage = MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody());
            if (isImage) {
                messageType = 2;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            } else {
                messageType = 1;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            messageType = 3;
            content = "您有一条语音消息";
        }
        ApiClient.getInstance().create(MeetClinicApi.class).sendDoctorMessage(
                message.getStringAttribute("uuid", ""),
                "1",
                meetClinicId,
                messageType,
                content
        ).compose(RxSchedulers.ioToMain(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // For detail-type messages, the consultation id is read from "busId", defaulting to "0". A
        // non-numeric value throws NumberFormatException, which is swallowed. Either way true is
        // returned, so the fragment does not apply its own click handling.
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            try {
                int meetclinicid = Integer.valueOf(message.getStringAttribute("busId", "0"));
                // paymentType 0 opens the plain detail screen; any other value opens the payment
                // detail screen.
                if (paymentType == 0) {
                    ConsultationDetailActivity.startWithFlags(this, meetclinicid, null, true, Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    ConsultationPayDetailActivity.startWithFlags(this, meetclinicid, null, true, Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } catch (NumberFormatException e) {

            }
            return true;
        }


        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // Returning null means no custom row provider is supplied.
        return null;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item 6 is the only extend menu item this activity handles. It opens the charged or the
        // free call dialog depending on paymentType; every other id returns false.
        if (itemId == 6) {
            if (paymentType == 1) {
                showCallDoctorDialog();
            } else {
                showPhoneCallDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // The fragment shows these four items in this order.
        ArrayList<ChatFragment.ExtendItem> items = new ArrayList<ChatFragment.ExtendItem>();
        items.add(ChatFragment.ExtendItem.TakePic);
        items.add(ChatFragment.ExtendItem.Picture);
        items.add(ChatFragment.ExtendItem.Video);
        items.add(ChatFragment.ExtendItem.Phrasebook);
        return items;
    }

    @Override
    public void goToPhrasebook() {
        // Request code 4 must match the case in onActivityResult for the chosen phrase to reach
        // the input box.
        Intent i = new Intent(this, PhrasebookActivity.class);
        i.putExtra("bussType", Integer.valueOf("1"));
        startActivityForResult(i, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are processed. An empty phrase is ignored; otherwise it goes to
        // the fragment's primary input menu.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    String phrase = data.getStringExtra("phrase");
                    if (!StringUtils.isEmpty(phrase)) {
                        chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
                    }
                    break;
            }
        }
    }

    @Override
    public void goToVideoCall() {
        // A non-null validity response starts the call at once. A null one first shows the
        // time-limit dialog, whose button still starts the call. A failed request does nothing.
        MeetingIsValidRequest request = new MeetingIsValidRequest();
        request.meetclinicId = meetClinicId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {

                handleResponse((MeetingIsValidResponse) result);
            }

            public void handleResponse(MeetingIsValidResponse response) {
                if (response != null) {
                    startVideoCall();
                } else {
                    showVideoTimeLimitDialog();
                }
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    /**
     * Informational only: its single button dismisses the dialog and then starts the video call
     * anyway.
     */
    private void showVideoTimeLimitDialog() {
        ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(this);
        b.setMessage(getString(R.string.ngr_consult_meeting_time_max_limit_hint));
        b.setPositiveButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startVideoCall();
            }
        });
        b.create().show();
    }

    private void startVideoCall() {
        // The loading dialog is closed on every path below, including the early returns. A failure
        // with code 609 shows the server's own message; other codes show a generic message.
        LoadingDialog.show(this, R.string.ngr_consult_videochat_creating_room);
        VideoCallMeetingValvirex request = new VideoCallMeetingValvirex();
        request.doctorid = Integer.valueOf(AppSession.doctorId);
        request.meetclinicId = meetClinicId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // Video needs the consultation detail. If it has not arrived yet, the room
                // response is dropped and the user is told to wait.
                if (meetClinicDetail == null) {
                    LoadingDialog.dismiss();
                    ToastHelper.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortTimeout);
                    return;
                }
                final VideoCallMeetingValvirexResponse response = (VideoCallMeetingValvirexResponse) result;

                final VideoCallMeetingValvirexResponse.Detail detail = response.detail;
                String meetingNumber = detail.meetingNumber;
                // A newly created meeting gets invitations built from response.targets. An
                // existing one is simply joined with its number and password.
                if (response.isNew) {//新创建的会议，带上邀请信息
                    final ArrayList<EndPoint> endPoints = new ArrayList<>();

                    for (VideoCallMeetingValvirexResponse.Param param : response.targets) {
                        // Each target becomes an endpoint made of mobile, token id and doctor id,
                        // the last two as strings.
                        EndPoint e = new EndPoint(param.mobile, String.valueOf(param.tokenId), String.valueOf(param.doctorId));
                        endPoints.add(e);
                    }
                    final InviteBean.InviteData inviteData = new InviteBean.InviteData();
                    inviteData.doctorName = AppSession.doctor.getName();
                    inviteData.doctorId = AppSession.doctorId;
                    inviteData.avatar = String.valueOf(AppSession.doctor.getPhoto());
                    inviteData.roomNumber = meetingNumber;
                    inviteData.session = new Session();
                    // For example, meetClinicId 42 gives session id "nemo_meetclinic_42".
                    inviteData.session.id = "nemo_meetclinic_" + meetClinicId;
                    inviteData.roomPwd = detail.password;
                    inviteData.meetClinicId = meetClinicId + "";
                    inviteData.proTitleText = AppSession.doctor.proTitleText;

                    // If the call client is already off hook, the new call is refused. Otherwise
                    // off hook is set before the video screen opens, so another tap in the
                    // meantime gets the retry toast.
                    if (VideoCallManager.getInstance().callClient.isOffHook()) {
                        LoadingDialog.dismiss();
                        ToastHelper.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                        return;
                    }
                    VideoCallManager.getInstance().callClient.setOffHook(true);

                    // The meeting starts in onReady, after the video activity has reported that it
                    // is ready.
                    NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.ActivityCallback() {
                        @Override
                        public void onReady() {
                            VideoCallManager.getInstance().callClient.startMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail.password, endPoints, inviteData, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                        }
                    }, new InviteDoctorPopup(ChatActivity.this, meetClinicId));
                    LoadingDialog.dismiss();
                } else {
                    LoadingDialog.dismiss();

                    if (VideoCallManager.getInstance().callClient.isOffHook()) {
                        ToastHelper.show(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                        return;
                    }
                    VideoCallManager.getInstance().callClient.setOffHook(true);

                    NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.ActivityCallback() {
                        @Override
                        public void onReady() {
                            VideoCallManager.getInstance().callClient.joinMeeting(AppSession.doctor.getName(), detail.meetingNumber, detail.password, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                        }
                    }, new InviteDoctorPopup(ChatActivity.this, meetClinicId));
                    LoadingDialog.dismiss();
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                LoadingDialog.dismiss();
                // Code 609 shows the server's message text; any other failure shows a generic
                // room-creation message.
                if (i == 609) {
                    ToastHelper.showShort(s);
                } else {
                    ToastHelper.showShortResource(R.string.ngr_consult_videochat_createromm_failed);
                }

            }
        });
    }

    @Override
    public void enlargeVideo() {
        // While off hook in a consultation or talk call, the existing video screen is brought
        // forward. When not off hook, the room is checked and rejoined. Off hook in any other
        // business type does nothing.
        if (VideoCallManager.getInstance().callClient.isOffHook() && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            NemoVideoActivity.bringToFront();
        } else if (VideoCallManager.getInstance().callClient.isOffHook() && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
            NemoVideoActivity.bringToFront();
        } else if (!VideoCallManager.getInstance().callClient.isOffHook()) {
            LogUtils.w("Maybe we have disconnect from meeting, rejoin!");
            LoadingDialog.show(this);
            MeetingIsValidRequest request = new MeetingIsValidRequest();
            request.meetclinicId = meetClinicId;
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {

                    handleResponse((MeetingIsValidResponse) result);
                }

                public void handleResponse(final MeetingIsValidResponse response) {
                    LoadingDialog.dismiss();
                    if (response != null) {
                        // Rejoining needs a non-empty meeting number; it joins with the number and
                        // password from this response.
                        if (response != null && !StringUtils.isEmpty(response.meetingNumber)) {
                            NemoVideoActivity.start(ChatActivity.this, new NemoVideoActivity.ActivityCallback() {
                                @Override
                                public void onReady() {
                                    VideoCallManager.getInstance().callClient.joinMeeting(AppSession.doctor.getName(), response.meetingNumber, response.password, ConnectionInfo.BussType.TYPE_MEETCLINIC);
                                }
                            }, new InviteDoctorPopup(ChatActivity.this, meetClinicId));
                        } else {
                            ToastHelper.showShortResource(R.string.ngr_consult_videochat_conference_room_invalid);
                        }
                    } else {
                        ToastHelper.showShortResource(R.string.ngr_consult_videochat_conference_room_invalid);
                    }
                }

            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int i, String s) {
                    LoadingDialog.dismiss();
                    ToastHelper.showShortResource(R.string.ngr_consult_videochat_join_fail_getroomid_failed);
                    // After a failure, the room status is checked again so the enlarge view is
                    // shown or hidden to match the server.
                    checkMeetClinicRoomStatus(chatFragment.getEnlargeView());

                }
            });
        }
    }

    @Override
    public int login() {
        // Delegates to VideoCallManager and returns its result unchanged.
        return VideoCallManager.getInstance().login();
    }

    @Override
    public boolean isOnline() {
        return VideoCallManager.getInstance().callClient.isOnline();
    }

    @Override
    public boolean isOffHook() {

        return VideoCallManager.getInstance().callClient.isOffHook();
    }

    @Override
    public void checkMeetClinicRoomStatus(final View view) {
        // The view is shown when the server returns a room and hidden on a null response or a
        // failed request.
        MeetingIsValidRequest request = new MeetingIsValidRequest();
        request.meetclinicId = meetClinicId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                handleResponse((MeetingIsValidResponse) result);
            }

            public void handleResponse(MeetingIsValidResponse response) {
                if (response != null) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                view.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 免费会诊的呼叫电话对话框
     */
    public void showPhoneCallDialog() {
        // Free-consultation call dialog. It first turns the doctor's role and the consultation
        // status into a category from 0 to 11, then uses that category and the overtime flag to
        // choose between a list of contacts, the patient only, or a timeout message.
        if (meetClinicDetail == null) {
            ToastHelper.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortTimeout);
            return;
        }
        // 按当前医生身份和会诊状态确定对话框的类别：0~6 为接单医生，7~11 为申请医生
        int status = 0;
        // Not the requester. For example, a meetClinicResult with target teams and execution
        // status 1 gives category 6. With no result and a team detail, the detail status is mapped
        // the same way. Any other status leaves category 0.
        if (meetClinicDetail.meetClinic.getRequestDoctor().intValue() != AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
            if (meetClinicResult != null && meetClinicResult.getTargetTeams()) {
                switch (meetClinicResult.getExeStatus()) {
                    case 0:
                        status = 5;
                        break;
                    case 1:
                        status = 6;
                        break;
                    case 2:
                        status = 2;
                        break;
                }
            } else if (meetClinicResult == null && meetClinicDetail.team) {
                switch (meetClinicDetail.status) {
                    case 0:
                        status = 5;
                        break;
                    case 1:
                        status = 6;
                        break;
                    case 2:
                        status = 2;
                        break;
                }
            } else {
                // Individual recipient: 1 and 2 stay as they are, 8 becomes 3, 9 becomes 4, and
                // anything else becomes 0. For example, execution status 8 gives 3.
                status = meetClinicResult == null ? meetClinicDetail.status : meetClinicResult.getExeStatus();
                switch (status) {
                    case 1:
                    case 2:
                        break;
                    case 8:
                        status = 3;
                        break;
                    case 9:
                        status = 4;
                        break;
                    default:
                        status = 0;
                        break;
                }
            }
        } else {
            // Requester: 0→7, 1→8, 2→9, 8→11, 9→10; any other status leaves 0, which then follows
            // the non-requester rules below.
            switch (meetClinicDetail.status) {
                case 0:
                    status = 7;
                    break;
                case 1:
                    status = 8;
                    break;
                case 2:
                    status = 9;
                    break;
                case 8:
                    status = 11;
                    break;
                case 9:
                    status = 10;
                    break;
                default:
                    break;
            }
        }
        // && binds before ||, so categories 0, 1, 5, 6, 7 and 8 always pass. Categories 2, 3, 4,
        // 9, 10 and 11 pass only when the consultation is not overtime. For example, 9 while
        // overtime falls through to the patient-only branch, and 3 while overtime reaches the
        // timeout message.
        if (status < 9 && (status < 2 || status > 4) || !meetClinicDetail.meetClinic.getIsOverTime()) {
            // Categories 7 to 9: the patient comes first, followed by every target doctor that has
            // a phone number.
            if (status >= 7 && status < 10) {
                int len = meetClinicDetail.targetPhones.size();
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone targetPhone;
                ArrayList<String> phones = new ArrayList<>();
                phones.add(meetClinicDetail.patient.getPatientName());
                targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = meetClinicDetail.patient.getPatientName();
                targetPhone.phone = meetClinicDetail.patient.getMobile();
                phoneTargets.add(targetPhone);
                // Entries with an empty phone are left out of both lists together, so label index
                // "which" always points at the matching entry in phoneTargets. A busy doctor gets
                // a busy suffix on the label.
                for (int i = 1; i <= len; i++) {
                    if (!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                        if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0)
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                        else
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                        phoneTargets.add(meetClinicDetail.targetPhones.get(i - 1));
                    }
                }
                String[] labels = phones.toArray(new String[phones.size()]);
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(ChatActivity.this);
                b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                b.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's own mobile number comes first and the target's second. A
                        // busy target gets a try-later notice instead of a call.
                        List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phoneTargets.get(which).phone);
                        if (phoneTargets.get(which).busyFlag != 0) {
                            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(ChatActivity.this);
                            b.setMessage(R.string.ngr_consult_consultation_try_later);
                            b.addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.show(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, numbers);
                            request.setSuccessListener(onCallResultCallback);
                            request.setFailureListener(onCallFailCallback);
                            request.sendRequest();
                        }

                    }
                });
                b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            } else if (status < 7) {
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
                ArrayList<String> phones = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
                targetPhone.phone = meetClinicDetail.meetClinic.getMobile();
                if (meetClinicDetail.meetClinic.getRequestBusyFlag() == 0) {
                    phones.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                    targetPhone.busyFlag = 0;
                } else {
                    phones.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    targetPhone.busyFlag = 1;
                }
                phoneTargets.add(targetPhone);
                int len = meetClinicDetail.targetPhones.size();
                for (int i = 1; i <= len; i++) {
                    // Targets whose number equals the logged-in doctor's mobile number are left
                    // out, so the doctor is not offered a call to themselves.
                    if (!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone) && !AppSession.doctor.getMobile().equals(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                        if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0)
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                        else
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                        phoneTargets.add(meetClinicDetail.targetPhones.get(i - 1));
                    }
                }
                String[] labels = phones.toArray(new String[phones.size()]);
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(this);
                b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                b.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phoneTargets.get(which).phone);
                        if (phoneTargets.get(which).busyFlag != 0) {
                            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(ChatActivity.this);
                            b.setMessage(R.string.ngr_consult_consultation_try_later);
                            b.addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.show(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, numbers);
                            request.setSuccessListener(onCallResultCallback);
                            request.setFailureListener(onCallFailCallback);
                            request.sendRequest();
                        }
                    }
                });
                b.setCancelable(false);
                b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            } else {
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone targetPhone;
                String[] labels = new String[1];
                labels[0] = meetClinicDetail.patient.getPatientName();
                targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = meetClinicDetail.patient.getPatientName();
                targetPhone.phone = meetClinicDetail.patient.getMobile();
                phoneTargets.add(targetPhone);
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(ChatActivity.this);
                b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                b.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is only one item, so index 0 is the patient.
                        if (which == 0) {
                            List<String> numbers = new ArrayList<String>();
                            numbers.add(AppSession.doctor.getMobile());
                            numbers.add(phoneTargets.get(which).phone);
                            LoadingDialog.show(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, numbers);
                            request.setSuccessListener(onCallResultCallback);
                            request.setFailureListener(onCallFailCallback);
                            request.sendRequest();
                        }
                    }
                });
                b.setCancelable(false);
                b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            }
        } else if (status >= 7) {
            final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
            MeetClinicDetailResponse.TargetPhone targetPhone;
            String[] labels = new String[1];
            labels[0] = meetClinicDetail.patient.getPatientName();
            targetPhone = new MeetClinicDetailResponse.TargetPhone();
            targetPhone.name = meetClinicDetail.patient.getPatientName();
            targetPhone.phone = meetClinicDetail.patient.getMobile();
            phoneTargets.add(targetPhone);
            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(this);
            b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            b.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        List<String> numbers = new ArrayList<String>();
                        numbers.add(AppSession.doctor.getMobile());
                        numbers.add(phoneTargets.get(which).phone);
                        LoadingDialog.show(ChatActivity.this, R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(ChatActivity.this, numbers);
                        request.setSuccessListener(onCallResultCallback);
                        request.setFailureListener(onCallFailCallback);
                        request.sendRequest();
                    }
                }
            });
            b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.create().show();
        } else {
            // Categories 2, 3 and 4 while overtime: calling is refused with a timeout message.
            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(this);
            b.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            b.setCancelable(false)
                    .addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }
    }


    /**
     * 收费会诊的呼叫电话对话框
     */
    private void showCallDoctorDialog() {
        // Charged-consultation call dialog. The requester with status 0, 1 or 2 gets the patient
        // plus target doctors, and with any other status the patient only. Another doctor with
        // status 2 while overtime gets the timeout message; otherwise that doctor gets the
        // requester plus the other target doctors.
        if (meetClinicDetail == null) {
            ToastHelper.show(R.string.ngr_consult_consultation_wait_to_get_detail, Config.shortTimeout);
            return;
        }
        // Role is decided with the doctor field captured in onCreate, not with a fresh session
        // lookup.
        if ((meetClinicDetail.meetClinic.getRequestDoctor().intValue() == doctor.getDoctorId().intValue())) {//申请医生界面的处理
            if (meetClinicDetail.status == 0 || meetClinicDetail.status == 1 || meetClinicDetail.status == 2) {
                int len = meetClinicDetail.targetPhones.size();
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone targetPhone;
                ArrayList<String> phones = new ArrayList<>();
                phones.add(meetClinicDetail.patient.getPatientName());
                targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = meetClinicDetail.patient.getPatientName();
                targetPhone.phone = meetClinicDetail.patient.getMobile();
                phoneTargets.add(targetPhone);
                // Same filtering as the free dialog: an empty phone drops the entry from both
                // lists, keeping "which" aligned with phoneTargets.
                for (int i = 1; i <= len; i++) {
                    if (!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                        if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0)
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                        else
                            phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                        phoneTargets.add(meetClinicDetail.targetPhones.get(i - 1));
                    }
                }
                String[] labels = phones.toArray(new String[phones.size()]);
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(getActivity());
                b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                b.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> numbers = new ArrayList<>();
                        numbers.add(doctor.getMobile());
                        numbers.add(phoneTargets.get(which).phone);
                        if (phoneTargets.get(which).busyFlag != 0) {
                            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(getActivity());
                            b.setMessage(R.string.ngr_consult_consultation_try_later);
                            b.addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            LoadingDialog.show(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), numbers);
                            request.setSuccessListener(onCallResultCallback);
                            request.setFailureListener(onCallFailCallback);
                            request.sendRequest();
                        }
                    }
                });
                b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            } else {
                // The requester outside statuses 0 to 2 can only call the patient.
                final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
                MeetClinicDetailResponse.TargetPhone targetPhone;
                String[] labels = new String[1];
                labels[0] = meetClinicDetail.patient.getPatientName();
                targetPhone = new MeetClinicDetailResponse.TargetPhone();
                targetPhone.name = meetClinicDetail.patient.getPatientName();
                targetPhone.phone = meetClinicDetail.patient.getMobile();
                phoneTargets.add(targetPhone);
                ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(getActivity());
                b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
                b.setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            List<String> numbers = new ArrayList<String>();
                            numbers.add(doctor.getMobile());
                            numbers.add(phoneTargets.get(which).phone);
                            LoadingDialog.show(getActivity(), R.string.ngr_consult_consultation_call_hint);
                            SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), numbers);
                            request.setSuccessListener(onCallResultCallback);
                            request.setFailureListener(onCallFailCallback);

                            request.sendRequest();
                        }
                    }
                });
                b.setCancelable(false);
                b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            }
        } else if (meetClinicDetail.status == 2 && meetClinicDetail.meetClinic.getIsOverTime()) {//接单医生界面的处理
            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(getActivity());
            b.setMessage(R.string.ngr_consult_consultation_call_fail_cause_timeout);
            b.setCancelable(false)
                    .addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            final ArrayList<MeetClinicDetailResponse.TargetPhone> phoneTargets = new ArrayList<>();
            ArrayList<String> phones = new ArrayList<>();
            MeetClinicDetailResponse.TargetPhone targetPhone = new MeetClinicDetailResponse.TargetPhone();
            targetPhone.name = meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2);
            targetPhone.phone = meetClinicDetail.meetClinic.getMobile();
            if (meetClinicDetail.meetClinic.getRequestBusyFlag() == 0) {
                phones.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2));
                targetPhone.busyFlag = 0;
            } else {
                phones.add(meetClinicDetail.meetClinic.requestDoctorText + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                targetPhone.busyFlag = 1;
            }
            phoneTargets.add(targetPhone);
            int len = meetClinicDetail.targetPhones.size();
            for (int i = 1; i <= len; i++) {
                // The doctor's own number is excluded here as well, using the captured doctor's
                // mobile number.
                if (!StringUtils.isEmpty(meetClinicDetail.targetPhones.get(i - 1).phone) && !doctor.getMobile().equals(meetClinicDetail.targetPhones.get(i - 1).phone)) {
                    if (meetClinicDetail.targetPhones.get(i - 1).busyFlag == 0)
                        phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2));
                    else
                        phones.add(meetClinicDetail.targetPhones.get(i - 1).name + getString(R.string.ngr_consult_doctor2) + "     (" + getText(R.string.ngr_consult_consultation_mang) + ")");
                    phoneTargets.add(meetClinicDetail.targetPhones.get(i - 1));
                }
            }
            String[] labels = phones.toArray(new String[phones.size()]);
            ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(this);
            b.setTitle(R.string.ngr_consult_consultation_mianfeidianhua);
            b.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> numbers = new ArrayList<String>();
                    numbers.add(doctor.getMobile());
                    numbers.add(phoneTargets.get(which).phone);
                    if (phoneTargets.get(which).busyFlag != 0) {
                        ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(getActivity());
                        b.setMessage(R.string.ngr_consult_consultation_try_later);
                        b.addButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        LoadingDialog.show(getActivity(), R.string.ngr_consult_consultation_call_hint);
                        SdkCallbackRequest request = new SdkCallbackRequest(getActivity(), numbers);
                        request.setSuccessListener(onCallResultCallback);
                        request.setFailureListener(onCallFailCallback);
                        request.sendRequest();
                    }

                }
            });
            b.setCancelable(false);
            b.setNegativeButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.create().show();
        }
    }

    /**
     * Warning shown before replying. Its negative button, labelled as confirming the reply, still
     * opens the reply screen; only the cancel button stops it.
     */
    private void showReplyNotReadyDialog() {
        ConfirmDialog.AlertDialogBuilder b = new ConfirmDialog.AlertDialogBuilder(ChatActivity.this);
        b.setMessage(R.string.ngr_consult_not_yet_video_hint);
        b.setNegativeButton(R.string.ngr_consult_confirmation_reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reply screen gets the consultation, the result id and the payment type, the
                // same extras checkAndGoToReply passes.
                ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", meetClinicDetail.meetClinic).withInt("meetclinicResultId", meetClinicDetail.resultId).withInt("paymentType", paymentType).navigation();
            }
        });
        b.addButton(R.string.ngr_consult_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }


    /**
     * Asks the server whether a video session has taken place. true opens the reply screen
     * directly, false shows the warning dialog first, and an error shows a failure toast. The
     * loading dialog is closed in every case.
     */
    private void checkAndGoToReply() {
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(MeetClinicApi.class).hasVideoed(meetClinicDetail.meetClinic.getMeetClinicId()).compose(RxSchedulers.ioToMain(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                handleResult((Boolean) o);
            }


            public void handleResult(@NonNull Boolean result) {
                LoadingDialog.dismiss();
                if (result) {
                    ARouter.getInstance().build("/consult/consultationReply").withSerializable("mMeetclinic", meetClinicDetail.meetClinic).withInt("meetclinicResultId", meetClinicDetail.resultId).withInt("paymentType", paymentType).navigation();

                } else {
                    showReplyNotReadyDialog();
                }
            }


            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                ToastHelper.showShort(getString(R.string.ngr_consult_consultation_operation_failed));
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Adds nothing; it passes straight to the base class.
        super.resloveIntent(intent);
    }
}
