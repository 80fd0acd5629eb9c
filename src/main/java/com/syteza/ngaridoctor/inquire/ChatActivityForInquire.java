/*
 * Hosts a doctor's group chat for one inquiry, pairing a ChatFragment with server calls that track
 * the consult behind it. onCreate works out the inquiry id from the conversation's last message or
 * from the launch intent, and loadConsultDetail then fetches the consult. A status-0 consult is
 * accepted first; any other goes straight to refreshConsultStatus, which locks or unlocks input,
 * shows the mask view and picks the action-bar button through buildActionItem. Outgoing messages
 * are tagged in onSetMessageAttributes and mirrored to the server by sendMessageToServer, and a
 * reply there can reveal that the doctor has chatted, which adds the finish button. Menu taps and
 * bubble clicks lead to appointment, referral, examination, prescription or recommendation
 * screens, and picker results return through ModuleDispatcher listeners and pendingAction.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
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
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.action.StartConsultRequest;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.CheckRequest;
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
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;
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
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Registered under this ARouter path so other modules can open the screen by path string; start()
 * below is the direct Intent route with the same extras.
 */
@Route(path = "/inquire/inquirechat")
public class ChatActivityForInquire extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {
    /**
     * Static flag that is raised while the doctor-recommendation picker is open. It is cleared
     * when a doctor comes back for pendingAction 8, including a null doctor, and again in
     * onDestroy. Being static, it is shared by every instance and can be read from other classes.
     */
    public static boolean recommendingDoctor;

    /**
     * Hyphenate group conversation id, taken from the "userId" extra in initRootFragment. It is
     * used to open the conversation, to filter NewInquieMessageEvent, and in onNewIntent to tell
     * whether a new intent is for the same chat.
     */
    String chatUserId;
    private ChatFragment chatFragment;
    private ActionbarFrameLayout.ActionItem2 actionItem;
    /**
     * Group conversation opened in onCreate; uploadChatLog walks all of its messages.
     */
    private EMConversation conversation;

    /**
     * Opens the chat for a group id and an inquiry id. An empty userId shows a retry message and
     * starts nothing; in that case currentActivity is cast to Activity, so callers must pass an
     * Activity.
     */
    public static void start(Context currentActivity, String userId, int inquireId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            ConfirmDialog.showMessage((Activity) currentActivity, "网络开小差啦，请五分钟后再试~", null);
            return;
        }
        Intent intent = new Intent(currentActivity, ChatActivityForInquire.class);

