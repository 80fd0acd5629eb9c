/*
 * Runs the doctors' group discussion chat screen for one chat group. It hosts a ChatFragment and
 * acts as its helper: it tags every outgoing message with business attributes and mirrors text and
 * voice messages to the consultation server. It keeps the action-bar title as the group name plus
 * a member count, and refreshes it whenever group-name or member events arrive on the EventBus. It
 * also routes bubble taps to article, inquiry-detail and lab-report pages, and starts or joins the
 * group's video meeting. The group id field is filled in initRootFragment and then read by
 * onCreate, the network calls, the video code and the event handlers.
 */
package com.syteza.ngaridoctor.consultation.talk;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.consult.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.event.GroupNameChangedEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.FindDoctorByUrtId;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingValvirexResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.MessageExamination;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BusData;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.Session;
import com.normeno.nemo.module.VideoBusinessType;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoCallManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.cdr.Detail;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

public class ChatActivityForTalk extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {

    /**
     * Points at the chat screen currently created; it is set in onCreate only after the access
     * check passes and is reset to null in onDestroy.
     */
    public static ChatActivityForTalk instance;
    /**
     * Chat group id, taken from the "userId" extra in initRootFragment; it is used as the group
     * key for every server call, for the conversation lookup and as the video business id.
     */
    String talkId;
    /**
     * Holds the last message passed to onSetMessageAttributes.
     */
    EMMessage pendingMessage;
    private ChatFragment chatFragment;
    private String groupName;
    private ActionbarFrameLayout.ActionItem2 groupChatAction;
    /**
     * Inquiry id from the launch intent; it also serves as the fallback business id.
     * NewInquieMessageEvent overwrites it for this group.
     */
    private int inquireId;
    /**
     * Last video meeting response received through the EventBus, kept after starting the call.
     */
    private VideoCallMeetingValvirexResponse videoCallResponse;
    /**
     * Overlay inflated into the hint view and pinned to the bottom; it is added hidden.
     */
    private View maskView;

