/*
 * Runs a doctor's expert-interpretation group chat screen: it hosts a ChatFragment bound to one
 * conversation, loads the consult behind it, and turns the consult's server status into action-bar
 * items, a menu popup and a bottom mask. initRootFragment and onCreate take the session and
 * consult ids from the intent and the last message, loadConsultDetail fetches the consult, then
 * acceptInquire or checkConsultStatus decide whether the doctor can chat, finish, refuse or add
 * one more message. Outgoing messages get business attributes in onSetMessageAttributes, and text
 * ones are reported to the server through handleIncomingMessage, whose reply can enable finishing.
 * Menu actions pass an id-card check and a doctor picker whose result returns through
 * ModuleDispatcher listeners, branching on consultType. Fields such as inquireId, consultDetail,
 * hasChat and chatDisabled, plus a few static flags, carry the state between these asynchronous
 * callbacks.
 */
package com.syteza.ngaridoctor.inquire;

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
import android.view.KeyEvent;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.action.StartConsultRequest;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.ConsultMessageService_checkConsultStatusRequset;
import com.syteza.ngaridoctor.http.request.ConsultMessage_updateAdditionalMessStatusRequset;
import com.syteza.ngaridoctor.http.request.EndInquireRequest;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetHasChatByConsultId;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.inquire.http.InquireHttpApi;
import com.syteza.ngaridoctor.inquire.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.inquire.selectDoctor.SelectdoctorForInquire;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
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
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.bus.MessageBean;
import eh.entity.bus.MindGift;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

/**
 * initRootFragment reads the "userId" and "inquireId" extras, so any launcher, router or
 * startChat, must supply them.
 */
