/*
 * Runs the doctor's side of an online follow-up consultation held in a group chat. It wraps a
 * ChatFragment and acts as that fragment's helper for message attributes, bubble clicks and the
 * extended menu. On create, the consultation id is taken from the intent or from the
 * conversation's last message. loadConsultDetail then fetches the consultation, agreeConsult
 * starts it on the server, and checkConsultStatus either locks the input behind a mask or unlocks
 * it and adds an action-bar button. Toolbar and menu actions pass through dispatchAction and the
 * patient ID card check; doctors picked elsewhere come back through ModuleDispatcher into
 * sendDoctorCard, and sent or bus-posted messages are reported to the server by reportMessage.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.spinner.DropdownPopup;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.action.StartConsultRequest;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.CommonConsultService_CheckPatientIdCard;
import com.syteza.ngaridoctor.http.request.ConsultMessageService_checkConsultStatusRequset;
import com.syteza.ngaridoctor.http.request.ConsultMessage_updateAdditionalMessStatusRequset;
import com.syteza.ngaridoctor.http.request.EndInquireRequest;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetHasChatByConsultId;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.common.PatientVerifier;
import com.syteza.ngaridoctor.recipe.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.model.RecipeTagMsg;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DrugList;
import eh.entity.base.VoiceBean;
import eh.entity.bus.MindGift;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Registered with ARouter under this path. start() can also launch it directly, and
 * initRootFragment hands the intent's extras on to ChatFragment as its arguments.
 */