    /**
     * Opens the chat for a group id with fixed extras: chat type 2, business type "9" and the
     * inquiry id. An empty id opens nothing.
     */
    public static void start(Context context, String userId, int inquireId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForTalk.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "9");
        intent.putExtra("inquireId", inquireId);
        context.startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Only the resume-video bar is handled; it brings the running video screen back to the
        // front.
        if (v.getId() == R.id.rl_resume_video) {
            NemoVideoActivity.bringToFront();
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the session does not allow this screen, the method returns before any view, field or
        // EventBus registration is set up.
        boolean canLoadData = AppSession.getInstance().isActivityAllowed(this);
        if (!canLoadData) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        // Reads the group's last stored message to restore the group name and business id; talkId
        // must already be set by initRootFragment at this point.
        EMMessage message = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(talkId).getLastMessage();
        // The business id starts as the inquiry id and is replaced by the last message's "busId"
        // attribute when that parses. For example "57" gives 57, while a non-numeric value throws,
        // is caught and keeps the inquiry id.
        busId = inquireId;
        if (message != null){
            groupName = message.getStringAttribute("groupName", "");
        try {
            busId = Integer.valueOf(message.getStringAttribute("busId", "0"));
        } catch (Exception e) {
        }
        }
        loadMemberCount();
        // A missing attribute defaults to "0", which parses to 0, so this check falls back to the
        // inquiry id again.
        if (busId == 0) {
            busId = inquireId;
        }
        LogUtils.e("sessionId :" + talkId);
        // The mask view is inflated with the hint view as parent but not attached, so its
        // FrameLayout params exist and can get bottom gravity before addView.
        maskView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParams);
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);
        // Registration lets the onEventMainThread overloads below receive events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().addAction(createGroupAction());
    }

    int meetClinicId;

    /**
     * Chains two requests: it fetches the group title, stores it and stamps it on the last
     * message, then switches via flatMap to the member list. The title becomes "name(count)". The
     * lifecycle transformer ties the chain to this screen until DESTROY, and errors are ignored,
     * which leaves the title unchanged.
     */
    private void loadMemberCount() {
        ApiClient.getInstance().create(MeetClinicApi.class).getGroupTitle(talkId).flatMap(new Function<String, ObservableSource<ArrayList<Doctor>>>() {
            @Override
            public ObservableSource<ArrayList<Doctor>> apply(@NonNull String s) throws Exception {
                ChatActivityForTalk.this.groupName = "" + s;
                // Changes the date format of the static Config.jsonMapper, which affects every
                // user of that shared mapper.
                Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

                // The name is written onto the last stored message so that a later onCreate can
                // read it back from the conversation.
                if (!TextUtils.isEmpty(groupName))
                {
                    EMMessage message = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext()).getConversation(talkId).getLastMessage();
                    if (message!=null)
                    {
                        setMessageAttribute(message, "groupName", groupName);

                    }
                }
                return ApiClient.getInstance().create(MeetClinicApi.class).findGroupDoctors(talkId);
            }
        }).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<ArrayList<Doctor>>() {
            @Override
            public void onNext(@NonNull ArrayList<Doctor> response) {
                handleDoctors(response);
            }

            public void handleDoctors(@NonNull ArrayList<Doctor> response) {
                // An empty or missing member list is shown as a count of 0 rather than skipping
                // the title update.
                if (CollectionUtils.isNotEmpty(response)) {
                    updateTitleWithCount(response.size());
                } else {
                    updateTitleWithCount(0);

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateVideoState();

    }

    /**
     * Builds the group-members action only once and reuses it. Clicking it opens the member list
     * with the current group id and name.
     */
    private ActionbarFrameLayout.ActionItem2 createGroupAction() {
        if (groupChatAction == null) {
            groupChatAction = new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_consult_icon_groupchat) {
                @Override
                public void onItemClick(View view) {
                    TalkMembersActivity.launchWithGroupInfo(ChatActivityForTalk.this, talkId, groupName);
                }
            };
        }
        return groupChatAction;
    }

    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        Bundle extras = getIntent().getExtras();
        talkId = extras.getString("userId");
        inquireId = getIntent().getIntExtra("inquireId", 0);
        // Reads the extras again before adding keys; the fragment receives this bundle as its
        // arguments.
        extras = getIntent().getExtras();
        Detail detail = MessageStore.getInquireDetail(inquireId);
        if (detail != null) {
            extras.putSerializable("msg_detail", detail);
        }
        extras.putString("bussType", "9");
        LogUtils.e("---" + extras.getString("bussType"));
        extras.putString("userId", talkId);
        chatFragment.setArguments(extras);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    private int busId;

    /**
     * Opens the inquiry detail page for a consult id with its buttons hidden.
     */
    private void openInquireDetail(final int consultId) {
        ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).withBoolean("needButtonHide", Boolean.valueOf(true)).navigation(this);
    }

    /**
     * Only events for this group id are applied. The new inquiry id becomes both busId and
     * inquireId and is written back into the intent extras, so a rebuilt fragment reads the
     * updated id.
     */
    public void onEventMainThread(NewInquieMessageEvent event) {
        if (event.toChatuserName.equals(talkId)) {
            busId = event.mDetail.getId();
            inquireId = busId;
            ChatActivityForTalk.this.getIntent().putExtra("inquireId", busId);
        }

    }

    /**
     * 跳转到视频页面，并将groupID和token传入
     *
     * @param videoCallResponse
     */
    public void onEventMainThread(VideoCallMeetingValvirexResponse videoCallResponse) {
        this.videoCallResponse = videoCallResponse;
        startVideoCall(videoCallResponse);
    }

    /**
     * Voice messages reach the server through this event. onSetMessageAttributes forwards only
     * text messages itself.
     */
    public void onEventMainThread(EMMessage emMessage) {
        LogUtils.e(emMessage.toString());
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            sendMessageToServer(emMessage);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post( new InquireListNeedRefresh());
    }


    /**
     * Mirrors one chat message to the consultation server. Text becomes type 1, with image text as
     * type 2. Voice becomes type 3, with a Gson-serialized VoiceBean holding the secret, length in
     * seconds and remote URL. Any other type is sent as type 1 with null content. The message is
     * identified by the "uuid" attribute set in onSetMessageAttributes, and the meeting id comes
     * from the "mMeetClinicId" extra, which defaults to 0.
     */
    public void sendMessageToServer(EMMessage message) {
        int messagetype;
        String messagecontent;
        if (message.getType() == EMMessage.Type.TXT) {
            // Both text branches send the raw body text; only the type code tells image text apart
            // from plain text.
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                messagecontent = ((EMTextMessageBody) message.getBody()).getMessage();
                messagetype = 2;
            } else {
                messagecontent = ((EMTextMessageBody) message.getBody()).getMessage();
                messagetype = 1;
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();
            String gsonString = new Gson().toJson(voiceBean);
            messagecontent = gsonString.toString();
            messagetype = 3;
        } else {
            messagecontent = null;
            messagetype = 1;
        }
        // An empty string is sent when the message was never stamped by onSetMessageAttributes.
        String uuid = message.getStringAttribute("uuid", "");
        int meeteClinicId = meetClinicId;
        String bussType = "9";

        // The result and any error are both ignored; nothing is retried or shown to the user.
        ApiClient.getInstance().create(MeetClinicApi.class).sendDoctorMessage(uuid, bussType, meeteClinicId, messagetype,
                messagecontent).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<Boolean>() {
            @Override
            public void onNext(Boolean response) {
                handleResult(response);
            }

            public void handleResult(Boolean response) {
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents carrying the clear-top flag are dropped entirely. For the same group the intent
        // goes to the base class. For a different group this screen finishes and restarts with the
        // new intent, so every field is rebuilt for the new group id.
        String groupId = intent.getStringExtra("userId");
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            return;
        }
        if (talkId.equals(groupId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the fragment; the base implementation is not called here.
        chatFragment.onBackPressed();
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        // Usernames like "doctor_1024" are cut after "doctor_" to give 1024, which must be digits
        // for parseInt. That id is looked up, and the doctor's introduction page opens on success;
        // failures are ignored.
        if (username.contains("doctor")) {
            String doctorId = username.substring(username.indexOf("doctor_") + "doctor_".length());
            ArrayList<Integer> requestBody = new ArrayList<Integer>();
            requestBody.add(Integer.parseInt(doctorId));

            FindDoctorByUrtId action = new FindDoctorByUrtId();
            action.urtId = Integer.parseInt(doctorId);
            JsonHttpUtil.postRequest(action, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {
                    openDoctorIntroduce((Doctor) result);
                }

                private void openDoctorIntroduce(Doctor result) {
                    ARouter.getInstance().build("/user/doctorintroduce2").withSerializable("doctor", result).navigation(ChatActivityForTalk.this);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int resultCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }


    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        if (MessageTxtImageUtils.isArticle(message)) {
            Uri uri = MessageTxtImageUtils.getUri(message);
            String param = MessageTxtImageUtils.getJsonParam(uri);
            try {
                // The article id comes from "url" when that is non-empty, otherwise from "infoId".
                // Articles shared by this screen put the same id in both fields, so an article
                // with id 88 opens article 88 either way.
                String url = JsonParse.getInstance().jsonMapper().readTree(param).get("url").asText();
                String infoId = JsonParse.getInstance().jsonMapper().readTree(param).get("infoId").asText();
                ARouter.getInstance()
                        .build("/article/articleDetaile")
                        .withInt("articleId", Integer.valueOf(StringUtils.isEmpty(url) ? infoId : url).intValue())
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Inquiry and consultation detail bubbles open the detail page for their "busId"
        // attribute. A non-numeric id opens nothing, but the tap is still consumed.
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            try {
                String busId = message.getStringAttribute("busId", "0");
                openInquireDetail(Integer.valueOf(busId));
            } catch (NumberFormatException e) {
            }
            return true;
        } else if (MessageTxtImageUtils.isExamination(message)) {
            Uri uri = MessageTxtImageUtils.getUri(message);
            try {
                final MessageExamination examination;
                examination = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(uri), MessageExamination.class);
                final int labReportId = examination.labReportId;
                LabReportDetailRequest request = new LabReportDetailRequest(this, labReportId, 2, AppSession.doctor.mobile, "Android");
                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        ObjectMapper objectMapper = Config.jsonMapper;
                        // Only a response whose raw text contains "code":200 is parsed; any other
                        // reply is silently dropped.
                        if (responseInfo.result.contains("\"code\":200")) {
                            try {
                                GetReportDetailByIdResponse response = objectMapper.readValue(responseInfo.result, GetReportDetailByIdResponse.class);
                                final String fileId = response.getBody().fileId;
                                // Without a file id the page is picked by report type: "1" opens
                                // inspection, "2" the exam report detail, and "3" medical
                                // examination. Any other type opens nothing. With a file id the
                                // remote PDF viewer opens instead.
                                if (StringUtils.isEmpty(fileId)) {
                                    switch (examination.rePortType) {
                                        case "1":
                                            ARouter.getInstance()
                                                    .build("/emr/inspection")
                                                    .withInt("docId", labReportId)
                                                    .navigation();
                                            break;
                                        case "2":
                                            ARouter.getInstance()
                                                    .build("/emr/examereportdetail")
                                                    .withInt("docId", labReportId)
                                                    .navigation();
                                            break;
                                        case "3":
                                            ARouter.getInstance()
                                                    .build("/emr/medicalexamination")
                                                    .withInt("docId", labReportId)
                                                    .navigation();
                                            break;
                                    }
                                } else {
                                    ARouter.getInstance()
                                            .build("/inquire/remotePDF")
                                            .withString("fileID", fileId)
                                            .navigation();
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                request.send();
            } catch (NumberFormatException e) {
            }

            return true;
        }

        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {


    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onSetMessageAttributes(final EMMessage message) {
        pendingMessage = message;
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", busId + "");
        setMessageAttribute(message, "busType", "9");
        // A missing photo becomes an empty string rather than the text "null", so the avatar
        // attribute is still set.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            setMessageAttribute(message, "voiceSeconds", voiceMessageBody.getLength() + "");
        }
        if (!TextUtils.isEmpty(groupName))
        {
            setMessageAttribute(message,"groupName",groupName);

        }
        // Builds the push extension as a one-field JSON object, {"em_push_title": ticker text}. If
        // writing fails, the message is still sent without it.
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator jsonGenerator = JsonParse.getInstance().getJsonFactory().createGenerator(stringWriter);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            setMessageAttribute(message, "em_apns_ext", stringWriter.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageToServer(message);
        }

    }

    /**
     * Null values are skipped, so the attribute stays absent instead of being set to null.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null)
            return;
        message.setAttribute(key, value);
    }


    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> extendItems = new ArrayList<>();
        extendItems.add(ChatFragment.ExtendItem.TakePic);
        extendItems.add(ChatFragment.ExtendItem.Picture);
        extendItems.add(ChatFragment.ExtendItem.VideoChat);
        return extendItems;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Only item id 14 is handled here, and it starts the meeting check. Every other id returns
        // false.
        switch (itemId) {
            case 14: {
                LoadingDialog.show(this);
                // The loading dialog is dismissed on both success and error, so it cannot stay on
                // screen after the request ends.
                ApiClient.getInstance().create(MeetClinicApi.class).checkMeetingValid(talkId).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new SimpleObserver<MeetingIsValid>() {
                    @Override
                    public void onSuccess(final MeetingIsValid response) {
                        LoadingDialog.dismiss();
                        // A null response means no meeting has been started yet. Once camera
                        // permission is granted, the doctor is sent to invite group members. A
                        // denial stops the flow.
                        if (response == null)//会议未发起
                        {
                            if (!com.yanzhenjie.permission.AndPermission.hasPermission(ChatActivityForTalk.this, PermissionUtils.cameraPermissions)) {
                                PermissionUtils.forPermissions(PermissionUtils.cameraPermissions).setActivity(getActivity()).setCallback(new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void call(Boolean value) {
                                        if (Boolean.TRUE.equals(value)) {
                                            InviteDoctorForTalkActivity.start(ChatActivityForTalk.this, talkId);
                                        }
                                    }
                                }).request();
                            } else {
                                InviteDoctorForTalkActivity.start(ChatActivityForTalk.this, talkId);
                            }
                        } else {
                            // If a group-discussion call is already running, the existing video
                            // screen is brought forward instead of offering to join again.
                            if (VideoCallManager.getInstance().callClient.isCalling() && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                                NemoVideoActivity.bringToFront();
                            } else {
                                // Asks before joining the running meeting, then joins with its
                                // number and password once camera permission is held or granted.
                                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ChatActivityForTalk.this);
                                builder.setTitle(getString(R.string.ngr_consult_join_video_title_hint));
                                builder.setPositiveButton((getString(R.string.ngr_consult_join)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (!com.yanzhenjie.permission.AndPermission.hasPermission(ChatActivityForTalk.this, PermissionUtils.cameraPermissions)) {
                                            PermissionUtils.forPermissions(PermissionUtils.cameraPermissions).setActivity(getActivity()).setCallback(new PermissionUtils.PermissionCallback() {
                                                @Override
                                                public void call(Boolean value) {
                                                    if (Boolean.TRUE.equals(value)) {
                                                        joinVideoMeeting(response.meetingNumber, response.password);
                                                    }
                                                }
                                            }).request();
                                        } else {
                                            joinVideoMeeting(response.meetingNumber, response.password);
                                        }
                                    }
                                });
                                builder.setNegativeButton(Html.fromHtml("<font color='#7C7C7C'>取消</font>"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }) .create().show();
                            }
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });

                return true;

            }
        }
        return false;
    }

    /**
     * 跳转到常用语列表
     */
    @Override
    public void goToPhrasebook() {
        // Opens the phrasebook for business type 9 with request code 4; onActivityResult matches
        // that same code.
        Intent intent = new Intent(ChatActivityForTalk.this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("9"));
        startActivityForResult(intent, 4);
    }

    /**
     * 获取常用语返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phrase is inserted into the input only for a successful result with code 4 and a
        // non-empty phrase. A cancelled result has no data and is skipped before data is read.
        if (resultCode == RESULT_OK && requestCode == 4) {
            String phrase = data.getStringExtra("phrase");
            if (!StringUtils.isEmpty(phrase)) {
                chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
            }
        }
    }

    /**
     * 更新群名称
     *
     * @param event
     */
    public void onEventMainThread(final ModifyTalkNameEvent event) {
        // An empty new name is ignored. Otherwise the bare name is shown at once, and the member
        // count is appended after the refetch completes.
        if (!StringUtils.isEmpty(event.groupName)) {
            groupName = event.groupName;
            mHintView.getActionBar().setTitle(groupName);

            GetGroupChatMemebersRequest queryAction = new GetGroupChatMemebersRequest();
            queryAction.groupId = talkId;
            Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            ApiClient.getInstance().create(MeetClinicApi.class).findGroupDoctors(talkId).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<ArrayList<Doctor>>() {
                @Override
                public void onNext(@NonNull ArrayList<Doctor> response) {
                    handleDoctors(response);
                }

                public void handleDoctors(@NonNull ArrayList<Doctor> response) {
                    if (CollectionUtils.isNotEmpty(response)) {
                        updateTitleWithCount(response.size());
                    } else {
                        updateTitleWithCount(0);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }
            });

        }
    }

    /**
     * 成功移动讨论组成员 需要更新标题数
     * @param event
     */
    public void onEventMainThread(ChangeTalkMembersEvent event)
    {
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        ApiClient.getInstance().create(MeetClinicApi.class).findGroupDoctors(talkId).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<ArrayList<Doctor>>() {
            @Override
            public void onNext(@NonNull ArrayList<Doctor> response) {
                handleDoctors(response);
            }

            public void handleDoctors(@NonNull ArrayList<Doctor> response) {
                // updateTitleWithCount reads the name's length, so the update waits until a name
                // is known.
                if (groupName == null) {
                    return;
                }
                if (CollectionUtils.isNotEmpty(response)) {
                    updateTitleWithCount(response.size());
                } else {
                    updateTitleWithCount(0);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });

    }

/**
 * Builds "name(count)" and shortens names longer than 8 characters to their first 7 plus "...".
 * For example "Cardiology Team" with 4 members gives "Cardiol...(4)", while the 8-character
 * "ABCDEFGH" stays as "ABCDEFGH(4)".
 */
private void updateTitleWithCount(int count)
{
    if (groupName.length() > 8) {

        mHintView.getActionBar().setTitle(groupName.substring(0, 7).concat("..."+"(" + count + ")"));
    } else {
        mHintView.getActionBar().setTitle(groupName.concat("(" + count + ")"));
    }
}

    /**
     * 分享文章到聊天页面发送图文信息
     *
     * @param article
     */
    public void onEventMainThread(ArticleEntry article) {
        JsonObject json = new JsonObject();
        json.addProperty("title", article.title);
        json.addProperty("url", article.id);
        json.addProperty("msgType", "93");
        json.addProperty("desc", article.describe);
        json.addProperty("imgUrl", article.thumb);
        json.addProperty("golink", article.golink);
        json.addProperty("isvideo", article.isvideo);//是否是视频
        json.addProperty("infoId", article.id);
        String input = json.toString();

        //封装文章内容
        Uri uri = new Uri.Builder()
                .scheme("text")
                .authority("article")
                .appendQueryParameter("json", input)
                .build();
        input = uri.toString();
        chatFragment.sendTextMessage(input);
    }

    /**
     * A new meeting starts an outgoing call to every listed target; an existing one is joined by
     * number and password. For a new call, each target becomes an endpoint built from its mobile,
     * token id and doctor id. The business data names this doctor, the room number and password,
     * and the group as the session.
     */
    private void startVideoCall(VideoCallMeetingValvirexResponse videoCallResponse) {
        final VideoCallMeetingValvirexResponse.Detail detail = videoCallResponse.detail;
        final String videoToken = detail.meetingNumber;
        if (videoCallResponse.isNew) {
            final ArrayList<EndPoint> endPoints = new ArrayList<>();
            for (VideoCallMeetingValvirexResponse.Param param : videoCallResponse.targets) {
                EndPoint endPoint = new EndPoint(param.mobile, String.valueOf(param.tokenId), String.valueOf(param.doctorId));
                endPoints.add(endPoint);
            }

            final CommonDataBean commonData = new CommonDataBean();
            commonData.type = VideoBusinessType.TALK.getType();
            commonData.busId = String.valueOf(talkId);
            BusData busData = new BusData();
            busData.doctorName = AppSession.doctor.getName();
            busData.doctorId = AppSession.doctorId;
            busData.avatar = String.valueOf(AppSession.doctor.getPhoto());
            busData.roomNumber = videoToken;
            busData.session = new Session();
            busData.session.id = String.valueOf(talkId);
            busData.roomPwd = detail.password;
            busData.proTitleText = AppSession.doctor.proTitleText;
            commonData.busData = busData;
            // Only one call may run at a time. While one is active a retry toast is shown and
            // nothing starts.
            if (VideoCallManager.getInstance().callClient.isCalling()) {
                ToastHelper.showResource(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
                return;
            }
            // The calling flag is set before the video screen opens, so a second request arriving
            // in between is refused by the check above.
            VideoCallManager.getInstance().callClient.setCalling(true);

            // The call is placed only after the video screen reports it is ready.
            NemoVideoActivity.start(this, new NemoVideoActivity.ActivityCallback() {
                @Override
                public void onReady() {
                    VideoCallManager.getInstance().callClient.startCall(AppSession.doctor.getName(), detail.meetingNumber, detail.password, endPoints, commonData, ConnectionInfo.BussType.TYPE_TALK);
                }
            });
        } else {
            joinVideoMeeting(detail.meetingNumber, detail.password);
        }
    }

    /**
     * Joins an existing meeting as this doctor under the talk business type for this group. It is
     * refused with a toast while another call is active, and the flag is set before the video
     * screen opens.
     */
    private void joinVideoMeeting(final String meetingNumber, final String password) {
        if (VideoCallManager.getInstance().callClient.isCalling()) {
            ToastHelper.showResource(R.string.ngr_consult_toast_videochating_retry, Toast.LENGTH_SHORT);
            return;
        }
        VideoCallManager.getInstance().callClient.setCalling(true);
        final CommonDataBean commonData = new CommonDataBean();
        commonData.type = VideoBusinessType.TALK.getType();
        commonData.busId = String.valueOf(talkId);
        NemoVideoActivity.start(this, new NemoVideoActivity.ActivityCallback() {
            @Override
            public void onReady() {
                VideoCallManager.getInstance().callClient.joinCall(AppSession.doctor.getName(), meetingNumber, password, commonData, ConnectionInfo.BussType.TYPE_TALK);
            }
        });
    }

    /**
     * Shows the resume-video bar only when four things hold: a call is active, it is a
     * group-discussion call, it belongs to this same group id, and the video screen's task id is
     * not -1. In every other case the bar is hidden.
     */
    private void updateVideoState() {

        if (VideoCallManager.getInstance().callClient.isCalling() && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK && talkId.equals(VideoCallManager.getInstance().callClient.getConnectionInfo().busId) && NemoVideoActivity.taskId != -1) {
            chatFragment.getTalkVideoStateView().setVisibility(View.VISIBLE);
            chatFragment.getTalkVideoStateView().setOnClickListener(mNoDoubleClickListener);
        } else {
            chatFragment.getTalkVideoStateView().setVisibility(View.GONE);
        }
    }

    /**
     * Re-checks the resume-video bar when a refresh event arrives, as onResume does.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        updateVideoState();
    }

    /**
     * A group name change reloads both the title and the member count from the server.
     */
    public void onEventMainThread(GroupNameChangedEvent event)
    {
        loadMemberCount();
    }
}