        intent.putExtra("userId", userId);
        // chatType 2 and bussType "2" reach ChatFragment as its arguments through
        // initRootFragment, which writes bussType "2" again before handing the bundle over.
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "2");
        intent.putExtra("inquireId", inquireId);
        currentActivity.startActivity(intent);
    }

    /**
     * Handles clicks on the pop-up inquiry menu and on the mask view's add-message button; the ids
     * are registered through setClickableItems in onCreate.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Stores false under KEY_PREFIX plus the inquiry id. updateMenuVisibility reads that
            // key, so once closed the menu stays hidden for this inquiry on later visits.
            inquireMenuView.setVisibility(View.GONE);
            PreferenceHelper.putValue(AppConstants.PREF_NAME, AppConstants.KEY_PREFIX + inquireId, false);
        } else if (id == R.id.tv_chat_appoint) {
            handleExtendAction("预约");
        } else if (id == R.id.tv_chat_examination) {
            handleExtendAction("检查");
        } else if (id == R.id.tv_recipe) {
            handleExtendAction("开处方");
        } else if (id == R.id.tv_chat_transfert) {
            handleExtendAction("转诊");
        } else if (id == R.id.btnAddMessage) {
            // Toggles the soft keyboard and marks the next message the server acknowledges as the
            // additional message; sendMessageToServer then masks input again and reports that
            // message's uuid.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            additionalMessagePending = true;
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until consultDetail has loaded. Recommendation and prescription act at once.
     * Appointment, referral and examination first fetch the patient by mpiId because they need an
     * id card number, which is then kept in patientIdcard and copied into consultDetail.patient.
     */
    private void handleExtendAction(final String action) {
        if (consultDetail == null) {
            return;
        }
        if (action.equals("推荐医生")) {
            // The patient name saved under KEY_DOCTOR_CARD becomes the title of the confirm dialog
            // in onDoctorSelected. pendingAction 8 tells that method to build a recommendation
            // card when the picker returns.
            recommendingDoctor = true;
            if (consultDetail.patient != null) {
                PreferenceHelper.putValue("DoctorCardDialog", AppConstants.KEY_DOCTOR_CARD, consultDetail.patient.getPatientName());
            }
            pendingAction = 8;
            SelectdoctorForInquire.launch(ChatActivityForInquire.this, 4);
        } else if (action.equals("开处方")) {
            // Walks the group messages newest first and keeps the description of the most recent
            // inquiry-detail message. desc stays empty when there is no such message, and it is
            // handed to the prescription service together with the consult.
            EMConversation con = EMClient.getInstance().chatManager().getConversation(chatUserId, EMConversation.EMConversationType.GroupChat, true);
            List<EMMessage> messages = con.getAllMessages();
            Collections.reverse(messages);
            String desc = "";
            for (EMMessage message : messages) {
                if (MessageTxtImageUtils.isDetailMessage(message)) {
                    Uri uri = MessageTxtImageUtils.getUri(message);
                    Detail detail = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class);
                    desc = detail.getDesc();
                    break;
                }
            }
            // The prescription module is looked up through ARouter; when no implementation is
            // registered, the tap has no effect.
            BaseRecipeService service = ARouter.getInstance().navigation(BaseRecipeService.class);
            if (service != null) {
                service.goToRecipe(this.getActivity(), consultDetail, 2, false, desc);
            }
        } else {
            PatientService_GetPatientByMpiId id = new PatientService_GetPatientByMpiId();
            id.mpiid = consultDetail.patient.getMpiId();
            // The loading dialog is dismissed at the end of onSuccess and in onFail, so both
            // answers close it.
            LoadingDialog.show(this);
            JsonHttpUtil.postRequest(id, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    Patient patient = (Patient) serializable;
                    // A missing id card blocks all three actions. The message string resource is
                    // filled with the action name through String.format.
                    if (StringUtils.isEmpty(patient.getIdcard())) {
                        String msg = String.format(getResources().getString(R.string.ngr_inquire_noidcard_chat), action);
                        ConfirmDialog.showMessage(ChatActivityForInquire.this, msg, null);
                    } else {
                        patientIdcard = patient.getIdcard();
                        consultDetail.patient.setIdcard(patientIdcard);
                        // Appointment and referral both open the doctor picker at /select/main.
                        // They differ in KEY_DATA_INTEGER (4 vs 1) and in pendingAction (0 vs 1),
                        // which onDoctorSelected uses to pick the next screen.
                        switch (action) {
                            case "预约":
                                pendingAction = 0;
                                ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
                                break;
                            case "转诊":
                                pendingAction = 1;
                                ARouter.getInstance().build("/select/main").withSerializable("KEY_DATA_INTEGER", 1).navigation(getActivity());
                                break;
                            case "检查":
                                // Examination skips the doctor picker and opens the hospital list
                                // directly. It passes the patient, and the consult's leave message
                                // as the disease history.
                                CheckRequest req = new CheckRequest();
                                req.setDiseasesHistory(consultDetail.consult.getLeaveMess());
                                ARouter.getInstance().build("/examine/hospitallist")
                                        .withSerializable("patient", consultDetail.patient)
                                        .withSerializable("checkRequest", req)
                                        .navigation(ChatActivityForInquire.this);
                                break;
                        }
                    }
                    LoadingDialog.dismiss();
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    LoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Records which flow the next selected doctor belongs to: 0 appointment, 1 referral, 8
     * recommendation, as set in handleExtendAction. The examination path leaves it untouched, so
     * it keeps the value from the previous flow.
     */
    private int pendingAction;
    /**
     * Id card fetched by handleExtendAction. onDoctorSelected reapplies it to
     * consultDetail.patient, so a reloaded detail still carries it when the patient is forwarded.
     */
    private String patientIdcard;
    /**
     * Bottom overlay over the input area. It becomes visible when the group is disabled, when
     * requestMpiUrt is 0, after endInquire, and after an additional message has been sent.
     */
    private View maskView;
    /**
     * addMessageLayout and finishHintView are children of maskView and are shown alternately.
     * showInputArea shows the add-message row and hides the hint; sendMessageToServer does the
     * reverse after an additional message.
     */
    private RelativeLayout addMessageLayout;
    private TextView finishHintView;

    /**
     * Shows the menu only when the per-inquiry preference is still true (true is also the default
     * when it was never set) and input is unlocked. refreshConsultStatus calls this after every
     * successful status check.
     */
    private void updateMenuVisibility() {
        if (PreferenceHelper.getBooleanValue(AppConstants.PREF_NAME, AppConstants.KEY_PREFIX + inquireId, true) && !inputLocked) {
            inquireMenuView.setVisibility(View.VISIBLE);
        } else {
            inquireMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * ChatFragment posts this event; the handler hides the keyboard and rechecks the consult
     * status so the lock and the action bar follow the server.
     */
    public void onEventMainThread(final ChatFragment.synchronization event) {
        LogUtils.e("---ChatFragment.synchronization");
        getActivity().hideSoftKeyBoard();
        refreshConsultStatus();
    }

    /**
     * Receives the chosen appointment slot from the AppointSourceListener subscribed in onCreate
     * and opens the submit screen with the patient. consultDetail is read without a check; the
     * appointment flow starts in handleExtendAction, which returns early while it is null.
     */
    public void onAppointSourceSelected(final AppointSourceEvent appointSourceEvent) {
        LogUtils.d("--->onSelectSource idcard:" + consultDetail.patient.getIdcard());
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForInquire.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent)
                .withSerializable("patient", consultDetail.patient)
                .navigation(ChatActivityForInquire.this);
    }

    /**
     * Opens the detail screen for the given consult with its buttons hidden.
     */
    private void openInquireDetail(final int inquireId) {
        Intent intent = new Intent(ChatActivityForInquire.this, InquireDetailActivity.class);
        intent.putExtra("ConsultId", inquireId);
        intent.putExtra("needButtonHide", true);
        startActivity(intent);
    }

    /**
     * Continues the flow stored in pendingAction once the picker hands back a doctor through
     * DoctorListener. 0 opens slot selection, 1 opens the referral date screen, and 8 shows a
     * confirmation dialog with the doctor card. Any other value does nothing.
     */
    private void onDoctorSelected(final Doctor selectedDoctor) {
        LogUtils.d("---> onSelectedDoctor idcard:" + consultDetail.patient.getIdcard());
        if (!StringUtils.isEmpty(patientIdcard)) {
            consultDetail.patient.setIdcard(patientIdcard);
        }
        if (pendingAction == 0) {
            ARouter.getInstance().build("/select/appointsource")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("KEY_DATA_SERIALIZABLE", selectedDoctor)
                    .withSerializable("KEY_DATA_INTEGER", 4)
                    .navigation(getActivity());

        } else if (pendingAction == 1) {
            ARouter.getInstance().build("/transfer/choosetransferdate")
                    .withSerializable("patient", consultDetail.patient)
                    .withSerializable("doctor", selectedDoctor)
                    .withString("clearTopClassName", ChatActivityForInquire.class.getName())
                    .navigation(this);
        } else if (pendingAction == 8) {
            // The recommendation flag is cleared before the null check, so a picker that returns
            // no doctor also ends the recommendation state.
            recommendingDoctor = false;
            if (selectedDoctor == null) {
                return;
            }
            // The dialog and its view are built on ActivityStack's top activity, so it appears
            // over whatever screen is on top when the picker returns.
            AlertDialogBuilder builder = new AlertDialogBuilder(ActivityStack.getTopActivity());

            View dialogView = View.inflate(ActivityStack.getTopActivity(),
                    R.layout.ngr_inquire_item_dialog_doctor, null);

            ImageView icon = (ImageView) dialogView
                    .findViewById(R.id.iv_photo);
            TextView name = (TextView) dialogView.findViewById(R.id.tv_name);
            TextView departmentName = (TextView) dialogView.findViewById(R.id.tv_department_hospital);
            TextView unreadMsgNumberView = (TextView) dialogView.findViewById(R.id.view_bager);
            // The unread badge that is part of this shared item layout is hidden for the card.
            unreadMsgNumberView.setVisibility(View.GONE);
            DoctorUtils.displayAvatar(selectedDoctor, icon);

            name.setText(selectedDoctor.name + "  " + selectedDoctor.proTitleText);
            departmentName.setText(selectedDoctor.organProfessionText + "  " + selectedDoctor.organText);

            // Patient name stored by handleExtendAction. When nothing was stored it is empty, and
            // the title is just the prefix.
            final String doctorCard = PreferenceHelper.getStringValue("DoctorCardDialog", AppConstants.KEY_DOCTOR_CARD, "");
            builder.setTitle("推荐给" + doctorCard);
            builder.setView(dialogView);

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("发送",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int arg1) {
                            // Copies only the card fields into a fresh Doctor and stamps the
                            // patient name, so the JSON built below carries only these values.
                            Doctor doctor = new Doctor();
                            doctor.setDoctorId(selectedDoctor.doctorId);
                            doctor.name = selectedDoctor.name;
                            doctor.setPhoto(selectedDoctor.getPhoto());
                            doctor.setGender(selectedDoctor.getGender());
                            doctor.setOrganText(selectedDoctor.getOrganText());
                            doctor.organProfessionText = selectedDoctor.organProfessionText;
                            doctor.setProTitleText(selectedDoctor.proTitleText);
                            doctor.setTeams(selectedDoctor.getTeams());
                            doctor.patientName = doctorCard;

                            // A team card is marked expert only when the consult's expert mode is
                            // 1. onMessageBubbleClick later reads that mark to choose between the
                            // famous-group screen and the group-detail screen.
                            if (selectedDoctor.getTeams()) {
                                if (expertMode == 1) {
                                    doctor.setExpert(true);
                                }
                            }
                            Gson gson = new Gson();
                            String mindGift = gson.toJson(doctor);
                            LogUtils.e("---" + mindGift);

                            // The card JSON is posted on EventBus as a plain String event;
                            // ActivityStack.finishBefore is then called with this class before the
                            // dialog closes.
                            EventBus.getDefault().post(mindGift);
                            ActivityStack.finishBefore(ChatActivityForInquire.class);
                            dialog.dismiss();
                        }
                    });
            doctorDialog = builder.create();
            doctorDialog.show();
        }
    }

    /**
     * Kept in fields so they can be closed later; the copy button dismisses copyDialog itself.
     */
    private Dialog doctorDialog;
    private Dialog copyDialog;

    /**
     * Inquiry the screen currently works on. It starts as defaultInquireId and may be replaced by
     * the last message's busId, by the detail's newestConsultId or by a NewInquieMessageEvent. A
     * value of 0 means none is known and makes loadConsultDetail return at once.
     */
    private int inquireId;
    private ViewGroup inquireMenuView;
    /**
     * Inquiry id from the launch intent. It is the fallback id and the id used for refusal, and
     * refreshConsultStatus compares it with inquireId to decide on forceLoadNormal.
     */
    private int defaultInquireId;
    /**
     * Whether the doctor has already replied. It is set from the detail and flipped to true by a
     * server answer in sendMessageToServer, and it decides between the finish and refuse buttons.
     */
    private boolean hasChat = false;
    /**
     * True when the logged-in doctor id equals the consult's executing doctor; the two are
     * compared as strings.
     */
    private boolean isExecutingDoctor;
    /**
     * Read from the mMeetClinicId extra in onCreate; 0 when that extra is absent.
     */
    int meetClinicId;
    private String appId;
    /**
     * The consult's expert value. A value of 1 adds the expert attribute to outgoing messages and
     * marks recommended team cards as expert.
     */
    private int expertMode;
    /**
     * Set by the add-message button. It is cleared only when the additional-message report
     * succeeds, so after a failed report the next acknowledged message is reported again.
     */
    private boolean additionalMessagePending = false;
    /**
     * This screen's detail, set only by a load that answers with a consult. Code that reads it
     * checks for null where a load may not have finished yet.
     */
    private GetConsultDetailByIdResponse consultDetail;
    private String groupName;
    /**
     * Uptime stamps of the last three action-bar taps, oldest first, used for the triple-tap
     * check.
     */
    private long[] mHits = new long[3];
    /**
     * Starts locked so the pop-up menu stays hidden until a status check finds the group enabled.
     */
    private boolean inputLocked = true;
    /**
     * Static pointer to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static ChatActivityForInquire currentInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        currentInstance = this;
        mHintView.getActionBar().setTitle("问诊");
        // chatUserId and defaultInquireId are assigned in initRootFragment, which therefore has to
        // run before this line; otherwise the conversation is looked up with a null id.
        conversation = EMClient.getInstance().chatManager().getConversation(chatUserId, EMConversation.EMConversationType.GroupChat, true);
        EMMessage message = conversation.getLastMessage();
        // The id comes from the newest message's busId when that parses to a non-zero number, and
        // from the intent otherwise. Example: busId "57" with intent id 40 gives 57, while busId
        // "abc" (caught exception) or "0" (reset just below) leaves 40.
        inquireId = defaultInquireId;

        if (message != null) {
            groupName = message.getStringAttribute("groupName", "");
            try {
                inquireId = Integer.valueOf(message.getStringAttribute("busId", "0"));
            } catch (Exception e) {
            }
        }

        if (inquireId == 0)
            inquireId = defaultInquireId;

        LogUtils.e("sessionId :" + chatUserId);

        // Starts the detail load. The status checks that follow it drive the menu, the mask and
        // the action bar created below.
        loadConsultDetail();

        // The pop-up menu is laid over the content just below the action bar and starts hidden;
        // updateMenuVisibility shows it later.
        inquireMenuView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.ngr_inquire_view_pop_inquire_chat, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inquireMenuView
                .getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mHintView.getActionBarHeight();
        inquireMenuView.setLayoutParams(layoutParams);
        mHintView.addView(inquireMenuView);
        inquireMenuView.setVisibility(View.GONE);


        // The mask is pinned to the bottom, over the input area, and starts hidden; its two
        // children are looked up once here for later toggling.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_inquire_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(lp);
        mHintView.addView(maskView);
        addMessageLayout = (RelativeLayout) maskView.findViewById(R.id.rlAddMessage);
        finishHintView = (TextView) maskView.findViewById(R.id.tvFinshHint);
        maskView.setVisibility(View.GONE);


        setClickableItems(new int[]{
                R.id.tv_chat_appoint,
                R.id.tv_chat_examination,
                R.id.tv_chat_transfert,
                R.id.iv_close,
                R.id.tv_recipe, R.id.btnAddMessage
        });

        // Registers the onEventMainThread handlers with EventBus; onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // triple tap on the action bar offers to upload the chat log
        mHintView.getActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the window left and appends the current time, so mHits[0] is the
                // third-latest tap. Taps at 1000, 1200 and 1400 ms give [1000, 1200, 1400], and
                // 1000 >= 1400 − 500 opens the dialog; a first tap at 800 would not.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ChatActivityForInquire.this)
                            .setMessage("是否上传日志")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The log goes to a ChatLog folder under the app's second
                                    // cache directory, with one file per inquiry such as
                                    // 57log.txt. writeLogLine appends, so lines from earlier
                                    // uploads of the same inquiry stay in the file.
                                    logDirPath = AppBootstrap.getInstance().getCacheDir2() + "/ChatLog/";
                                    logFileName = inquireId + "log.txt";
                                    ToastHelper.show("开始上传，请稍后", Toast.LENGTH_SHORT);
                                    new Thread() {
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
                            });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        });

        // Listeners for picker results from other modules; bindUntilEvent(DESTROY) ends the
        // subscriptions when this activity is destroyed.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                onDoctorSelected(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent appointSourceEvent) {
                onAppointSourceSelected(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Log location, set when the upload is confirmed. Each writeLogLine call replaces logFile, and
     * uploadChatLog attaches whatever logFile holds.
     */
    private String logDirPath;
    private String logFileName;
    private File logFile;

    /**
     * Appends one line per message, made of its string form and its formatted send time, then
     * posts the file as multipart form data with the doctor and consult ids. The request carries
     * the access token header and a 180000 ms timeout. An empty conversation writes nothing and
     * leaves logFile as it was.
     */
    private void uploadChatLog() {
        for (EMMessage m : conversation.getAllMessages()) {
            String log = m.toString() + " ,message time:" + DateUtils.formatTimestamp(m.getMsgTime());
            writeLogLine(log);
        }
        LogUploadCallback requestCallback = new LogUploadCallback();
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", "other-doc");
        params.addBodyParameter("uploadType", "chatLog");
        params.addBodyParameter("mode", "0");
        params.addBodyParameter("file", logFile);
        params.addBodyParameter("doctorId", AppSession.doctorId);
        params.addBodyParameter("consultId", inquireId + "");
        HttpUtils http = new HttpUtils(180000);
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST,
                Config.uploadUrl, params, requestCallback);
        LogUtils.e("");
    }

    /**
     * Reports the upload result with a toast. As a static nested class it holds no reference to
     * the activity.
     */
    public static class LogUploadCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> objectResponseInfo) {
            ToastHelper.show("上传成功", Toast.LENGTH_SHORT);
            LogUtils.e("---" + objectResponseInfo.result);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            ToastHelper.show("上传失败", Toast.LENGTH_SHORT);
        }
    }

    public void writeLogLine(String log) {
        // Makes sure the file exists, opens it in rwd mode, seeks to its current length and writes
        // the line with a CRLF ending, so each call appends exactly one line. Any exception is
        // logged and that line is lost.
        createLogFile(logDirPath, logFileName);
        String filepath = logDirPath + logFileName;
        log = log + "\r\n";
        // 写入内容到日志文件中
        try {
                    /* 打开一个随机访问文件流，按读写方式 */
            logFile = new File(filepath);
            if (!logFile.exists()) {
                Log.d("TestFile", "Create the file:" + filepath);
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            RandomAccessFile randomFile = new RandomAccessFile(logFile, "rwd");
            long fileLength = logFile.length();
                    /* 将写文件指针移到文件尾 */
            randomFile.seek(fileLength);
            randomFile.write(log.getBytes());
            randomFile.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 在指定的目录下创建文件
     *
     * @param path     文件路径
     * @param fileName 文件名
     */
    public File createLogFile(String path, String fileName) {
        // Makes the directory, then creates the file only if it is missing. Failures are printed
        // and the File is still returned; writeLogLine ignores the return value anyway.
        ensureDirectory(path);
        File file = null;
        try {
            file = new File(path + fileName);
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * @param path 指定的目录路径
     */
    public static void ensureDirectory(String path) {
        // mkdir creates only the last path segment, so its parent must already exist. If it does
        // not, writeLogLine's mkdirs on the file's parent creates the missing directories.
        try {
            File file = new File(path);
            if (!file.exists())
                file.mkdir();
        } catch (Exception err) {
            Log.i("error:", err + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Fragment initRootFragment() {
        // Builds the chat fragment from the launch extras, adding the cached inquiry detail for
        // defaultInquireId when MessageStore has one, then forcing bussType "2" and userId. It
        // also sets chatUserId and defaultInquireId, which onCreate reads, and registers this
        // activity as the fragment's helper and phrasebook listener.
        chatFragment = new ChatFragment();
        chatUserId = getIntent().getExtras().getString("userId");
        defaultInquireId = getIntent().getIntExtra("inquireId", 0);
        Bundle extras = getIntent().getExtras();
        Detail detail = MessageStore.getInquireDetail(defaultInquireId);
        if (detail != null)
            extras.putSerializable("msg_detail", detail);
        extras.putString("bussType", "2");
        LogUtils.e("---" + extras.getString("bussType"));
        extras.putString("userId", chatUserId);
        chatFragment.setArguments(extras);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    /**
     * Picks the single action-bar button. "完成问诊" appears when the doctor has chatted and the
     * consult is either not a team one or this doctor executes it. "拒绝问诊" appears when nothing has
     * been said in a non-team consult; otherwise a blank placeholder is used. The first call also
     * sets the text colour; later calls clear the bar and rebuild, and a case with no match there
     * keeps the previous item.
     */
    private ActionbarFrameLayout.ActionItem2 buildActionItem() {
        if (actionItem == null) {
            if (hasChat) {
                // Example: a team consult where hasChat is true but this doctor is not the
                // executor. getTeams() && false is false and !getTeams() is false, so there is no
                // finish button, and on the first call the placeholder is used.
                if (consultDetail.consult.getTeams() && isExecutingDoctor || !consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem2("完成问诊") {
                        @Override
                        public void onItemClick(View v) {
                            checkChatReplyThenFinish();
                        }
                    };
                }
            } else {
                if (!consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {
                        @Override
                        public void onItemClick(View v) {
                            goToRefuse();
                        }
                    };
                }
            }
            if (actionItem == null) {
                actionItem = new ActionbarFrameLayout.ActionItem2("   ") {
                    @Override
                    public void onItemClick(View v) {
                    }
                };
            }
            actionItem.textColor = getColorBase(R.color.textColorBlue);
        } else {
            mHintView.getActionBar().clearActions();
            if (hasChat) {
                if (consultDetail.consult.getTeams() && isExecutingDoctor || !consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem2("完成问诊") {
                        @Override
                        public void onItemClick(View v) {
                            checkChatReplyThenFinish();
                        }
                    };
                }
            } else {
                if (!consultDetail.consult.getTeams()) {
                    actionItem = new ActionbarFrameLayout.ActionItem2("拒绝问诊") {
                        @Override
                        public void onItemClick(View v) {
                            goToRefuse();
                        }
                    };
                } else {
                    actionItem = new ActionbarFrameLayout.ActionItem2("   ") {
                        @Override
                        public void onItemClick(View v) {
                        }
                    };
                }
            }


        }
        return actionItem;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, before the default key handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refusal always uses the intent's inquiry id, with requestMode 2 and the consult's appId
     * taken from the loaded detail.
     */
    private void goToRefuse() {
        Intent intent = new Intent(ChatActivityForInquire.this, JujueActivity.class);
        intent.putExtra("ConsultId", defaultInquireId);
        intent.putExtra("requestMode", 2);
        intent.putExtra("appId", appId);
        startActivity(intent);
    }

    /**
     * Asks the server whether the patient has received a reply, using inquireId when it is
     * positive and the intent id otherwise. "1" opens the end-inquiry dialog, "0" asks the doctor
     * to wait, and any other answer says the patient has already ended the inquiry. The extend
     * menu closes in all three cases, and a failed request changes nothing.
     */
    private void checkChatReplyThenFinish() {
        GetHasChatByConsultId id = new GetHasChatByConsultId();
        if (inquireId <= 0) {
            id.inquireId = defaultInquireId;
        } else {
            id.inquireId = inquireId;
        }
        JsonHttpUtil.getRequest(id, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String str) {
                if ("1".equals(str)) {
                    showEndInquireDialog();
                }else if("0".equals(str)){
                    ToastHelper.showShort("抱歉，患者尚未收到您的答复，请稍后重试");
                }else {
                    ToastHelper.showShort("患者已结束该问诊单");
                }
                chatFragment.getInputMenu().hideExtendMenuContainer();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Confirms with an HTML-formatted string resource; only the positive button goes on to
     * endInquire.
     */
    private void showEndInquireDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this)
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
                });
        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * On success the screen switches to its finished state. Input is masked with the add-message
     * row showing, the action bar is emptied, the menu is hidden and its preference stored false
     * for this inquiry, the keyboard closes, and InquireDetailNeedRefresh is posted for other
     * screens.
     */
    private void endInquire() {
        LoadingDialog.show(this);
        EndInquireRequest request = new EndInquireRequest();
        request.inqrieId = inquireId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
                maskView.setVisibility(View.VISIBLE);
                showInputArea();
                mHintView.getActionBar().clearActions();
                inquireMenuView.setVisibility(View.GONE);
                PreferenceHelper.putValue(AppConstants.PREF_NAME, AppConstants.KEY_PREFIX + inquireId, false);
                getActivity().hideSoftKeyBoard();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * A new inquiry arriving on the same group replaces both ids, is written back into the intent
     * so later reads agree, and the detail is reloaded. Events for other groups are ignored.
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        if (event.toChatuserName.equals(chatUserId)) {
            inquireId = event.mDetail.getId();
            defaultInquireId = inquireId;
            getIntent().putExtra("inquireId", inquireId);
            loadConsultDetail();
        }
    }

    /**
     * EMMessage events posted on EventBus are mirrored to the server in the same way as text sent
     * from onSetMessageAttributes.
     */
    public void onEventMainThread(EMMessage message) {
        sendMessageToServer(message);
    }

    @Override
    protected void onDestroy() {
        // Clears the static state, unregisters from EventBus and asks the inquiry list to refresh;
        // the detail screen is asked too when ActivityStack still holds it.
        super.onDestroy();
        currentInstance = null;
        recommendingDoctor = false;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new InquireListNeedRefresh());
        if (ActivityStack.hasActivity(InquireDetailActivity.class)) {
            EventBus.getDefault().post(new InquireDetailNeedRefresh());
        }
    }

    /**
     * Maps the message to a server type: plain text 1, image text 2, voice 3, doctor-card text
     * 100. Any other Hyphenate type keeps type 1 with null content. For voice, the content is the
     * JSON of a VoiceBean holding the secret, the length, the remote URL and hasTranslated "1".
     */
    public void sendMessageToServer(final EMMessage message) {
        int msgType = 1;
        String msgContent = null;

        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage(((EMTextMessageBody) message.getBody()))) {
                msgType = 2;
                msgContent = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isDoctor(((EMTextMessageBody) message.getBody()))) {
                msgType = 100;
                msgContent = ((EMTextMessageBody) message.getBody()).getMessage();
            } else {
                msgContent = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            msgType = 3;
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            voiceBean.hasTranslated = "1";
            Gson gson = new Gson();
            String body = gson.toJson(voiceBean);
            Log.e("--------", "---" + body);
            msgContent = body.toString();
        }

        final ReceiveMessageFromDoctor receiveMessageFromDoctor = new ReceiveMessageFromDoctor();
        // The uuid set in onSetMessageAttributes is sent here and again in the additional-message
        // update, so both requests name the same message; a message without one sends an empty
        // string.
        receiveMessageFromDoctor.uuid = message.getStringAttribute("uuid", "");
        // inquireId is read when the request is built, so a message created before a
        // NewInquieMessageEvent changes the id still goes to the earlier inquiry.
        receiveMessageFromDoctor.inquireId = inquireId;
        receiveMessageFromDoctor.bussType = "2";
        receiveMessageFromDoctor.msg = msgContent;
        receiveMessageFromDoctor.msgType = msgType;

        JsonHttpUtil.getRequest(receiveMessageFromDoctor, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String hasChat) {
                // A successful mirror clears the fragment's flag and turns a message marked failed
                // into a success, reversing what the failure callback below sets.
                if (ChatFragment.onlyneedToServer) {
                    ChatFragment.onlyneedToServer = false;
                }
                if (message.status() == EMMessage.Status.FAIL) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                }

                // The server answers "true" once the doctor has replied. The finish action is
                // added only on the first such answer once the detail has loaded, which guards
                // against adding it twice; before that the detail's own hasChat decides.
                if (Boolean.parseBoolean(hasChat) && !ChatActivityForInquire.this.hasChat && consultDetail != null) {
                    LogUtils.e("----hasChat");
                    ChatActivityForInquire.this.hasChat = true;
                    ChatActivityForInquire.this.mHintView.getActionBar().addAction(buildActionItem());
                }

                // After an additional message, the menu and keyboard close and the mask shows the
                // finish hint instead of the add-message row. The message's uuid is then reported,
                // and the flag stays set if that report fails. Error code 609 shows the server's
                // message as a toast.
                if (additionalMessagePending) {
                    chatFragment.getInputMenu().hideExtendMenuContainer();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                    View currentFocusView = getActivity().getCurrentFocus();
                    if (currentFocusView != null)
                        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    maskView.setVisibility(View.VISIBLE);
                    finishHintView.setVisibility(View.VISIBLE);
                    addMessageLayout.setVisibility(View.GONE);

                    ConsultMessage_updateAdditionalMessStatusRequset req = new ConsultMessage_updateAdditionalMessStatusRequset();
                    req.uuid = message.getStringAttribute("uuid", "");
                    req.inquireId = inquireId;
                    JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            additionalMessagePending = false;
                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            if (errorCode == 609) {
                                ToastHelper.show(errorMessage, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failed mirror marks the message failed and raises
                // ChatFragment.onlyneedToServer; the success branch above clears both.
                ChatFragment.onlyneedToServer = true;
                message.setStatus(EMMessage.Status.FAIL);
            }
        });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Intents flagged ngr_flag_clear_top are dropped. For the same group the default handling
        // runs; for another group this screen finishes and relaunches with the new intent, so
        // initRootFragment reads the new extras.
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        String copoId = intent.getStringExtra("userId");
        if (chatUserId.equals(copoId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back press is handed only to the fragment; the activity's default back handling is not
        // called here.
        chatFragment.onBackPressed();
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration to the resources, so values such as font scale
        // stay at their defaults whatever the system settings are.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Shows the add-message row instead of the finish hint; it does not change maskView's own
     * visibility.
     */
    private void showInputArea() {
        addMessageLayout.setVisibility(View.VISIBLE);
        finishHintView.setVisibility(View.GONE);
    }


    /**
     * Asks the server whether the group is enabled for inquireId. It reads consultDetail
     * throughout, so it needs the detail to be loaded; the calls from loadConsultDetail and
     * acceptConsult come after it is set. A failed request changes nothing.
     */
    private void refreshConsultStatus() {
        ConsultMessageService_checkConsultStatusRequset request = new ConsultMessageService_checkConsultStatusRequset();
        request.consultId = inquireId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                ConsultMessageService_checkConsultStatusResponse response = (ConsultMessageService_checkConsultStatusResponse) serializable;
                // Disabled group: input is locked, the mask shows and the action bar is cleared.
                if (!response.groupEnable) {
                    inputLocked = true;
                    maskView.setVisibility(View.VISIBLE);
                    if (mHintView.getActionBar().getActionCount() > 0) {
                        mHintView.getActionBar().clearActions();
                    }

                    //1、没有补充提问 2、不是团队问诊 3、是团队问诊且是执行医生可以补充提问
                    if (!response.hasAdditionMessage && !additionalMessagePending) {
                        if (!consultDetail.consult.getTeams() || 1 != consultDetail.consult.getGroupMode()) {
                            showInputArea();
                        } else if (consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode() && isExecutingDoctor) {
                            showInputArea();
                        }

                    }

                } else {
                    // A button is added only when the bar is empty. In team group mode 1, only an
                    // executing doctor who has chatted gets one; every other consult gets whatever
                    // buildActionItem picks.
                    if (mHintView.getActionBar().getActionCount() <= 0) {
                        if (consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode()) {
                            if (isExecutingDoctor) {
                                if (hasChat) {
                                    mHintView.getActionBar().addAction(buildActionItem());
                                } else if (mHintView.getActionBar().getActionCount() > 0) {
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
                    inputLocked = false;
                    maskView.setVisibility(View.GONE);
                    // Example: intent id 40 and newestConsultId 57 move inquireId to 57, so
                    // forceLoadNormal is skipped. With no newer consult both ids are 40 and it
                    // runs.
                    if (inquireId == defaultInquireId || inquireId == 0) {
                        chatFragment.forceLoadNormal();
                    }
                }
                updateMenuVisibility();
            }


        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }


    /**
     * Fetches the consult for inquireId and stores it only when the answer contains a consult; a
     * null response or consult keeps the previous detail. It then sets the derived fields, shows
     * the mask when requestMpiUrt is 0, starts the status path and reports the view. A failed
     * request only closes the loading dialog.
     */
    private void loadConsultDetail() {
        if (inquireId == 0) return;
        LoadingDialog.show(this);
        GetConsultDetailById getConsultDetail = new GetConsultDetailById();
        getConsultDetail.inquireId = inquireId;
        JsonHttpUtil.postRequest(getConsultDetail, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                final GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) serializable;
                if (response == null) {
                    return;
                }
                if (response.consult == null) {
                    return;
                }
                consultDetail = response;
                // newestConsultId redirects later requests, while consultDetail still describes
                // the consult that was fetched.
                if (consultDetail.newestConsultId > 0) {
                    inquireId = consultDetail.newestConsultId;
                }

                // AppSession.doctorId is a String, so the executing doctor id is turned into text
                // before comparing.
                isExecutingDoctor = AppSession.doctorId.equals(consultDetail.consult.getExeDoctor() + "");
                if (response.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }
                // Status 0 goes to acceptConsult, which refreshes status once the start succeeds;
                // any other status is checked directly. Either way each load leads to at most one
                // status check.
                if (consultDetail != null && consultDetail.consult.getConsultStatus() != 0) {
                    refreshConsultStatus();
                }
                if (consultDetail.consult.getConsultStatus() == 0) {
                    acceptConsult();
                }

                // hasChat arrives as text; anything other than "true" in any case counts as false.
                hasChat = Boolean.parseBoolean(consultDetail.consult.hasChat);

                appId = consultDetail.consult.appId;
                expertMode = consultDetail.consult.getExpert();
                reportConsultView();
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
            }
        });
    }

    private void reportConsultView() {
        // Reports that this doctor viewed the patient's consult. The call is bound to DESTROY, and
        // both callbacks are empty, so the result never reaches the screen.
        ApiClient.getInstance().create(InquireHttpApi.class).reportConsult(Integer.parseInt(AppSession.doctorId), consultDetail.patient.getMpiId(), consultDetail.consult.getRequestMode())
                .compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
            }
        });
    }


    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", inquireId + "");
        setMessageAttribute(message, "busType", "2");
        // A null photo becomes an empty string; any other value goes through String.valueOf.
        String avatar = doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto());
        setMessageAttribute(message, "avatar", avatar);
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        // A new random uuid for each message is what sendMessageToServer and the
        // additional-message update send to identify it.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        if (expertMode == 1) {
            message.setAttribute("expert", expertMode);
        }
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            setMessageAttribute(message, "voiceSeconds", voiceMessageBody.getLength() + "");
        }

        // em_apns_ext holds a one-field JSON object {"em_push_title": ticker text}. It is built
        // with a Jackson generator, so quotes and other special characters in the text are
        // escaped.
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
        // Only text is mirrored here; other types are mirrored only through
        // onEventMainThread(EMMessage).
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageToServer(message);
        }
        if (consultDetail == null) {
            return;
        }
        setMessageAttribute(message, "appId", consultDetail.consult.appId);
        setMessageAttribute(message, "openId", consultDetail.consult.openId);

        if (consultDetail.consult.getTeams() && 1 == consultDetail.consult.getGroupMode()) {
            setMessageAttribute(message, "avatar", avatar);
            setMessageAttribute(message, "name", doctor.getName());
        }
        // The group name is the requesting patient's name with a team-inquiry or
        // picture-text-inquiry suffix, chosen by getTeams().
        if (consultDetail.consult.getTeams()) {
            setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + "的团队问诊");
        } else {
            setMessageAttribute(message, "groupName", consultDetail.requestPatient.getPatientName() + "的图文问诊");
        }
    }

    public static void setMessageAttribute(EMMessage message, String key, String value) {
        // Null values are skipped, so a missing name, appId or openId leaves that attribute unset
        // instead of storing null.
        if (value == null) return;
        message.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String userId) {
        // Only ids containing "patient" react. In the mobile doctor app the EaseUser is posted on
        // EventBus; otherwise the patient info screen opens, but only once the detail has loaded.
        if (userId.contains("patient")) {
            EaseUser user = EaseUserUtils.getUserInfo(userId);
            if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
                EventBus.getDefault().post(user);
            } else if (consultDetail != null) {
                PatientAvatarLoader.startPatientInfo(this,consultDetail.patient.getMpiId(),false);
            }

        }
    }

    @Override
    public void onAvatarLongClick(String userId) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isDetailMessage(message)) {
            try {
                // A busId that does not parse raises NumberFormatException, which is caught, so no
                // screen opens but the click still counts as handled.
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isExamination(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                // The examination payload comes from the message's URI parameters. The lab report
                // is fetched with the doctor's mobile number before a viewer is chosen.
                final MessageExamination examination = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MessageExamination.class);
                final int labReportId = examination.labReportId;
                LabReportDetailRequest request = new LabReportDetailRequest(this, labReportId, 2, AppSession.doctor.mobile, "Android");
                ResponseHandler.SuccessListener onSuccess = new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> response) {
                        ObjectMapper objectMapper = Config.jsonMapper;
                        // Success is detected by a code 200 in the raw JSON text. Without a
                        // fileId, rePortType "1", "2" or "3" picks the electronic viewer and any
                        // other value opens nothing; with a fileId, the remote PDF viewer opens
                        // it.
                        if (response.result.contains("\"code\":200")) {
                            try {
                                String fileId = objectMapper.readValue(response.result, GetReportDetailByIdResponse.class).getBody().fileId;
                                if (StringUtils.isEmpty(fileId)) {//无pdf报告 电子报告单
                                    switch (examination.rePortType) {
                                        case "1"://电子检验单
                                            ARouter.getInstance().build("/emr/inspection").withInt("docId", labReportId).navigation();
                                            break;
                                        case "2"://电子检查单
                                            ARouter.getInstance().build("/emr/examereportdetail").withInt("docId", labReportId).navigation();
                                            break;
                                        case "3":
                                            ARouter.getInstance().build("/emr/medicalexamination").withInt("docId", labReportId).navigation();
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
                };
                request.setSuccessListener(onSuccess);
                request.send();
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                final Doctor doctor = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
                if (doctor != null) {
                    int id = doctor.doctorId;
                    // Team cards open the famous-group screen when marked expert and the group
                    // detail otherwise; single doctors open their introduction page.
                    if (doctor.getTeams()) {
                        if (doctor.getExpert()) {
                            ARouter.getInstance().build("/user/famousDoctorGroup").withInt("doctorId", id).navigation(this);
                        } else {
                            ARouter.getInstance().build("/user/groupdetail").withInt("doctorId", id).navigation(this);
                        }
                    } else {
                        ARouter.getInstance().build("/user/doctorintroduce").withInt("doctorId", id).navigation(this);
                    }
                }
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            try {
                Uri uri = MessageTxtImageUtils.getUri(message);
                final MindGift mindGift = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MindGift.class);
                final int id = mindGift.mindGiftId;
                ARouter.getInstance().build("/main/mindgiftdialog").withSerializable("busid", id).withSerializable("type", 0).navigation(getActivity());

            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isPASC(message)) {
            // The custom extension is parsed into ContentDetails, and its skipUrl is only passed
            // to the web view after the scheme check.
            final MessageBean.ContentDetails contentDetails = JsonParse.getInstance().getObjectFromJson((String) message.ext().get("custom"), MessageBean.ContentDetails.class);
            if (isWebUrl(contentDetails.skipUrl)) {
                WebViewActivity.start(this, contentDetails.skipUrl, "");
            }
            LogUtils.e("--- isPasc：" + contentDetails.skipUrl);
            return false;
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

    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        // Offers a copy button for text messages that are plain text or inquiry-detail cards.
        // Plain text copies the body and a detail card copies its description; copyDialog keeps
        // the dialog so the button can close it.
        if (message.getType() == EMMessage.Type.TXT) {
            if (!MessageTxtImageUtils.isUriMessage(message) || MessageTxtImageUtils.isDetailMessage(message)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                View descView = View.inflate(this, R.layout.ngr_inquire_dialog_copy, null);
                Button btnDesc = (Button) descView.findViewById(R.id.btnCopy);
                btnDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        if (!MessageTxtImageUtils.isUriMessage(message)) {
                            cmb.setText(((EMTextMessageBody) message.getBody()).getMessage());
                        } else {
                            Uri uri = MessageTxtImageUtils.getUri(message);
                            Detail detail = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), Detail.class);
                            cmb.setText(detail.getDesc());
                        }
                        copyDialog.dismiss();
                    }
                });
                builder.setView(descView).create();
                copyDialog = builder.show();
            }
        }

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Logs a statistics event and maps the menu id: 4 appointment, 5 prescription, 8
        // recommendation, 11 referral, 12 examination. Any other id returns false.
        if (itemId == 4) {//预约
            EventStatistics.onEvent(mContext, "NRD_Consult_ClickAppoint");
            handleExtendAction("预约");
            return true;
        } else if (itemId == 5) {//开处方

            EventStatistics.onEvent(mContext, "NRD_Consult_ClickEP");
            handleExtendAction("开处方");
            return true;
        } else if (itemId == 8) {//推荐医生
            EventStatistics.onEvent(mContext, "NRD_Consult_ClickRecommend");
            handleExtendAction("推荐医生");
            return true;
        } else if (itemId == 11) {
            EventStatistics.onEvent(mContext, "NRD_Consult_ClickReferral");
            handleExtendAction("转诊");
            return true;
        } else if (itemId == 12) {//检查
            EventStatistics.onEvent(mContext, "NRD_Consult_ClickCheck");
            handleExtendAction("检查");
            return true;
        }

        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> menuItemList = new ArrayList<>();

        menuItemList.add(ChatFragment.ExtendItem.TakePic);
        menuItemList.add(ChatFragment.ExtendItem.Picture);
        menuItemList.add(ChatFragment.ExtendItem.Phrasebook);
        menuItemList.add(ChatFragment.ExtendItem.Transfer);
        menuItemList.add(ChatFragment.ExtendItem.Inspect);
        menuItemList.add(ChatFragment.ExtendItem.Recipe);

        return menuItemList;
    }

    @Override
    public void goToPhrasebook() {

        EventStatistics.onEvent(mContext, "NRD_Consult_ClickCommonLanguage");

        // Opens the phrase book with request code 4; onActivityResult puts the chosen phrase into
        // the input bar.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled: request code 4 inserts a non-empty phrase, and code 111 sends
        // the picked video.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                String phrase = data.getStringExtra("phrase");
                if (!StringUtils.isEmpty(phrase)) {
                    chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
                }
            }
            if (requestCode == 111) {// 发送选中的视频
                String filePath = "";

                // The picked content URI is turned into a file path through the media DATA column;
                // with no row, or no such column, the path stays empty.
                Uri uri = data.getData();
                String[] proj = {MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        if (column_index > -1) {
                            filePath = cursor.getString(column_index);
                        }
                    }
                    cursor.close();
                }
                LogUtils.e("--- path" + filePath);
                // The video goes out as a group message with the same attributes as typed
                // messages, so it also gets busId, uuid and the consult fields.
                EMMessage msg = EMMessage.createVideoSendMessage(filePath, "", 11, chatUserId);
                msg.setChatType(EMMessage.ChatType.GroupChat);
                onSetMessageAttributes(msg);
                EMClient.getInstance().chatManager().sendMessage(msg);
            }
        }
    }

    public void acceptConsult() {

        // Starts the consult for this doctor with the consult's department and organ, then
        // rechecks the status on success so the screen can unlock. A failure is ignored.
        // consultDetail is read here, so this must run after a load has stored it, as
        // loadConsultDetail does.
        StartConsultRequest startConsultRequest =
                new StartConsultRequest(ChatActivityForInquire.this, inquireId,
                        Integer.parseInt(AppSession.doctorId) + 0, consultDetail.consult.getConsultDepart(), consultDetail.consult.getConsultOrgan());

        startConsultRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                EventStatistics.onEvent(ChatActivityForInquire.this, "NRD_Consult_agree");
                refreshConsultStatus();

            }
        });
        startConsultRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int error_no, String msg) {

            }
        });
        startConsultRequest.startConsultation();

    }

}