@Route(path = "/inquire/expertchat")
public class ChatActivityForExpert extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper,
        ChatFragment.PhrasebookListener {

    /**
     * Static handle to the open screen, set in onCreate after the login check and cleared in
     * onDestroy; null while no instance is open.
     */
    public static ChatActivityForExpert instance = null;
    /**
     * Chat user id of the group conversation, read from the "userId" extra in initRootFragment;
     * onNewIntent compares against it to decide whether to keep this screen.
     */
    String sessionId;
    int meetClinicId;
    /**
     * The consult loaded by this activity; null until its detail arrives.
     */
    private GetConsultDetailByIdResponse consultDetail;
    private ChatFragment chatFragment;
    /**
     * Set true when the recommend-doctor picker opens, and false once a doctor comes back for that
     * flow or the screen is destroyed.
     */
    public static boolean patientsEvent = false;
    /**
     * Consult id from the launching intent; inquireId starts from it and falls back to it, and
     * refusal uses it.
     */
    private int originalInquireId;
    /**
     * True when the logged-in doctor id equals the consult's executing doctor; in team consults
     * with group mode 1 only that doctor gets the action item and the add-message layout.
     */
    private boolean isExeDoctor;
    /**
     * Whether the consult already has a reply; buildActionItem picks "完成问诊" over "拒绝问诊" from it,
     * and a "true" server answer in handleIncomingMessage sets it.
     */
    private boolean hasChat = false;
    private ViewGroup popView;
    /**
     * Consult id used for server calls and message attributes; it can move from originalInquireId
     * to the last message's busId or to newestConsultId.
     */
    private int inquireId;
    private EMConversation conversation;
    private String groupName;
    private int consultType;// 咨询类型(0:预约、1:转诊、8:推荐医生)
    private View maskView;
    private Dialog copyDialog;
    private String appId;
    private Dialog doctorDialog;
    private TextView finishHint;
    private RelativeLayout addMessageLayout;
    /**
     * Set by the add-message button after the consult ended; the next message the server accepts
     * is marked as the additional message, and the mask returns.
     */
    private boolean awaitingAdditionalMessage = false;
    private String logDirectory;
    private String logFileName;
    /**
     * Uptimes of the last three action-bar taps, oldest first, used to detect a triple tap.
     */
    private long[] clickTimestamps = new long[3];
    /**
     * File that writeLog last appended to; uploadChatLog sends this one.
     */
    private File logFile;

    /**
     * 跳转如聊天页面
     *
     * @param context
     * @param uid     聊天信息
     */
    public static void startChat(Context context, String uid, int inquireId) {
        LogUtils.e("环信 ================" + uid);
        // Without a chat user id there is no conversation to open, so nothing starts.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForExpert.class);
        intent.putExtra("userId", uid);
        // bussType "2" here is replaced by "7" in the fragment arguments that initRootFragment
        // builds from these extras.
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "2");
        intent.putExtra("inquireId", inquireId);
        context.startActivity(intent);
    }

    /**
     * Handles the popup and mask buttons that onCreate registers.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            popView.setVisibility(View.GONE);
            // Closing the popup is remembered per consult: the key is KEY_SHOW_CHAT_MENU followed
            // by the id, so inquireId 123 gives the suffix "123" and updateMenuVisibility keeps
            // the popup hidden for that consult only.
            PreferenceHelper.putValue(AppConstants.SP_NAME, AppConstants.KEY_SHOW_CHAT_MENU.concat(String.valueOf(inquireId)),
                    false);
        } else if (id == R.id.tv_chat_appoint) {
            handleMenuAction("预约");
        } else if (id == R.id.tv_chat_examination) {
            handleMenuAction("检查");
        } else if (id == R.id.tv_recipe) {
            handleMenuAction("开处方");
        } else if (id == R.id.tv_chat_transfert) {
            handleMenuAction("转诊");
        } else if (id == R.id.btnAddMessage) {
            // Hides the keyboard and lifts the mask so the doctor can type the one additional
            // message allowed after the consult ended; handleIncomingMessage picks up the flag
            // when that message is reported.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            awaitingAdditionalMessage = true;
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until consultDetail has loaded. "推荐医生" opens the doctor picker at once, "开处方"
     * goes to the recipe module without waiting for the id-card check, and the other actions run
     * only when checkPatientIdcard returns true, which happens in the second call it makes itself
     * after the patient's id card is found.
     */
    private void handleMenuAction(String action) {
        if (consultDetail != null) {
            if (action.equals("推荐医生")) {
                // The patient name is stored so the recommend dialog in onDoctorSelected can title
                // itself after the picker returns.
                patientsEvent = true;
                if (consultDetail.patient != null)
                    PreferenceHelper.putValue("DoctorCardDialog", AppConstants.KEY_PATIENT_NAME, (Object) consultDetail.patient.getPatientName());
                // consultType selects the branch onDoctorSelected takes when the picker reports a
                // doctor.
                consultType = 8;
                SelectdoctorForInquire.launch(this, 4);
            } else {
                // The first call normally returns false and starts a patient fetch; its callback
                // calls this method again.
                boolean checkspass = ChatActivityForExpert.checkPatientIdcard(consultDetail.patient, getActivity(), action);
                if (checkspass && !action.equals("开处方")) {
                    // cardId holds the id card fetched by checkPatientIdcard and is copied onto
                    // the loaded patient before it travels on.
                    consultDetail.patient.setIdcard(cardId);
                    // Transfer and appointment open the same selection page with integer 1 or 4;
                    // the chosen doctor comes back through the DoctorListener registered in
                    // onCreate.
                    if (action.equals("转诊")) {
                        consultType = 1;
                        ARouter.getInstance().build("/select/main")
                                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(getActivity());
                    } else if (action.equals("预约")) {
                        consultType = 0;
                        ARouter.getInstance().build("/select/main")
                                .withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                    } else if (action.equals("检查")) {
                        ARouter.getInstance().build("/examine/hospitallist")
                                .withSerializable("patient", consultDetail.patient)
                                .withSerializable("checkRequest", (Serializable) null)
                                .navigation(this);
                    }
                } else if (action.equals("开处方")) {
                    // The recipe module is looked up through the router; with no implementation
                    // registered the tap does nothing.
                    BaseRecipeService baseRecipeService = ARouter.getInstance().navigation(BaseRecipeService.class);
                    if (baseRecipeService != null)
                        baseRecipeService.goToRecipe(getActivity(), consultDetail, 5, false);
                }


            }
        }
    }

    /**
     * Called from the AppointSourceListener once an appointment source is picked; it passes this
     * class name as "clearTopAcitivity" and needs consultDetail loaded for the patient.
     */
    public void submitAppoint(AppointSourceEvent appointSourceEvent) {
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForExpert.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent)
                .withSerializable("patient", consultDetail.patient).navigation(this);
    }

    /**
     * Posted by the chat fragment; hides the keyboard and re-reads the consult status so mask,
     * actions and popup follow the server.
     */
    public void onEventMainThread(ChatFragment.synchronization sync) {
        getActivity().hideSoftKeyBoard();
        checkConsultStatus();
    }

    /**
     * Opens the consult detail with its buttons hidden, for detail bubbles in this chat.
     */
    private void openInquireDetail(int inquireId) {
        Intent intent = new Intent(this, InquireDetailActivity.class);
        intent.putExtra("ConsultId", inquireId);
        intent.putExtra("needButtonHide", true);
        startActivity(intent);
    }

    /**
     * Builds the screen around the fragment from initRootFragment, then layers the popup and mask
     * over it and subscribes to events and picker results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the method returns before any view, field or subscription is set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_fragment_container);// 覆盖掉基类的布局
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        mHintView.getActionBar().setTitle("专家解读");
        // Gets the group conversation for sessionId, creating it when absent because the last
        // argument is true; sessionId comes from initRootFragment.
        conversation = EMClient.getInstance().chatManager().getConversation(sessionId, EMConversation.EMConversationType.GroupChat, true);
        EMMessage lastMessage = conversation.getLastMessage();
        // inquireId starts from the intent id and then takes the last message's busId. Intent id
        // 50 with busId "57" gives 57; a missing or "0" busId gives 0, which falls back to 50; a
        // non-numeric busId throws and leaves 50.
        inquireId = originalInquireId;
        if (lastMessage != null) {
            // groupName from the last message is put on outgoing messages by
            // onSetMessageAttributes while no consult is loaded.
            groupName = lastMessage.getStringAttribute("groupName", "");
            try {
                inquireId = Integer.valueOf(lastMessage.getStringAttribute("busId", "0"));
            } catch (Exception e) {
            }

        }
        if (inquireId == 0) {
            inquireId = originalInquireId;
        }
        LogUtils.e("sessionId :" + sessionId);
        // The fetch is asynchronous; its callback uses maskView, popView and the chat fragment,
        // which exist by then.
        loadConsultDetail();
        // The menu popup sits directly below the action bar and starts hidden;
        // updateMenuVisibility shows it once the status check allows.
        popView = (ViewGroup) getLayoutInflater().inflate(R.layout.ngr_inquire_view_pop_inquire_chat, mHintView, false);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mHintView.getActionBarHeight();
        popView.setLayoutParams(layoutParams);
        mHintView.addView(popView);
        popView.setVisibility(View.GONE);

        // The mask is anchored at the bottom over the input area and starts hidden; it blocks
        // input while the chat is disabled and holds the add-message prompt and the finished hint.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_inquire_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(lp);
        mHintView.addView(maskView);
        addMessageLayout = (RelativeLayout) maskView.findViewById(R.id.rlAddMessage);
        finishHint = (TextView) maskView.findViewById(R.id.tvFinshHint);
        maskView.setVisibility(View.GONE);
        // Each of these six ids is handled in onClick.
        setClickableItems(new int[]{R.id.tv_chat_appoint, R.id.tv_chat_examination,
                R.id.tv_chat_transfert, R.id.iv_close, R.id.tv_recipe, R.id.btnAddMessage});
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // Three quick taps on the action bar offer to upload the chat log
        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the stamps left and appends this tap, so index 0 is two taps back. Taps
                // at 1000, 1200 and 1400 ms pass because 1000 >= 1400 - 500; the zero-filled start
                // fails once uptime exceeds 500 ms.
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0,
                        clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - 500)) {
                    new ConfirmDialog.AlertDialogBuilder(ChatActivityForExpert.this).setMessage("是否上传日志").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The log path is per consult: the cache dir, a ChatLog folder and a
                            // file named by inquireId, for example "123log.txt".
                            logDirectory = AppBootstrap.getInstance().getCacheDir2() + "/ChatLog/";
                            logFileName = inquireId + "log.txt";
                            ToastHelper.show("开始上传，请稍后", Toast.LENGTH_SHORT);
                            // Any exception from writing or sending is swallowed here; only the
                            // UploadCallback toasts report an outcome.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        uploadChatLog();
                                    } catch (Exception e) {
                                    }
                                }
                            }.run();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        });

        // Doctor picker results arrive here; both subscriptions end with the DESTROY event through
        // bindUntilEvent.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {

            @Override
            public void onDoctor(Doctor doc) {
                onDoctorSelected(doc);
            }

        }, bindUntilEvent(ActivityEvent.DESTROY));

        // An appointment source chosen later in the appoint flow comes back here and is submitted.
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {

            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                submitAppoint(event);
            }

        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this screen and then still goes through the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Continues the flow started in handleMenuAction by consultType: 0 opens appointment sources
     * for the doctor, 1 opens transfer dates, 8 shows the doctor card to recommend. Needs
     * consultDetail loaded.
     */
    private void onDoctorSelected(Doctor doc) {
        // Applies the id card fetched earlier, when there is one.
        if (!StringUtils.isEmpty(cardId)) consultDetail.patient.setIdcard(cardId);
        if (consultType == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", doc)
                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (consultType == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("doctor", doc)
                    .withString("clearTopClassName", ChatActivityForExpert.class.getName())
                    .navigation(this);
        } else if (consultType == 8) {
            patientsEvent = false;
            final Doctor doctor = doc;
            if (doctor == null)
                return;
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            View view = View.inflate(ActivityStack.getTopActivity(), R.layout.ngr_inquire_item_dialog_doctor, null);
            ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_department_hospital = (TextView) view.findViewById(R.id.tv_department_hospital);
            TextView view_bager = (TextView) view.findViewById(R.id.view_bager);

            view_bager.setVisibility(View.GONE);
            DoctorUtils.displayAvatar(doc, iv_photo);
            tv_name.setText(doc.name + "  " + doc.proTitleText);
            tv_department_hospital.setText(doc.organProfessionText + "  " + doc.organText);
            // Patient name stored by handleMenuAction; an empty string when none was saved.
            final String stringValue = PreferenceHelper.getStringValue("DoctorCardDialog", AppConstants.KEY_PATIENT_NAME, "");
            builder.setTitle("推荐给" + stringValue);
            builder.setView(view);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the card fields and the patient name are copied into a fresh Doctor;
                    // its Gson JSON is posted on EventBus as a plain String event.
                    Doctor bean = new Doctor();
                    bean.setDoctorId(doctor.doctorId);
                    bean.name = doctor.name;
                    bean.setPhoto(doctor.getPhoto());
                    bean.setGender(doctor.getGender());
                    bean.setOrganText(doctor.getOrganText());
                    bean.organProfessionText = doctor.organProfessionText;
                    bean.setProTitleText(doctor.proTitleText);
                    bean.setTeams(doctor.getTeams());
                    bean.patientName = stringValue;
                    String message = new Gson().toJson(bean);
                    LogUtils.e("---" + message);
                    EventBus.getDefault().post(message);
                    ActivityStack.finishBefore(ChatActivityForExpert.class);
                    dialog.dismiss();
                }
            });
            doctorDialog = builder.create();
            doctorDialog.show();
        }
    }

    /**
     * Appends every message of the conversation with its formatted time to the per-consult log,
     * then posts the file as multipart form data with doctor id, consult id and access token; the
     * timeout is 1000 * 60 * 3 = 180000 ms. logDirectory and logFileName must be set first, as the
     * upload dialog does, and the file is not emptied here, so a second upload also carries the
     * first one's lines.
     */
    private void uploadChatLog() {
        for (EMMessage msg : conversation.getAllMessages()) {
            writeLog(msg.toString() + " ,message time:" + DateUtils.formatTimestamp(msg.getMsgTime()));
        }
        UploadCallback uploadCallback = new UploadCallback();
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", inquireId + "");
        HttpUtils httpUtils = new HttpUtils(1000 * 60 * 3);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.uploadUrl, params, uploadCallback);
    }

    /**
     * Reports the result only as a toast; the server reply is logged on success.
     */
    public static class UploadCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> result) {
            ToastHelper.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + result.result);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            ToastHelper.show("上传失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each call ensures the directory and file exist, then opens the file in "rwd" mode, seeks to
     * its length and writes the line ending in CRLF, so lines append in call order. Any exception
     * is logged and that line is dropped.
     */
    public void writeLog(String log) {
        createLogFile(logDirectory, logFileName);
        String filePathName = logDirectory + logFileName;
        String strContent = log + "\r\n";
        try {
            // Reassigned on every call; this is how uploadChatLog learns which file to send.
            logFile = new File(filePathName);
            if (!logFile.exists()) {
                Log.d("TestFile", "Create the file:" + filePathName);
                // mkdirs also creates missing parent folders, which the single-level mkdir in
                // ensureDirectory does not.
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");
            raf.seek(logFile.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Returns the File even when creation fails; writeLog ignores the result and builds its own
     * File from the same path.
     */
    public File createLogFile(String path, String fileName) {
        ensureDirectory(path);
        File file = null;
        try {
            // 在指定的文件夹中创建文件
            file = new File(path + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Creates only the last directory level; failures are logged, not thrown.
     */
    public static void ensureDirectory(String dir) {
        try {
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * The popup shows only when the per-consult flag is still true, with true as the default when
     * never stored, and chat is enabled; chatDisabled starts true, so it stays hidden until a
     * status check reports an enabled group.
     */
    private void updateMenuVisibility() {
        if (PreferenceHelper.getBooleanValue(AppConstants.SP_NAME, AppConstants.KEY_SHOW_CHAT_MENU.concat(String.valueOf(inquireId)), true)
                && !chatDisabled) {
            popView.setVisibility(View.VISIBLE);
        } else {
            popView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private ActionbarFrameLayout.ActionItem2 actionButton;

    /**
     * Returns the single action-bar item: "完成问诊" when the consult has a reply, otherwise "拒绝问诊".
     * The first call creates it with blue text; later calls clear the bar's actions and build a
     * fresh item, so the caller's addAction leaves one item.
     */
    private ActionbarFrameLayout.ActionItem2 buildActionItem() {
        if (actionButton == null) {

            if (hasChat) {
                actionButton = new ActionbarFrameLayout.ActionItem2("完成问诊") {

                    @Override
                    public void onItemClick(View view) {
                        checkReplyThenFinish();
                    }
                };
            } else {
                actionButton = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {

                    @Override
                    public void onItemClick(View view) {
                        openRefuseInquire();
                    }
                };
            }
            if (actionButton == null) {
                actionButton = new ActionbarFrameLayout.ActionItem2("   ") {

                    @Override
                    public void onItemClick(View view) {

                    }
                };
            }
            actionButton.textColor = getColorBase(R.color.textColorBlue);
        } else {
            mHintView.getActionBar().clearActions();
            if (hasChat) {
                actionButton = new ActionbarFrameLayout.ActionItem2("完成问诊") {

                    @Override
                    public void onItemClick(View view) {
                        checkReplyThenFinish();
                    }
                };
            } else {
                actionButton = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {

                    @Override
                    public void onItemClick(View view) {
                        openRefuseInquire();
                    }
                };
            }
        }
        return actionButton;
    }

    /**
     * Refusal uses originalInquireId with requestMode 2 and the consult's appId.
     */
    private void openRefuseInquire() {
        Intent intent = new Intent(this, JujueActivity.class);
        intent.putExtra("ConsultId", originalInquireId);
        intent.putExtra("requestMode", 2);
        intent.putExtra("appId", appId);
        startActivity(intent);
    }


    /**
     * Asks the server whether the patient has a reply before finishing: "1" leads to the confirm
     * dialog, "0" to a retry-later toast, and any other answer to a toast that the patient ended
     * the consult. Network failures are ignored.
     */
    private void checkReplyThenFinish() {
        GetHasChatByConsultId msg = new GetHasChatByConsultId();
        // Falls back to the intent id when inquireId is 0 or negative.
        msg.inquireId = inquireId > 0 ? inquireId : originalInquireId;

        JsonHttpUtil.getRequest(msg,
                new JsonHttpUtil.StringCallback() {

                    @Override
                    public void onResult(String result) {
                        if ("1".equals(result)) {
                            confirmEndInquire();
                        } else if ("0".equals(result)) {
                            ToastHelper.showShort("抱歉，患者尚未收到您的答复，请稍后重试");
                        } else {
                            ToastHelper.showShort("患者已结束该问诊单");
                        }
                        chatFragment.getInputMenu().hideExtendMenuContainer();
                    }
                },
                new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String msg) {
                    }
                });

    }

    /**
     * Only the positive button ends the consult; the message comes from an HTML string resource.
     */
    private void confirmEndInquire() {
        new ConfirmDialog.AlertDialogBuilder(this)
                .setMessage(Html.fromHtml(getString(R.string.ngr_inquire_dialog)))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endInquire();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * On success the chat is locked: mask and add-message prompt show, actions clear, the popup
     * hides and its per-consult flag is stored false so later updateMenuVisibility calls keep it
     * hidden. On failure the server message is shown.
     */
    private void endInquire() {
        LoadingDialog.show(this);
        EndInquireRequest eRequest = new EndInquireRequest();
        eRequest.inqrieId = inquireId;
        JsonHttpUtil.getRequest(
                eRequest,
                new JsonHttpUtil.SuccessCallback() {

                    @Override
                    public void onSuccess(Serializable result) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InquireDetailNeedRefresh());
                        maskView.setVisibility(View.VISIBLE);
                        showAddMessageLayout();
                        mHintView.getActionBar().clearActions();
                        popView.setVisibility(View.GONE);
                        PreferenceHelper.putValue(AppConstants.SP_NAME, AppConstants.KEY_SHOW_CHAT_MENU.concat(String.valueOf(inquireId)), false);
                        getActivity().hideSoftKeyBoard();
                    }

                },
                new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String msg) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort(msg);
                    }
                });
    }

    /**
     * Starts true so the popup stays hidden until the first status check enables the group.
     */
    private boolean chatDisabled = true;

    /**
     * Reads whether the consult group is enabled and rebuilds mask, actions and popup from that
     * answer. Both branches read consultDetail, so it must be loaded; failures leave the screen
     * unchanged.
     */
    private void checkConsultStatus() {
        ConsultMessageService_checkConsultStatusRequset request = new ConsultMessageService_checkConsultStatusRequset();
        request.consultId = inquireId;
        JsonHttpUtil.getRequest(
                request,
                new JsonHttpUtil.SuccessCallback() {

                    @Override
                    public void onSuccess(Serializable result) {
                        ConsultMessageService_checkConsultStatusResponse response = (ConsultMessageService_checkConsultStatusResponse) result;
                        if (!response.groupEnable) {
                            chatDisabled = true;
                            maskView.setVisibility(View.VISIBLE);
                            if (mHintView.getActionBar().getActionCount() > 0) {
                                mHintView.getActionBar().clearActions();
                            }
                            // Offers the add-message prompt once per consult, with no addition
                            // recorded and none pending, and in team consults with group mode 1
                            // only to the executing doctor. Team, mode 1, not executor: all three
                            // alternatives are false, so nothing shows.
                            if (!response.hasAdditionMessage && !awaitingAdditionalMessage
                                    && (!consultDetail.consult.getTeams() || 1 != consultDetail.consult.getGroupMode()
                                    || consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode() && isExeDoctor)) {
                                showAddMessageLayout();
                            }
                        } else {
                            // Items are added only to an empty bar, so repeated checks do not
                            // stack them.
                            if (mHintView.getActionBar().getActionCount() <= 0) {
                                // In team consults with group mode 1 only the executing doctor who
                                // already has a reply gets an item; in every other consult the
                                // finish or refuse item is added.
                                if ((consultDetail.consult.getTeams() && (1 == consultDetail.consult.getGroupMode()))) {
                                    if (isExeDoctor) {
                                        if (hasChat) {
                                            mHintView.getActionBar().addAction(buildActionItem());
                                        } else {
                                            if (mHintView.getActionBar().getActionCount() > 0)
                                                mHintView.getActionBar().clearActions();
                                        }
                                    } else {
                                        if (mHintView.getActionBar().getActionCount() > 0)
                                            mHintView.getActionBar().clearActions();
                                    }
                                } else {
                                    mHintView.getActionBar().addAction(buildActionItem());

                                }
                            }
                            chatDisabled = false;
                            maskView.setVisibility(View.GONE);
                            if ((inquireId == originalInquireId || inquireId == 0)) {
                                chatFragment.forceLoadNormal();
                            }
                        }
                        // Runs after either branch so the popup follows the new chatDisabled
                        // value.
                        updateMenuVisibility();
                    }
                },
                new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String msg) {
                    }
                });
    }

    /**
     * Shows the add-message prompt in place of the finished hint.
     */
    private void showAddMessageLayout() {
        addMessageLayout.setVisibility(View.VISIBLE);
        finishHint.setVisibility(View.GONE);
    }

    /**
     * Fetches the consult for inquireId, skipping when it is 0, and drives the rest of setup:
     * newestConsultId replaces inquireId, status 0 is accepted, any other status is checked, and
     * patient messages are marked read. A null response or consult leaves consultDetail untouched.
     */
    private void loadConsultDetail() {
        if (inquireId == 0) {
            return;
        }
        LoadingDialog.show(this);
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = inquireId;
        JsonHttpUtil.getRequest(
                request,
                new JsonHttpUtil.SuccessCallback() {

                    @Override
                    public void onSuccess(Serializable result) {
                        LoadingDialog.dismiss();
                        GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) result;
                        if (response == null) return;
                        if (response.consult == null) return;
                        consultDetail = response;
                        // A newer consult for the chat wins: newestConsultId 61 turns inquireId 57
                        // into 61, so later requests and message attributes use 61.
                        if (consultDetail.newestConsultId > 0) {
                            inquireId = consultDetail.newestConsultId;
                        }
                            // Compares as strings, so doctorId "8" matches an executing doctor 8.
                            isExeDoctor = AppSession.doctorId.equals(consultDetail.consult.getExeDoctor() + "");
                            // requestMpiUrt 0 shows the mask at once; a later status check with an
                            // enabled group can hide it again.
                            if (response.consult.requestMpiUrt == 0) {
                                maskView.setVisibility(View.VISIBLE);
                            }
                            if (consultDetail != null && consultDetail.consult.getConsultStatus() != 0) {
                                checkConsultStatus();
                            }
                            // Status 0 goes to acceptInquire, which starts the consult and runs
                            // the status check itself on success.
                            if (consultDetail.consult.getConsultStatus() == 0) {
                                acceptInquire();
                            }
                            hasChat = Boolean.parseBoolean(consultDetail.consult.hasChat);
                            appId = consultDetail.consult.appId;
                            loadInquireRecord();
                    }

                },
                new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String msg) {
                        LoadingDialog.dismiss();
                    }
                });

    }

    /**
     * Marks the patient's messages read for this doctor and the consult's request mode; result and
     * errors are ignored, and the call is bound to the DESTROY event.
     */
    private void loadInquireRecord() {
        ApiClient.getInstance().create(InquireHttpApi.class)
                .markPatientMsgRead(Integer.parseInt(AppSession.doctorId), consultDetail.patient.getMpiId(), consultDetail.consult.getRequestMode())
                .compose(RxSchedulers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String s) {


                    }
                });
    }

    /**
     * Builds the chat fragment from the intent extras and also fills sessionId and
     * originalInquireId, which onCreate reads. A cached inquire detail for the intent id, when
     * present, goes in as "msg_detail", and bussType becomes "7".
     */
    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        // arguments
        sessionId = getIntent().getExtras().getString("userId");
        originalInquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle mBundle = getIntent().getExtras();
        Detail detail = MessageStore.getInquireDetail(originalInquireId);
        if (detail != null)
            mBundle.putSerializable("msg_detail", detail);
        mBundle.putString("bussType", "7");
        LogUtils.e("---" + mBundle.getString("bussType"));
        mBundle.putString("userId", sessionId);
        chatFragment.setArguments(mBundle);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    /**
     * A new consult for the same chat user resets both ids to its id, writes it into the intent
     * extras and reloads the consult; other users' events are ignored.
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        if (event.toChatuserName.equals(sessionId)) {
            inquireId = (event.mDetail).getId();
            originalInquireId = inquireId;
            getIntent().putExtra("inquireId", inquireId);
            loadConsultDetail();
        }
    }

    /**
     * Messages posted on EventBus are reported to the server the same way as outgoing text.
     */
    public void onEventMainThread(EMMessage event) {
        handleIncomingMessage(event);
    }

    /**
     * Clears the static handle and the recommend flag, then asks the inquire list, and the detail
     * screen when it is on the stack, to refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        patientsEvent = false;
        EventBus.getDefault().unregister(this);

        EventBus.getDefault().post(new InquireListNeedRefresh());
        if (ActivityStack.hasActivity(InquireDetailActivity.class)) {
            EventBus.getDefault().post(new InquireDetailNeedRefresh());
        }
    }

    /**
     * Reports one message with its uuid attribute, the current inquireId and a msgType from its
     * body: image text 2, doctor-card text 100, other text 1, voice 3, and any other type 1 with a
     * null msg. The reply can set hasChat and the action item and completes a pending add-message;
     * failure marks the message FAIL.
     */
    public void handleIncomingMessage(final EMMessage message) {
        EMMessage.Type type = message.getType();
        final String str;
        final int msgType;
        if (type == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                str = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 2;
            } else if (MessageTxtImageUtils.isDoctor((EMTextMessageBody) message.getBody())) {
                str = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 100;
            } else {
                str = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 1;
            }

        } else if (message.getType() == EMMessage.Type.VOICE) {
            // 录音
            VoiceBean voiceBean = new VoiceBean();
            // Voice is sent as a VoiceBean JSON holding the secret, the length and the remote URL,
            // not the audio itself.
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", voiceMessageBody.toString() + "");
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();

            String json = new Gson().toJson(voiceBean);
            Log.e("--------", "---" + json);
            str = json.toString();
            msgType = 3;
        } else {
            str = null;
            msgType = 1;
        }
        ReceiveMessageFromDoctor receiveMessageFromDoctor = new ReceiveMessageFromDoctor();
        receiveMessageFromDoctor.uuid = message.getStringAttribute("uuid", "");
        receiveMessageFromDoctor.inquireId = inquireId;
        receiveMessageFromDoctor.bussType = "2";
        receiveMessageFromDoctor.msg = str;
        receiveMessageFromDoctor.msgType = msgType;
        JsonHttpUtil.getRequest(
                receiveMessageFromDoctor,
                new JsonHttpUtil.StringCallback() {

                    @Override
                    public void onResult(String result) {
                        // Any server answer clears the static flag set by an earlier failure and
                        // turns a failed message back to SUCCESS.
                        if (ChatFragment.onlyneedToServer) {
                            ChatFragment.onlyneedToServer = false;
                        }
                        if (message.status() == EMMessage.Status.FAIL) {
                            message.setStatus(EMMessage.Status.SUCCESS);
                        }
                        // A "true" answer while hasChat is false sets it and adds the action item,
                        // which buildActionItem now builds as "完成问诊".
                        if (Boolean.parseBoolean(result) && !hasChat) {
                            LogUtils.e("----hasChat");
                            hasChat = true;
                            mHintView.getActionBar().addAction(buildActionItem());
                        }

                        // Completes the additional message: menu and keyboard close, the mask
                        // returns with the finished hint, and the server is told which message, by
                        // uuid, was the addition. The flag clears only when that call succeeds;
                        // error 609 shows its message.
                        if (awaitingAdditionalMessage) {
                            chatFragment.getInputMenu().hideExtendMenuContainer();
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            maskView.setVisibility(View.VISIBLE);
                            finishHint.setVisibility(View.VISIBLE);
                            addMessageLayout.setVisibility(View.GONE);
                            ConsultMessage_updateAdditionalMessStatusRequset msgRequest = new ConsultMessage_updateAdditionalMessStatusRequset();
                            msgRequest.uuid = message.getStringAttribute("uuid", "");
                            msgRequest.inquireId = inquireId;
                            JsonHttpUtil.getRequest(
                                    msgRequest,
                                    new JsonHttpUtil.SuccessCallback() {

                                        @Override
                                        public void onSuccess(Serializable result) {
                                            awaitingAdditionalMessage = false;
                                        }
                                    },
                                    new JsonHttpUtil.FailCallback() {

                                        @Override
                                        public void onFail(int errorCode, String msg) {
                                            if (errorCode == 609) {
                                                ToastHelper.show(msg, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    });
                        }
                    }
                },
                new JsonHttpUtil.FailCallback() {

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Marks the message failed and sets the fragment's static flag; the next
                        // successful report clears both.
                        ChatFragment.onlyneedToServer = true;
                        message.setStatus(EMMessage.Status.FAIL);
                    }
                });
    }

    /**
     * A clear-top return leaves the current chat as it is. The same userId gets default handling;
     * another user finishes this screen and starts a new one with the intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        boolean isClearTop = intent.getBooleanExtra("ngr_flag_clear_top", false);
        if (isClearTop) {
            return;
        }
        String username = intent.getStringExtra("userId");
        if (sessionId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the fragment.
        chatFragment.onBackPressed();
    }

    /**
     * Stamps each outgoing message with the consult id, busType "7", the sender's profile, a fresh
     * uuid and push text, then reports text messages. Attributes that need the loaded consult come
     * last and are skipped while consultDetail is null, leaving the groupName from the last
     * message.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", "" + inquireId);
        setMessageAttribute(message, "busType", "7");
        // A null photo becomes "" because setMessageAttribute skips null values.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        // The uuid must be set before handleIncomingMessage below, which sends it to the server
        // and reuses it for the additional-message update.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));
        if (message.getType() == EMMessage.Type.VOICE) {
            setMessageAttribute(message,
                    "voiceSeconds",
                    ((EMVoiceMessageBody) message.getBody()).getLength() + "");
        }
        if (!TextUtils.isEmpty(groupName)) {
            setMessageAttribute(message, "groupName", groupName);
        }
        // The push extension is a JSON object with the single field em_push_title holding the
        // notifier's ticker text; an IOException only leaves it out.
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = JsonParse.getInstance().getJsonFactory().createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("em_push_title", EaseUI.getInstance().getNotifier()
                    .getTickerNotifyText(message));
            g.writeEndObject();
            g.close();

            setMessageAttribute(message, "em_apns_ext", sw.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only text messages are reported from here.
        if (message.getType() == EMMessage.Type.TXT) {
            handleIncomingMessage(message);
        }

        if (consultDetail == null) return;
        setMessageAttribute(message, "appId", consultDetail.consult.appId);
        setMessageAttribute(message, "openId", consultDetail.consult.openId);
        // Replaces the earlier groupName with the requesting patient's name followed by "的专家解读".
        setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + "的专家解读");


    }

    /**
     * Null values are skipped, so no attribute is set to null and any earlier value stays.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null)
            return;

        message.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String avatarId) {
        // Before this chat's consult is loaded, there is no patient to open.
        if (avatarId.contains("patient") && consultDetail != null) {
            PatientAvatarLoader.startPatientInfo(this, consultDetail.patient.getMpiId(), false);
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    /**
     * Returns true for detail, examination, doctor-card and mind-gift bubbles and false otherwise,
     * including PASC bubbles after their link opens.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                // A busId that is not a number is ignored, but the click still counts as handled.
                int inquireId = Integer.valueOf(message.getStringAttribute("busId", "0"));
                openInquireDetail(inquireId);
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isExamination(message)) { //检验单,检查单
            try {
                Uri detailUri = MessageTxtImageUtils.getUri(message);
                String detail = MessageTxtImageUtils.getJsonParam(detailUri);
                final MessageExamination examination = JsonParse.getInstance().getObjectFromJson(detail, MessageExamination.class);
                final int docId = examination.labReportId;
                // Fetches the report first: one with a file id opens as a remote PDF, otherwise
                // rePortType "1", "2" or "3" picks the native page and any other type does
                // nothing.
                LabReportDetailRequest mRequest = new LabReportDetailRequest(this, docId,2,AppSession.doctor.mobile,"Android");
                mRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                        ObjectMapper mapper = Config.jsonMapper;
                        // Success is detected by the substring "code":200 in the raw body before
                        // parsing.
                        if (stringResponseInfo.result.contains("\"code\":200")) {
                            try {
                                GetReportDetailByIdResponse info = mapper.readValue(stringResponseInfo.result, GetReportDetailByIdResponse.class);
                                String fileId = info.getBody().fileId;
                                if (StringUtils.isEmpty(fileId)) {

                                    switch (examination.rePortType) {
                                        case "1":
                                            ARouter.getInstance().build("/emr/inspection").withInt("docId", docId).navigation();
                                            break;
                                        case "2":
                                            ARouter.getInstance().build("/emr/examereportdetail").withInt("docId", docId).navigation();
                                            break;
                                        case "3":
                                            ARouter.getInstance().build("/emr/medicalexamination").withInt("docId", docId).navigation();
                                            break;
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/remotePDF").withString("fileID", fileId).navigation();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    }});
                mRequest.send();
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            try {
                Uri detailUri = MessageTxtImageUtils.getUri(message);
                String detail = MessageTxtImageUtils.getJsonParam(detailUri);
                Doctor doctor = JsonParse.getInstance().getObjectFromJson(detail, Doctor.class);
                if (doctor != null) {
                    int doctorId = doctor.doctorId;
                    // Team doctors open a group page, the famous-group one when expert; single
                    // doctors open their introduction.
                    if (doctor.getTeams()) {
                        if (doctor.getExpert()) {
                            ARouter.getInstance().build("/user/famousDoctorGroup").withInt("doctorId", doctorId).navigation(ChatActivityForExpert.this);
                        } else {
                            ARouter.getInstance().build("/user/groupdetail").withInt("doctorId", doctorId).navigation(ChatActivityForExpert.this);
                        }

                    } else {
                        ARouter.getInstance().build("/user/doctorintroduce").withInt("doctorId", doctorId).navigation(ChatActivityForExpert.this);
                    }

                }
            } catch (NumberFormatException e) {

            }
            return true;
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            try {
                Uri detailUri = MessageTxtImageUtils.getUri(message);
                String detail = MessageTxtImageUtils.getJsonParam(detailUri);
                int mindGiftId = JsonParse.getInstance().getObjectFromJson(detail, MindGift.class).mindGiftId;
                ARouter.getInstance().build("/main/mindgiftdialog").withInt("busid", Integer.valueOf(mindGiftId)).withInt("type", Integer.valueOf(0)).navigation(getActivity());
            } catch (NumberFormatException e) {

            }
            return true;
        } else if(MessageTxtImageUtils.isPASC(message)) {
            // PASC bubbles carry their content JSON in the "custom" extension; only http or https
            // skipUrl values open a web view.
            MessageBean.ContentDetails contentDetails = JsonParse.getInstance().getObjectFromJson(
                    (String) message.ext().get("custom"), MessageBean.ContentDetails.class);
            if (isWebUrl(contentDetails.skipUrl)) {
                WebViewActivity.start(this,contentDetails.skipUrl,"");
            }
            LogUtils.e("--- isPasc："+contentDetails.skipUrl);
        }
        return false;
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Only text bubbles that are plain or detail messages get the copy dialog; plain text copies
     * the body, a detail message copies the desc from its URI JSON. copyDialog keeps the shown
     * dialog so the button can dismiss it.
     */
    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        if (message.getType() == EMMessage.Type.TXT) {
            if (!MessageTxtImageUtils.isUriMessage(message) || MessageTxtImageUtils.isDetailMessage(message)) {
                ConfirmDialog.AlertDialogBuilder dialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                View dialogView = View.inflate(this, R.layout.ngr_inquire_dialog_copy, null);
                Button btnCopy = (Button) dialogView.findViewById(R.id.btnCopy);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (!MessageTxtImageUtils.isUriMessage(message)) {
                            cmb.setText(((EMTextMessageBody) message.getBody()).getMessage());
                        } else {
                            Uri detailUri = MessageTxtImageUtils.getUri(message);
                            String detail = MessageTxtImageUtils.getJsonParam(detailUri);
                            Detail desc = JsonParse.getInstance().getObjectFromJson(detail, Detail.class);
                            cmb.setText(desc.getDesc());
                        }
                        copyDialog.dismiss();
                    }
                });
                dialogBuilder.setView(dialogView).create();
                copyDialog = dialogBuilder.show();
            }

        }
    }

    /**
     * Maps extend-menu ids 4, 5, 8, 11 and 12 to the same actions as the popup; other ids return
     * false and are left to the fragment.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        if (itemId == 4) {//预约
            handleMenuAction("预约");
            return true;
        } else if (itemId == 5) {//处方
            handleMenuAction("开处方");
            return true;
        } else if (itemId == 8) {//推荐专家
            handleMenuAction("推荐医生");
            return true;
        } else if (itemId == 11) {//转诊
            handleMenuAction("转诊");
            return true;
        } else if (itemId == 12) {//检查
            handleMenuAction("检查");
            return true;
        }
        return false;
    }

    /**
     * Static state of checkPatientIdcard: true only around the repeat call made from its callback,
     * then reset to false.
     */
    private static boolean cardValid;
    /**
     * Id card of the last fetched patient; static, so it outlives this screen until the next
     * fetch.
     */
    private static String cardId;

    /**
     * An empty id card shows an alert naming the action, for every action except "开处方".
     * Returns false while the patient is fetched; a patient with an id card then runs the action
     * again from the answer, and only that call returns true.
     */
    public static boolean checkPatientIdcard(Patient patient, final Activity activity, final String menuAction) {
        // The repeat call from the callback below passes here at once.
        if (cardValid) {
            return true;
        }
        PatientService_GetPatientByMpiId getPatientByMpiId = new PatientService_GetPatientByMpiId();
        getPatientByMpiId.mpiid = patient.getMpiId();
        LoadingDialog.show(activity);
        JsonHttpUtil.getRequest(getPatientByMpiId, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                Patient patient = (Patient) result;
                // For "开处方" an empty card raises no alert; cardId takes whatever card the patient
                // has.
                if (StringUtils.isEmpty(patient.getIdcard()) && !"开处方".equals(menuAction)) {
                    String errorMsg = String.format(activity.getResources().getString(R.string.ngr_inquire_noidcard_chat), menuAction);
                    ConfirmDialog.showAlert(activity, errorMsg, null);
                    cardValid = false;
                } else {
                    cardId = patient.getIdcard();
                    cardValid = true;
                }
                LoadingDialog.dismiss();
                if (cardValid && !"开处方".equals(menuAction)) {
                    ((ChatActivityForExpert) activity).handleMenuAction(menuAction);
                }
                // Reset after the action ran, so the next menu tap fetches the patient again.
                cardValid = false;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }
        });
        return cardValid;
    }

    /**
     * Eight fixed items; the action ones are answered in onExtendMenuItemClick by id.
     */
    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> extendItems = new ArrayList<>();
        extendItems.add(ChatFragment.ExtendItem.TakePic);
        extendItems.add(ChatFragment.ExtendItem.Picture);
        extendItems.add(ChatFragment.ExtendItem.Phrasebook);
        extendItems.add(ChatFragment.ExtendItem.DoctorCard);
        extendItems.add(ChatFragment.ExtendItem.Appoint);
        extendItems.add(ChatFragment.ExtendItem.Transfer);
        extendItems.add(ChatFragment.ExtendItem.Inspect);
        extendItems.add(ChatFragment.ExtendItem.Recipe);
        return extendItems;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(ChatActivityForExpert.this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        // Request code 4 is matched in onActivityResult, which inserts the chosen phrase into the
        // input.
        startActivityForResult(intent, 4);
    }


    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-empty phrase changes the input.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                String phrase = data.getStringExtra("phrase");
                if (!StringUtils.isEmpty(phrase)) {
                    chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
                }
            }
        }
    }

    /**
     * Starts the consult for inquireId with the doctor and the consult's department and organ; on
     * success it records a statistics event and runs checkConsultStatus. Needs consultDetail
     * loaded; failures are ignored and the screen stays as it was.
     */
    public void acceptInquire() {
        StartConsultRequest mRequest = new StartConsultRequest(this, inquireId,
                Integer.parseInt(AppSession.doctorId), consultDetail.consult.getConsultDepart(),
                consultDetail.consult.getConsultOrgan());
        mRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                EventStatistics.onEvent(ChatActivityForExpert.this, "NRD_Consult_agree");
                checkConsultStatus();
            }
        });
        mRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int status, String errorMsg) {
            }
        });
        mRequest.startConsultation();
    }
}