@Route(path = "/recipe/chatforrecipe")
public class ChatActivityForEprescribing extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper,
        ChatFragment.PhrasebookListener {

    /**
     * Static, so the last card number found by checkPatientIdCard is shared by every instance and
     * outlives this activity. dispatchAction and sendDoctorCard copy it onto consultDetail.patient
     * before routing to the next screen.
     */
    private static String patientIdCard;// 当前患者身份证号暂存
    /**
     * Static. It is true only inside checkPatientIdCard's success callback, between being set and
     * the re-dispatch finishing. It is reset to false straight after, so each new action starts a
     * fresh server lookup.
     */
    private static boolean idCardVerified = false; // 当前用户身份验证
    /**
     * Read from the "mMeetClinicId" extra in onCreate; it defaults to 0 when the extra is absent.
     */
    int meetClinicId;
    String userId;
    /**
     * Server response for the current consultation. It stays null until loadConsultDetail
     * succeeds, so dispatchAction, buildActionButton and the last attributes in
     * onSetMessageAttributes all test it first.
     */
    GetConsultDetailByIdResponse consultDetail;
    private ChatFragment chatFragment;

    /**
     * Records which flow a doctor picked through the "/select/main" route belongs to. 0 continues
     * to appointment sources, 1 to transfer dates and 8 to the doctor-card dialog; dispatchAction
     * sets it and sendDoctorCard reads it.
     */
    private int serviceMode;
    /**
     * Copied from the consult's expert value in loadConsultDetail. A value of 1 adds an "expert"
     * attribute to outgoing messages and marks recommended team doctors as expert in the card.
     */
    private int expertType;//是否为名医
    /**
     * Whether this consultation already has chat. It is set from the consult detail, from a "true"
     * reply in reportMessage, or from ChatFragment.MessageEvent, and it decides which button
     * buildActionButton makes.
     */
    private boolean hasChat = false;
    /**
     * True when the logged-in doctor id matches the consult's executing doctor. It gates the
     * finish button and the add-message entry for team consultations.
     */
    private boolean isExeDoctor;
    /**
     * Set when the doctor taps the add-message button after the consultation has ended. While it
     * is true, the next reported message is handled as the patient-side supplement, and
     * checkConsultStatus does not show the add-message entry again. It is cleared once the status
     * update succeeds.
     */
    private boolean isSendingAdditionalMessage = false;
    private boolean pendingFlag = true;
    /**
     * Public and static. Set when a doctor recommendation starts; cleared when sendDoctorCard
     * handles the pick or when the activity is destroyed.
     */
    public static boolean doctorCardPending = false;
    /**
     * The last three action-bar click times in uptime milliseconds, oldest first. The triple-tap
     * check compares the oldest of them with the current time.
     */
    private long[] clickTimestamps = new long[3];


    /**
     * Drop-down holding the finish and return-consultation entries. It opens under the finish
     * action button.
     */
    private DropdownPopup popupWindow;
    /**
     * Horizontal pixel offset for the drop-down, taken from the space_20 dimension.
     */
    private int popupOffset;
    /**
     * Reminder banner placed just below the action bar. Only updateInquireTipVisibility, the close
     * button and endInquire change its visibility.
     */
    private ViewGroup inquireTipView;
    /**
     * Bottom overlay that covers the input area while the consultation is locked or ended. It
     * contains both the add-message layout and the finish hint text.
     */
    private View maskView;
    private TextView finishHintText;
    private RelativeLayout addMessageLayout;
    /**
     * Copied from the consult in loadConsultDetail and passed on by refuseInquire.
     */
    private String appId;
    /**
     * Taken from the last message's "groupName" attribute in onCreate. onSetMessageAttributes puts
     * it on outgoing messages until consultDetail is loaded and supplies its own value.
     */
    private String groupName;
    /**
     * Kept so the doctor-card dialog built in sendDoctorCard stays referenced after it is shown.
     */
    private Dialog doctorCardDialog;
    /**
     * Kept so the copy button inside the dialog can dismiss it.
     */
    private Dialog copyDialog;//复制功能
    /**
     * The one action-bar item, built and rebuilt by buildActionButton.
     */
    private ActionbarFrameLayout.ActionItem2 actionButton;

    /* 默认的咨询单id */
    private int defaultInquireId;
    /* 当前的咨询单id */
    private int inquireId;

    /**
     * Launches the chat for a conversation user id and a consultation id; an empty userId launches
     * nothing. The extras set chatType 2 and bussType "3", and the consultation id goes under
     * "inquireId", which initRootFragment reads as defaultInquireId.
     */
    public static void start(Context context, String userId, int consultId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        Intent intent = new Intent(context, ChatActivityForEprescribing.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "3");
        intent.putExtra("inquireId", consultId);
        context.startActivity(intent);
    }

    /**
     * Handles both drop-down entries. The finish entry first asks the server whether the
     * consultation can end. The other entry opens BackChatActivity with inquireId, falling back to
     * defaultInquireId when inquireId is zero or negative. The drop-down is dismissed in both
     * cases.
     */
    private ClickListener actionClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.complete_inquire) {
                //完成问诊
                checkCanComplete();
            } else {
                //退回问诊
                BackChatActivity.start(ChatActivityForEprescribing.this, inquireId <= 0 ? defaultInquireId : inquireId);
            }
            popupWindow.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the views registered through setClickableItems in onCreate.
        int id = v.getId();
        if (id == R.id.iv_close) {
            inquireTipView.setVisibility(View.GONE);
            // Writes false under a key made of the prefix plus the current id, so the tip stays
            // hidden for this consultation only. For example, consultation 1234 stores the prefix
            // followed by "1234", and updateInquireTipVisibility reads that same key with a
            // default of true.
            PreferenceHelper.putValue(AppConstants.PREF_NAME, AppConstants.INQUIRE_TIP_KEY_PREFIX.concat(String.valueOf(inquireId)), Boolean.valueOf(false));
        } else if (id == R.id.tv_chat_appoint) {
            // The four toolbar shortcuts pass the same action names as the extended menu, so both
            // paths share dispatchAction's ID card check.
            dispatchAction("预约");
        } else if (id == R.id.tv_chat_examination) {
            dispatchAction("检查");
        } else if (id == R.id.tv_recipe) {
            dispatchAction("开处方");
        } else if (id == R.id.tv_chat_transfert) {
            dispatchAction("转诊");
        } else if (id == R.id.btnAddMessage) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // From now on, reportMessage treats the next reported message as the supplement, and
            // checkConsultStatus keeps the add-message entry hidden.
            isSendingAdditionalMessage = true;
            maskView.setVisibility(View.GONE);
            // Shows the prescription shortcut again and reattaches its click handler, because the
            // mask had hidden it.
            setupRecipeAddListener();
        }
    }


    /**
     * Routes an action by name and does nothing while consultDetail is null. The doctor
     * recommendation skips the ID card check. Every other action runs only when checkPatientIdCard
     * returns true, which normally happens on the re-entrant call made from that method's success
     * callback.
     */
    private void dispatchAction(String actionName) {
        if (consultDetail != null) {
            if (actionName.equals("推荐医生")) {
                doctorCardPending = true;
                if (consultDetail.patient != null) {
                    //存储当前的患者名字
                    PreferenceHelper.putValue("DoctorCardDialog", AppConstants.DOCTOR_CARD_KEY, (Object) consultDetail.patient.getPatientName());
                }
                serviceMode = 8;
                // The chosen doctor comes back through the DoctorListener subscribed in onCreate,
                // which calls sendDoctorCard while serviceMode is 8.
                ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
            } else if (ChatActivityForEprescribing.checkPatientIdCard(consultDetail.patient, getActivity(), actionName)) {
                // Puts the verified card number on the patient so that every screen opened below
                // receives it.
                consultDetail.patient.setIdcard(patientIdCard);
                switch (actionName) {
                    case "预约":
                        serviceMode = 0;
                        // The appointment path passes 4 to the selector and the transfer path
                        // passes 1. The chosen doctor then returns through sendDoctorCard, which
                        // reads serviceMode.
                        ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                        break;
                    case "转诊":
                        serviceMode = 1;
                        ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                        break;
                    case "检查":
                        // Opens the hospital list for examinations with this patient and a null
                        // check request.
                        ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", consultDetail.patient)
                                .withSerializable("checkRequest", (Serializable) null).navigation(this);
                        break;
                    case "开处方":
                        // Reverses the conversation's message list and stops at the first detail
                        // message, which is the last one in the order the conversation returned.
                        // Its description goes along to the prescription check; with no detail
                        // message, the description stays empty.
                        List<EMMessage> messageList = EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.GroupChat, true).getAllMessages();
                        Collections.reverse(messageList);
                        String inquiryDesc = "";
                        for (EMMessage msg : messageList) {
                            if (MessageTxtImageUtils.isDetailMessage(msg)) {
                                Uri uri = MessageTxtImageUtils.getUri(msg);
                                inquiryDesc = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class)
                                        .getDesc();
                                break;
                            }
                        }
                        // PatientVerifier receives the whole consult detail together with the
                        // description found above.
                        PatientVerifier.getInstance().checkAndStartRecipe(this, consultDetail, 4, true, inquiryDesc);
                        break;
                }
            }
        }
    }

    /**
     * 开始预约
     *
     * @param evt 号源事件
     */
    public void startAppoint(AppointSourceEvent evt) {
        // Opens appointment submission with the chosen source and the patient. This class's name
        // is passed under "clearTopAcitivity".
        ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity", ChatActivityForEprescribing.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", evt)
                .withSerializable("patient", consultDetail.patient)
                .navigation(getActivity());
    }

    /**
     * On the fragment's synchronization event, hides the keyboard and reads the consultation
     * status again.
     */
    public void onEventMainThread(ChatFragment.synchronization event) {
        getActivity().hideSoftKeyBoard();
        checkConsultStatus();
    }

    /**
     * 打开问诊详情
     *
     * @param inquiryId 问诊单id
     */
    private void openInquireDetail(int inquiryId) {
        // Opens the consultation detail with its buttons hidden. Clicks on detail-message bubbles
        // use this.
        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(inquiryId)).withBoolean("needButtonHide", Boolean.valueOf(true)).navigation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup below is skipped when AppSession does not allow this activity.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);

        mHintView.getActionBar().setTitle("在线复诊问诊");
        // The conversation's last message supplies groupName and, through its "busId" attribute,
        // the current consultation id. For example, busId "1234" makes inquireId 1234. An
        // attribute of "0", a missing attribute, or a non-numeric value that throws leaves
        // inquireId at defaultInquireId.
        EMConversation currentConversation = EMClient.getInstance().chatManager()
                .getConversation(userId, EMConversation.EMConversationType.GroupChat, true);
        EMMessage message = null;
        if (currentConversation != null) {
            message = currentConversation.getLastMessage();
        }
        inquireId = defaultInquireId;
        if (message != null) {
            groupName = message.getStringAttribute("groupName", "");
            try {
                inquireId = Integer.valueOf(message.getStringAttribute("busId", "0"));
            } catch (Exception ignored) {
            }
        }
        // A zero id, whether parsed from "0" or left by an unset default, is replaced by
        // defaultInquireId.
        if (inquireId == 0) {
            inquireId = defaultInquireId;
        }
        LogUtils.e("" + userId);

        //初始化菜单
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_chat_popupwindow, null);
        popupOffset = getResources().getDimensionPixelOffset(R.dimen.space_20);
        // Both entries share actionClickListener, which tells them apart by view id.
        popupWindow = new DropdownPopup(this, view);
        view.findViewById(R.id.complete_inquire).setOnClickListener(actionClickListener);
        view.findViewById(R.id.back_inquire).setOnClickListener(actionClickListener);

        // Runs asynchronously. On success it calls agreeConsult, which then calls
        // checkConsultStatus, and it uses the inquireId settled above.
        loadConsultDetail();
        //初始化问诊提醒
        inquireTipView = (ViewGroup) getLayoutInflater().inflate(R.layout.ngr_recipe_view_pop_inquire_chat, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inquireTipView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        // A top margin equal to the action-bar height places the banner just below the bar instead
        // of behind it.
        layoutParams.topMargin = mHintView.getActionBarHeight();
        inquireTipView.setLayoutParams(layoutParams);
        mHintView.addView(inquireTipView);
        // Stays hidden until checkConsultStatus unlocks the input and updateInquireTipVisibility
        // decides.
        inquireTipView.setVisibility(View.GONE);
        //初始化遮罩层
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        // Bottom gravity pins the mask over the input area of the chat.
        params.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(params);
        mHintView.addView(maskView);
        addMessageLayout = (RelativeLayout) maskView.findViewById(R.id.rlAddMessage);
        finishHintText = (TextView) maskView.findViewById(R.id.tvFinshHint);
        // Hidden until a status check or the detail load finds the consultation locked or ended.
        maskView.setVisibility(View.GONE);
        //初始化点击事件
        setClickableItems(new int[]{R.id.tv_chat_appoint, R.id.tv_chat_examination, R.id.tv_chat_transfert, R.id.iv_close, R.id.tv_recipe, R.id.btnAddMessage});
        // Needed for the onEventMainThread handlers below; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录最近三次点击时间，500毫秒内连点三次时弹出上传日志确认框
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                // Example: clicks at uptimes 1000, 1200 and 1400 leave [1000, 1200, 1400], and
                // 1000 >= 1400 - 500 = 900, so the dialog shows. A fourth click at 2000 gives
                // [1200, 1400, 2000], and 1200 < 1500, so nothing happens.
                if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - 500)) {
                    new ConfirmDialog.AlertDialogBuilder(ChatActivityForEprescribing.this).setMessage("是否上传日志")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {//弹窗显示
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sets the log folder and file name, which contains the
                                    // consultation id, before the thread starts, because
                                    // writeLogLine reads these fields.
                                    logDirectory = AppBootstrap.getInstance().getCacheDir2() + "/ChatLog/";
                                    logFileName = inquireId + "log.txt";
                                    ToastHelper.show("开始上传，请稍后", Toast.LENGTH_SHORT);
                                    // The upload runs on a plain background thread, and any
                                    // exception it throws is swallowed.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                uploadChatLog();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }.start();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
            }
        });
        // Both subscriptions last until the activity is destroyed, through bindUntilEvent.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                sendDoctorCard(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        // Appointment sources chosen on the selector screens come back here and continue in
        // startAppoint.
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent evt) {
                startAppoint(evt);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Continues an action after a doctor has been picked. Modes 0 and 1 route onward with the
     * patient and the stored card number. Mode 8 shows a confirmation dialog and, on send, posts
     * the doctor card on EventBus. Any other serviceMode does nothing.
     */
    private void sendDoctorCard(Doctor doctor1) {
        if (serviceMode != 8 && !StringUtils.isEmpty(patientIdCard)) {
            consultDetail.patient.setIdcard(patientIdCard);
        }
        if (serviceMode == 0) {
            ARouter.getInstance().build("/select/appointsource").withSerializable("patient", consultDetail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor1).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
        } else if (serviceMode == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("patient", consultDetail.patient)
                    .withSerializable("doctor", doctor1).withString("clearTopClassName", ChatActivityForEprescribing.class.getName())
                    .navigation(getActivity());
        } else if (serviceMode == 8) {
            // Cleared before the null check, so the pending state ends even when no doctor came
            // back.
            doctorCardPending = false;
            if (doctor1 == null) {
                return;
            }
            // Builds and inflates the dialog with ActivityStack's top activity, not with this
            // activity.
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            View view = View.inflate(ActivityStack.getTopActivity(), R.layout.ngr_recipe_item_dialog_doctor, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_department_hospital = (TextView) view.findViewById(R.id.tv_department_hospital);
            TextView view_bager = (TextView) view.findViewById(R.id.view_bager);

            view_bager.setVisibility(View.GONE);
            DoctorUtils.displayAvatar(doctor1, iv_photo);
            tv_name.setText(doctor1.name + "  " + doctor1.proTitleText);
            tv_department_hospital.setText(doctor1.professionText + "  " + doctor1.organText);
            // The title uses the patient name stored by dispatchAction, or an empty string when
            // none was stored.
            final String patientName = PreferenceHelper.getStringValue("DoctorCardDialog", AppConstants.DOCTOR_CARD_KEY, "");
            builder.setTitle("推荐给" + patientName);
            builder.setView(view);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Only the fields copied here, plus patientName, end up in the card JSON.
                    Doctor doctor = new Doctor();
                    doctor.setDoctorId(doctor1.doctorId);
                    doctor.name = doctor1.name;
                    doctor.setPhoto(doctor1.getPhoto());
                    doctor.setGender(doctor1.getGender());
                    doctor.setOrganText(doctor1.getOrganText());
                    doctor.organProfessionText = doctor1.organProfessionText;
                    doctor.setProTitleText(doctor1.proTitleText);
                    doctor.setTeams(doctor1.getTeams());
                    doctor.patientName = patientName;
                    // Marks the card as expert only for team doctors, and only when this consult's
                    // expertType is 1.
                    if (doctor1.getTeams()) {
                        if (ChatActivityForEprescribing.this.expertType == 1) {
                            doctor.setExpert(true);
                        }
                    }
                    Gson gson = new Gson();
                    String doctorJson = gson.toJson(doctor);
                    LogUtils.e("---" + doctorJson);
                    // Posted as a plain String event, so the card goes to EventBus subscribers
                    // that take String events.
                    EventBus.getDefault().post(doctorJson);
                    // Hands this class to ActivityStack.finishBefore before closing the dialog.
                    ActivityStack.finishBefore(ChatActivityForEprescribing.class);

                    dialog.dismiss();
                }
            });
            doctorCardDialog = builder.create();
            doctorCardDialog.show();
        }
    }

    /**
     * Runs on the upload thread. It writes each message of the group conversation to the log file
     * as one line with its formatted time. It then posts that file, the doctor id, the
     * consultation id and the access-token header to Config.uploadUrl, and UploadCallback reports
     * the outcome with a toast.
     */
    private void uploadChatLog() {
        List<EMMessage> messageList = EMClient.getInstance().chatManager()
                .getConversation(userId, EMConversation.EMConversationType.GroupChat, true)
                .getAllMessages();
        for (EMMessage msg : messageList) {
            String log = msg.toString() + " ,message time:" + DateUtils.formatTimestamp(msg.getMsgTime());
            writeLogLine(log);
        }
        UploadCallback uploadCallback = new UploadCallback();
        RequestParams params = new RequestParams();

        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        // logFile is the file writeLogLine last opened in the loop above.
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", "" + inquireId);
        // The HttpUtils timeout is 180 * 1000 = 180000 ms.
        HttpUtils httpUtils = new HttpUtils(180 * 1000);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.uploadUrl, params, uploadCallback);
        LogUtils.e("");

    }

    /**
     * writeLogLine sets it, and uploadChatLog attaches it to the request.
     */
    private File logFile;
    private String logDirectory;
    private String logFileName;

    /**
     * Appends one line followed by CRLF. ensureLogFile first creates the folder and file, then a
     * RandomAccessFile seeks to the current length, so every call adds at the end. Errors are only
     * logged, and that line is lost.
     */
    public void writeLogLine(String line) {
        ensureLogFile(logDirectory, logFileName);
        String logPathName = logDirectory + logFileName;
        String logLine = line + "\r\n";
        try {
            logFile = new File(logPathName);
            if (!logFile.exists()) {
                Log.d("TestFile", "Create the file:" + logPathName);
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            // "rwd" mode writes each content update to the storage device synchronously.
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            raf.seek(logFile.length());
            raf.write(logLine.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Creates the folder and then the empty file when they are missing. It returns the File object
     * whether or not creation worked; failures are printed and not rethrown.
     */
    public File ensureLogFile(String path, String name) {
        ensureDirectory(path);
        File file = null;
        try {
            file = new File(path + name);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses File.mkdir, which creates only the last folder in the path, so the parent folder must
     * already exist.
     */
    public static void ensureDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", "" + e);
        }
    }

    /**
     * Shows the tip when the per-consultation preference, which defaults to true, is set and the
     * input is unlocked. inputLocked starts true, so the tip stays hidden until checkConsultStatus
     * unlocks the input.
     */
    private void updateInquireTipVisibility() {
        boolean shouldShow = PreferenceHelper.getBooleanValue(AppConstants.PREF_NAME, AppConstants.INQUIRE_TIP_KEY_PREFIX.concat(String
                .valueOf(inquireId)), true);
        if (shouldShow && !inputLocked) {
            inquireTipView.setVisibility(View.VISIBLE);
        } else {
            inquireTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the status again on every resume once the detail has loaded. Before that, the load
     * chain makes the first check itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (consultDetail != null) {
            checkConsultStatus();
        }
    }

    /**
     * Picks the action-bar item. With chat history, non-team consults and team consults run by
     * this doctor get "结束", which opens the drop-down. Without chat, non-team consults get "拒绝问诊",
     * which refuses the consultation. The remaining cases get a blank item that does nothing.
     * Later calls clear the bar first, so callers that add the result leave only one item.
     */
    private ActionbarFrameLayout.ActionItem2 buildActionButton() {
        if (actionButton == null) {
            if (hasChat) {
                if ((consultDetail != null && consultDetail.consult != null && consultDetail.consult.getTeams() && isExeDoctor) || (consultDetail != null
                        && consultDetail.consult != null && !consultDetail.consult.getTeams())) {
                    actionButton = new ActionbarFrameLayout.ActionItem2("结束") {
                        @Override
                        public void onItemClick(View view) {
                            showPopup(view);
                        }
                    };
                } else {
                    actionButton = new ActionbarFrameLayout.ActionItem2("   ") {
                        @Override
                        public void onItemClick(View view) {
                        }
                    };
                }
            } else {
                if (consultDetail != null && consultDetail.consult != null && !consultDetail.consult.getTeams()) {
                    actionButton = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {
                        @Override
                        public void onItemClick(View view) {
                            refuseInquire();
                        }
                    };
                } else {
                    actionButton = new ActionbarFrameLayout.ActionItem2("   ") {
                        @Override
                        public void onItemClick(View view) {
                        }
                    };
                }
            }
            // Blue text is set only when the item is first built.
            actionButton.textColor = getColorBase(R.color.textColorBlue);
        } else {
            // Removes the current item before building a replacement, so the caller's addAction
            // does not stack a second button.
            mHintView.getActionBar().clearActions();
            if (hasChat) {
                if ((consultDetail != null && consultDetail.consult != null && consultDetail.consult.getTeams() && isExeDoctor) || (consultDetail != null
                        && consultDetail.consult != null && !consultDetail.consult.getTeams())) {
                    actionButton = new ActionbarFrameLayout.ActionItem2("结束") {
                        @Override
                        public void onItemClick(View view) {
                            showPopup(view);
                        }
                    };
                }
            } else if (consultDetail != null && consultDetail.consult != null && !consultDetail.consult.getTeams()) {
                actionButton = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {
                    @Override
                    public void onItemClick(View view) {
                        refuseInquire();
                    }
                };
            } else {
                actionButton = new ActionbarFrameLayout.ActionItem2("   ") {
                    @Override
                    public void onItemClick(View view) {
                    }
                };
            }
        }
        return actionButton;
    }

    /**
     * 处理咨询单回退
     */
    public void onEventMainThread(BackChatActivity.ConsultBackEvent event) {
        // When a consultation is sent back, closes the extended menu and changes the mask hint to
        // say the fee is refunded to the patient.
        chatFragment.getInputMenu().hideExtendMenuContainer();
        finishHintText.setText("问诊已退回，问诊费用将全部退还给患者");
    }

    private void showPopup(View view) {
        // toggleAt closes the drop-down when it is already open, so a second tap on the button
        // hides it.
        popupWindow.toggleAt(view, popupOffset, 0);
    }

    private void refuseInquire() {
        // Sends defaultInquireId, not inquireId, together with requestMode 2 and the consult's
        // appId.
        ARouter.getInstance().build("/inquire/jujue").withInt("ConsultId", Integer.valueOf(defaultInquireId)).withInt("requestMode", Integer.valueOf(2))
                .withSerializable("appId", (Serializable) appId).navigation(this);
    }

    /**
     * 检查是否可以完成问诊
     */
    private void checkCanComplete() {
        // Asks the server whether the patient has received a reply. "1" goes on to the
        // confirmation dialog, "0" asks the doctor to retry later, and any other reply says the
        // patient has already ended the consultation. A failed request shows nothing.
        GetHasChatByConsultId req = new GetHasChatByConsultId();
        req.inquireId = inquireId <= 0 ? defaultInquireId : inquireId;
        JsonHttpUtil.getRequest(req, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String data) {
                if ("1".equals(data)) {
                    //允许结束问诊
                    confirmEndInquire();
                } else if ("0".equals(data)) {
                    ToastHelper.showShort("抱歉，患者尚未收到您的答复，请稍后重试");
                } else {
                    ToastHelper.showShort("患者已结束该问诊单");
                }
                // Closes the extended menu after every reply.
                chatFragment.getInputMenu().hideExtendMenuContainer();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * 确认结束问诊
     */
    private void confirmEndInquire() {
        // The dialog message is an HTML string resource rendered with Html.fromHtml.
        new ConfirmDialog.AlertDialogBuilder(ChatActivityForEprescribing.this)
                .setMessage(Html.fromHtml(getString(R.string.ngr_recipe_inquire_dialog))).setPositiveButton(getString(R
                .string.ngr_recipe_inquire_queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endInquire();
            }
        }).setNegativeButton(getString(R.string.ngr_recipe_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Ends the consultation on the server behind a loading dialog. On success, the screen switches
     * to the ended state with the add-message entry showing; a failure shows the server message.
     */
    private void endInquire() {
        LoadingDialog.show(this);
        EndInquireRequest req = new EndInquireRequest();
        req.inqrieId = inquireId;

        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                LoadingDialog.dismiss();
                //重新刷新咨询详情
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
                //显示添加患方消息界面
                maskView.setVisibility(View.VISIBLE);
                showAddMessageLayout();
                mHintView.getActionBar().clearActions();
                inquireTipView.setVisibility(View.GONE);
                // Same per-consultation key as the close button, so the tip stays hidden for this
                // consultation from now on.
                PreferenceHelper.putValue(AppConstants.PREF_NAME, AppConstants.INQUIRE_TIP_KEY_PREFIX.concat(String.valueOf(inquireId)), Boolean.valueOf(false));
                getActivity().hideSoftKeyBoard();
                // Hides the prescription shortcut, since no prescription can be added after the
                // end.
                chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                ToastHelper.showShort(msg);
            }
        });
    }

    /**
     * True while the consultation is locked. It starts true, only checkConsultStatus changes it,
     * and it keeps the tip hidden.
     */
    private boolean inputLocked = true;

    /**
     * 检查当前咨询单状态
     */
    private void checkConsultStatus() {
        // Reads the consultation's state and sets up the screen to match. When the group is
        // disabled, it locks the input, hides the prescription shortcut, clears the bar and may
        // offer the supplement entry. When the group is enabled, it adds the right button, unlocks
        // the input and restores the shortcut. A null response or a failed request leaves the
        // screen as it is.
        ConsultMessageService_checkConsultStatusRequset req = new ConsultMessageService_checkConsultStatusRequset();
        req.consultId = inquireId;
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                ConsultMessageService_checkConsultStatusResponse response = (ConsultMessageService_checkConsultStatusResponse) data;
                if (response == null)
                    return;
                if (!response.groupEnable) {
                    //锁定
                    inputLocked = true;
                    maskView.setVisibility(View.VISIBLE);
                    chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                    // Clears the action bar only when it holds items.
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().clearActions();
                    }
                    // Shows the entry only while no supplement has been saved and none is being
                    // sent.
                    if (!response.hasAdditionMessage && !isSendingAdditionalMessage) {//结束问诊后如果未发送完患方补充信息则显示输入框，否则不显示
                        //隐藏本次问诊不同角色显示：多学科未开启审批通知时，执行医生显示，审批通知未完成时，主要或邀请医生都显示；
                        if (consultDetail != null && consultDetail.consult != null && ((!consultDetail.consult.getTeams() || (1 != consultDetail.consult.getGroupMode())) || (consultDetail.consult.getTeams()
                                && 1 == consultDetail.consult.getGroupMode() && isExeDoctor))) {
                            showAddMessageLayout();
                        }
                    }
                } else {
                    //解锁
                    if (mHintView.getActionBar().getActionCount() <= 0) {
                        if (consultDetail != null && consultDetail.consult != null && consultDetail.consult.getTeams() && 1
                                == consultDetail.consult.getGroupMode()) {//多学科开启审批后，判断执行医生与不同问诊状态，来决定是否展示按钮
                            // In team group mode 1, the executing doctor gets the button only
                            // after chat has started; all other doctors get none.
                            if (isExeDoctor) {//判断是否是执行医生
                                if (hasChat) {//判断是否有过聊天，有的话显示结束问诊按钮，没有则不显示
                                    mHintView.getActionBar().addAction(buildActionButton());
                                } else {
                                    if (mHintView.getActionBar().getActionCount() > 0) {
                                        mHintView.getActionBar().clearActions();
                                    }
                                }
                            } else {
                                if (mHintView.getActionBar().getActionCount() > 0) {
                                    mHintView.getActionBar().clearActions();
                                }
                            }
                        } else {
                            mHintView.getActionBar().addAction(buildActionButton());
                        }
                    }
                    inputLocked = false;
                    maskView.setVisibility(View.GONE);
                    setupRecipeAddListener();
                    // forceLoadNormal is called only while inquireId is still the default id or
                    // zero.
                    if (inquireId == defaultInquireId || inquireId == 0) {
                        chatFragment.forceLoadNormal();
                    }
                }
                // Runs after both branches, so the tip follows the new inputLocked value.
                updateInquireTipVisibility();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    //显示补充患方信息入口，隐藏结束提示
    private void showAddMessageLayout() {
        // Shows the supplement entry and hides the finished hint; they share the mask and only one
        // is visible at a time.
        addMessageLayout.setVisibility(View.VISIBLE);
        finishHintText.setVisibility(View.GONE);
    }

    /**
     * 载入咨询单详情
     */
    private void loadConsultDetail() {
        // Makes no request while there is no consultation id.
        if (inquireId == 0) {
            return;
        }
        LoadingDialog.show(this);
        GetConsultDetailById get = new GetConsultDetailById();
        get.inquireId = inquireId;
        JsonHttpUtil.postRequest(get, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(final Serializable data) {
                LoadingDialog.dismiss();
                GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) data;
                if (response == null) {
                    return;
                }

                consultDetail = response;
                if (consultDetail.consult == null)
                    return;
                // Switches to the follow-up consultation. For example, if the detail for 1234
                // returns newestConsultId 1300, status checks, reports and message attributes from
                // now on use 1300.
                if (consultDetail.newestConsultId > 0) {
                    //当前问诊已结束且已生成新的问诊
                    inquireId = consultDetail.newestConsultId;
                }
                // Turns the executing doctor id into a String so it can be compared with
                // AppSession.doctorId using equals.
                isExeDoctor = AppSession.doctorId.equals("" + consultDetail.consult.getExeDoctor());
                // A requestMpiUrt of 0 shows the mask straight away, before the status check runs.
                if (response.consult.requestMpiUrt == 0) {
                    //添加补充患方信息
                    maskView.setVisibility(View.VISIBLE);
                }
                chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                // hasChat arrives as a String. parseBoolean returns true only for "true", ignoring
                // case, and returns false for null.
                hasChat = Boolean.parseBoolean(consultDetail.consult.hasChat);
                appId = consultDetail.consult.appId;
                expertType = consultDetail.consult.getExpert();
                // agreeConsult reads consultDetail.consult, which the null check above guarantees
                // here.
                agreeConsult();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public Fragment initRootFragment() {

        // Builds the chat fragment from the intent extras. It also sets userId and
        // defaultInquireId, which the rest of the activity reads.
        chatFragment = new ChatFragment();
        //将参数带过去
        userId = getIntent().getExtras().getString("userId");
        defaultInquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle args = getIntent().getExtras();
        // This local Detail, the cached consultation message from MessageStore, hides the
        // consultDetail field of the same name. When the field is already loaded, the cache
        // entry's timestamp is set from the session start time and stored back.
        Detail consultDetail = MessageStore.getInquireDetail(defaultInquireId);
        if (this.consultDetail != null) {
            consultDetail.timestamp = DateUtils.parseTimeMillis(this.consultDetail.consult.getSessionStartTime());
            MessageStore.putInquire(consultDetail);
        }

        if (consultDetail != null) {
            // The cached detail is passed to the fragment only when one exists.
            args.putSerializable("msg_detail", consultDetail);
        }
        args.putString("bussType", "3");
        LogUtils.e("---" + args.getString("bussType"));
        args.putString("userId", userId);
        chatFragment.setArguments(args);

        // Makes this activity the fragment's helper and phrasebook listener, so the overrides
        // below receive its callbacks.
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }


    /**
     * 处理新创建的问诊单(追加问诊)
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        // Ignores new consultations that belong to other conversations.
        if (event.toChatuserName.equals(userId)) {
            //刷新问诊单详情
            inquireId = event.mDetail.getId();
            // The new id becomes both the current and the default id, and it is written back into
            // the intent so later reads of the "inquireId" extra get it too.
            defaultInquireId = inquireId;
            getIntent().putExtra("inquireId", inquireId);
            //重新载入中间部分UI
            this.loadConsultDetail();
        }
    }

    /**
     * Every EMMessage posted on EventBus is reported to the server.
     */
    public void onEventMainThread(EMMessage event) {
        reportMessage(event);
    }

    public void onEventMainThread(ChatFragment.MessageEvent event) {
        LogUtils.e("12321434");
        // A message sent from the fragment counts as chat, so the button is rebuilt, possibly as
        // "结束".
        hasChat = true;
        mHintView.getActionBar().addAction(buildActionButton());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag so a recommendation that never finished does not carry over to
        // the next instance.
        doctorCardPending = false;
        EventBus.getDefault().unregister(this);
        // Tells the consultation list to reload after this chat closes.
        EventBus.getDefault().post(new InquireListNeedRefresh());
    }

    /**
     * Reports a message to the server with a type code and content. Image text messages are 2,
     * doctor cards 100 and other text 1. Voice messages are 3, with their secret, length and
     * remote URL as JSON. Any other type is sent as 1 with null content. The uuid attribute set by
     * onSetMessageAttributes goes with it.
     */
    public void reportMessage(final EMMessage message) {
        final String content;
        final int msgType;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                msgType = 2;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isDoctor((EMTextMessageBody) message.getBody())) {
                msgType = 100;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            } else {// 普通聊天文字消息
                msgType = 1;
                content = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            msgType = 3;
            VoiceBean voiceBean = new VoiceBean(); // 语音消息对象
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            Gson gson = new Gson();
            String json = gson.toJson(voiceBean);
            Log.e("--------", "---" + json);
            content = json.toString();
        } else {
            msgType = 1;
            content = null;
        }

        ReceiveMessageFromDoctor req = new ReceiveMessageFromDoctor();
        req.uuid = message.getStringAttribute("uuid", "");
        req.inquireId = this.inquireId;
        // The server report uses bussType "2", while message attributes use busType "3".
        req.bussType = "2";
        req.msg = content;
        req.msgType = msgType;
        JsonHttpUtil.getRequest(req, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String data) {
                // A successful report clears the fragment's static flag and turns a message marked
                // FAIL by an earlier report back to SUCCESS.
                if (ChatFragment.onlyneedToServer) {
                    ChatFragment.onlyneedToServer = false;
                }
                if (message.status() == EMMessage.Status.FAIL) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                }

                // A null reply stops here. A reply of "true", the first time, marks chat as
                // started and rebuilds the button.
                if (data == null)
                    return;
                if (Boolean.parseBoolean(data) && !hasChat) {
                    LogUtils.e("----hasChat");
                    hasChat = true;
                    mHintView.getActionBar().addAction(buildActionButton());
                }
                // Handles a sent supplement: it closes the menu and keyboard, covers the input
                // again and shows the finished hint. It then tells the server which message, by
                // uuid, was the supplement.
                if (isSendingAdditionalMessage) {
                    //发送完毕患方补充信息
                    //隐藏扩展菜单容器
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    //收起软键盘
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    maskView.setVisibility(View.VISIBLE);
                    chatFragment.mTextviewgotoaddrecipe.setVisibility(View.GONE);
                    //显示不同遮罩提示
                    finishHintText.setVisibility(View.VISIBLE);
                    addMessageLayout.setVisibility(View.GONE);
                    //改变状态
                    ConsultMessage_updateAdditionalMessStatusRequset updateReq = new ConsultMessage_updateAdditionalMessStatusRequset();
                    updateReq.uuid = message.getStringAttribute("uuid", "");
                    updateReq.inquireId = inquireId;
                    JsonHttpUtil.postRequest(updateReq, new JsonHttpUtil.SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            //发送状态变成功
                            isSendingAdditionalMessage = false;
                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                            // Only error code 609 shows its message; other failures leave
                            // isSendingAdditionalMessage set.
                            if (code == 609) {
                                ToastHelper.show(msg, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failed report marks the message FAIL and sets the fragment's static flag.
                ChatFragment.onlyneedToServer = true;
                message.setStatus(EMMessage.Status.FAIL);
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Intents carrying "ngr_flag_clear_top" are ignored entirely.
        if (intent.getBooleanExtra("ngr_flag_clear_top", false))
            return;
        String userId = intent.getStringExtra("userId");
        // The same conversation goes to super. A different conversation finishes this activity and
        // starts a new one with the incoming intent.
        if (this.userId.equals(userId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handed entirely to the fragment, which decides whether to leave.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Tags each outgoing message with the consultation id, business type 3, the doctor's
        // avatar, gender and name, a fresh uuid, and the voice length where it applies. It also
        // adds a push-title extension. Text messages are then reported. Once the detail is loaded,
        // appId, openId and a groupName built from the patient name are added.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", "" + inquireId);
        setMessageAttribute(message, "busType", "3");
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        // A new uuid for each message; reportMessage and the supplement status update send it back
        // so the server can match the message.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());

        // Stored as an int attribute, and only when the consult is marked expert.
        if (expertType == 1) {
            message.setAttribute("expert", expertType);
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            setMessageAttribute(message, "voiceSeconds", "" + voiceMessageBody.getLength());
        }
        // Uses the groupName taken from the last message; it is replaced further down once
        // consultDetail exists.
        if (!TextUtils.isEmpty(groupName)) {
            setMessageAttribute(message, "groupName", groupName);
        }
        // Builds a JSON object with an "em_push_title" field holding the notifier's ticker text,
        // and stores it as the "em_apns_ext" attribute. An IOException is only printed and the
        // attribute is left off.
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = JsonParse.getInstance().getJsonFactory().createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            g.writeEndObject();
            g.close();
            setMessageAttribute(message, "em_apns_ext", sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only text messages are reported from here, before the detail check, so they are reported
        // even while consultDetail is null.
        if (message.getType() == EMMessage.Type.TXT) {
            reportMessage(message);
        }


        // Without a loaded detail, the message keeps the groupName copied from the conversation.
        if (consultDetail == null) {
            return;
        }
        setMessageAttribute(message, "appId", consultDetail.consult.appId);
        setMessageAttribute(message, "openId", consultDetail.consult.openId);
        // Replaces groupName with the requesting patient's name followed by the string resource.
        setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + getString(R.string
                .ngr_recipe_emr_dezixianxufang));
    }

    /**
     * Null values are skipped, so EMMessage.setAttribute never gets null, and an attribute already
     * set under that key keeps its value.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        }
        message.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String username) {
        // Only usernames containing "patient" open the patient page; avatar clicks on anything
        // else are ignored.
        if (username.contains("patient")) {
            /* 跳转到患者界面 */
            PatientAvatarLoader.startPatientInfo(this, consultDetail.patient.getMpiId(), false);
        }
    }

    @Override
    public boolean onMessageBubbleClick(final EMMessage message) {
        // The checks run in this order, and the first match returns true to say the click is
        // handled. A message matching none returns false for ChatFragment to handle. A non-numeric
        // busId is ignored but the click still counts as handled.
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException ignored) {
            }
            return true;
        }
        // Loads the lab report first. A report with no file id opens a detail screen picked by
        // rePortType; one with a file id opens the remote PDF viewer.
        if (MessageTxtImageUtils.isExamination(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                final MessageExamination examination = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MessageExamination.class);
                final int reportId = examination.labReportId;
                LabReportDetailRequest request = new LabReportDetailRequest(this, reportId, 2, AppSession.doctor.mobile, "Android");
                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> response) {
                        ObjectMapper mapper = Config.jsonMapper;

                        // Parses the response only when the raw text contains "code":200; other
                        // responses are dropped with no message.
                        if (response.result.contains("\"code\":200")) {
                            GetReportDetailByIdResponse res = null;
                            try {
                                res = mapper.readValue(response.result, GetReportDetailByIdResponse.class);
                                String fileId = res.getBody().fileId;

                                if (StringUtils.isEmpty(fileId)) {
                                    // "1", "2" and "3" open the inspection, examination
                                    // description and medical examination screens; any other value
                                    // does nothing.
                                    switch (examination.rePortType) {
                                        case "1"://检验
                                            ARouter.getInstance().build("/emr/inspection").withInt("docId", reportId).navigation();
                                            break;
                                        case "2"://检查描述
                                            ARouter.getInstance().build("/emr/examereportdetail").withInt("docId", reportId).navigation();
                                            break;
                                        case "3"://检查
                                            ARouter.getInstance().build("/emr/medicalexamination").withInt("docId", reportId).navigation();
                                            break;
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/remotePDF").withString("fileID", fileId).navigation();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                request.send();

            } catch (NumberFormatException e) {
            }
            return true;
        }
        // Team doctors open the famous-doctor group page when marked expert and the group detail
        // page otherwise; single doctors open their introduction.
        if (MessageTxtImageUtils.isDocorCard(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                Doctor doctor = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
                if (doctor != null) {
                    int doctorId = doctor.doctorId;
                    if (doctor.getTeams()) {
                        if (doctor.getExpert()) {
                            //是名医
                            ARouter.getInstance().build("/user/famousDoctorGroup").withInt("doctorId", doctorId).navigation(this);
                        } else {
                            ARouter.getInstance().build("/user/groupdetail").withInt("doctorId", doctorId).navigation(this);
                        }
                    } else {
                        ARouter.getInstance().build("/user/doctorintroduce").withInt("doctorId", doctorId).navigation(this);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return true;
        }
        // Prescription messages open the prescription detail with the recipe id parsed from the
        // message URI.
        if (MessageTxtImageUtils.isRecipe(message)) {
            Uri uri = MessageTxtImageUtils.getUri(message);
            RecipeTagMsg recipe = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), RecipeTagMsg.class);
            RecipeDetailActivity.start(ChatActivityForEprescribing.this, recipe.getRecipeId());
            return true;
        }
        if (MessageTxtImageUtils.isMedicine(message)) {
            Uri uri = MessageTxtImageUtils.getUri(message);
            // The drug parsed from the message opens the medicine detail, with false passed as the
            // third argument.
            DrugList drug = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), DrugList.class);
            MedicineDetailActivity.start(ChatActivityForEprescribing.this, drug, false);
            return true;
        }
        if (MessageTxtImageUtils.isMindGift(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                MindGift mg = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MindGift.class);
                int mindGiftId = mg.mindGiftId;
                // Gift messages open the gift dialog with type 0.
                ARouter.getInstance().build("/main/mindgiftdialog").withInt("busid", Integer.valueOf(mindGiftId)).withInt("type", Integer.valueOf(0)).navigation(getActivity());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;//默认点击气泡不处理逻辑
    }

    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        // Long presses on messages that are not text do nothing.
        if (message.getType() == EMMessage.Type.TXT) {
            // The copy dialog appears for plain text and for consultation detail messages; other
            // URI messages get none.
            if (!MessageTxtImageUtils.isUriMessage(message) || MessageTxtImageUtils.isDetailMessage(message)) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                View view = View.inflate(this, R.layout.ngr_recipe_dialog_copy, null);
                Button btnCopy = (Button) view.findViewById(R.id.btnCopy);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Plain text copies the message body; a detail message copies only its
                        // description.
                        if (!MessageTxtImageUtils.isUriMessage(message)) {
                            cmb.setText(((EMTextMessageBody) message.getBody()).getMessage());
                        } else {
                            Uri uri = MessageTxtImageUtils.getUri(message);
                            Detail detail = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam
                                    (uri), Detail.class);
                            cmb.setText(detail.getDesc());
                        }
                        copyDialog.dismiss();
                    }
                });
                builder.setView(view).create();
                // builder.show returns the dialog, which is kept so the copy button can dismiss
                // it.
                copyDialog = builder.show();
            }
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Menu ids 4, 5, 8, 11 and 12 map to appointment, prescription, doctor recommendation,
        // transfer and examination. Any other id returns false and is left to the fragment.
        if (itemId == 4) {
            this.dispatchAction("预约");
            return true;
        }
        if (itemId == 5) {
            this.dispatchAction("开处方");
            return true;
        }
        if (itemId == 8) {
            this.dispatchAction("推荐医生");
            return true;
        }
        if (itemId == 11) {
            this.dispatchAction("转诊");
            return true;
        }
        if (itemId == 12) {
            this.dispatchAction("检查");
            return true;
        }
        return false;
    }


    /**
     * Looks the patient up by mpiId. An empty ID card blocks every action except "开处方", shows a
     * message naming the action, and clears idCardVerified. Otherwise the card number is stored in
     * the static fields and the action runs again from the answer; only that call returns true.
     * A failed request only dismisses the loading dialog.
     */
    public static boolean checkPatientIdCard(Patient patient, final Activity activity, final String operName) {
        if (idCardVerified) {
            return true;
        }
        PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
        request.mpiid = patient.getMpiId();
        LoadingDialog.show(activity);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                Patient p = (Patient) data;
                // Prescribing continues even without a card number; for any other action, an empty
                // card shows a message with the action name put into the resource string.
                if (StringUtils.isEmpty(p.getIdcard()) && !"开处方".equals(operName)) {
                    String message = String.format(activity.getResources().getString(R.string
                                    .ngr_recipe_hint_dialog_patient_noidcard_chat),
                            operName);
                    ConfirmDialog.showMessage(activity, message, null);
                    idCardVerified = false;
                } else {
                    idCardVerified = true;
                    patientIdCard = p.getIdcard();
                }
                LoadingDialog.dismiss();
                if (idCardVerified) {
                    ((ChatActivityForEprescribing) activity).dispatchAction(operName);
                }
                idCardVerified = false;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });

        // The request runs asynchronously, so this returns the flag as it stands when the method
        // returns, which is false on a first call.
        return idCardVerified;
    }

    @Override
    public void onEnterToChatDetails() {
        //do nothing
    }

    @Override
    public void onAvatarLongClick(String username) {

    }


    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        // Returning null means no custom chat rows are supplied.
        return null;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // The extended menu offers six items: camera, picture, phrasebook, transfer, inspection
        // and prescription.
        ArrayList<ChatFragment.ExtendItem> lists = new ArrayList<>();
        lists.add(ChatFragment.ExtendItem.TakePic);
        lists.add(ChatFragment.ExtendItem.Picture);
        lists.add(ChatFragment.ExtendItem.Phrasebook);
        lists.add(ChatFragment.ExtendItem.Transfer);
        lists.add(ChatFragment.ExtendItem.Inspect);
        lists.add(ChatFragment.ExtendItem.Recipe);
        return lists;
    }

    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(this, PhrasebookActivity.class);
        // bussType is passed as the Integer 3, not as the String extras use elsewhere.
        intent.putExtra("bussType", Integer.valueOf("3"));
        // Request code 4 is the one onActivityResult matches.
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty phrase from the phrasebook is inserted into the fragment's input bar; a null
        // result or empty phrase is ignored.
        if (requestCode == 4) {
            if (data == null) {
                return;
            }
            String phrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    public void agreeConsult() {
        // AppSession.doctorId is parsed to an int for this request. A failure still runs the
        // status check below.
        StartConsultRequest startConsultRequest = new StartConsultRequest(this, this.inquireId, Integer.parseInt(AppSession.doctorId),
                this.consultDetail.consult.getConsultDepart(), this.consultDetail.consult.getConsultOrgan());
        startConsultRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                // The statistics event is recorded only when the start request succeeds.
                EventStatistics.recordEvent(ChatActivityForEprescribing.this, "NRD_Consult_agree");
                checkConsultStatus();
            }
        });
        startConsultRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                checkConsultStatus();
            }
        });
        startConsultRequest.startConsultation();
    }

    /**
     * 添加开处方按钮逻辑
     */
    private void setupRecipeAddListener() {
        // Shows the prescription shortcut. A click runs the same reversed-list search for the
        // latest detail description as dispatchAction, then checks with the server.
        chatFragment.mTextviewgotoaddrecipe.setVisibility(View.VISIBLE);
        chatFragment.setOnTextviewGotoAddrecipeClickListener(new ChatFragment.OnTextviewGotoAddrecipeClickListener() {
            @Override
            public void onTextviewGotoAddrecipeClick(TextView textview) {
                List<EMMessage> messageList = EMClient.getInstance().chatManager()
                        .getConversation(userId, EMConversation.EMConversationType.GroupChat, true).getAllMessages();
                Collections.reverse(messageList);
                String inquiryDesc = "";
                for (EMMessage msg : messageList) {
                    if (MessageTxtImageUtils.isDetailMessage(msg)) {
                        Uri uri = MessageTxtImageUtils.getUri(msg);
                        inquiryDesc = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class)
                                .getDesc();
                        break;
                    }
                }
                gotoAddRecipe(inquiryDesc);
            }
        });
    }

    /**
     * 验证跳转
     */
    private void gotoAddRecipe(final String inquiryDesc) {
        // Asks the server whether this doctor may prescribe for the patient in this consultation,
        // using requestMode 4.
        CommonConsultService_CheckPatientIdCard req = new CommonConsultService_CheckPatientIdCard();
        CommonConsultService_CheckPatientIdCard.RequestBean requestBean = new CommonConsultService_CheckPatientIdCard.RequestBean();
        requestBean.doctorId = Integer.parseInt(AppSession.doctorId);
        requestBean.mpiId = consultDetail.patient.getMpiId();
        requestBean.consultId = consultDetail.consult.getConsultId();
        requestBean.requestMode = 4;
        req.bean = requestBean;
        JsonHttpUtil.getRequest(req, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String data) {
                try {
                    // Reads the reply's "result" field as a boolean. True opens AddRecipeActivity
                    // with the patient and the description; otherwise the "msg" field, when it is
                    // present and not empty, is shown as a toast.
                    if (JsonParse.getInstance().jsonMapper().readTree(data).get("result").asBoolean()) {
                        AddRecipeActivity.startForPatient(ChatActivityForEprescribing.this, consultDetail.patient, false, true, inquiryDesc);
                    } else {
                        JsonNode msgNode = JsonParse.getInstance().jsonMapper().readTree(data).get("msg");
                        if (msgNode == null) {
                            return;
                        }
                        String msgRes = msgNode.asText();
                        if (!StringUtils.isEmpty(msgRes)) {
                            //提示:
                            ToastHelper.showShort(msgRes);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Static nested class, so it holds no reference to the activity; it only shows a toast and
     * logs the result.
     */
    public static class UploadCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
            ToastHelper.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + stringResponseInfo.result);
        }

        @Override
        public void onFailure(HttpException e, String s) {

            ToastHelper.show("上传失败", Toast.LENGTH_SHORT);
        }
    }
}
