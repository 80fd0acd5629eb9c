package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.GetPatientRelation;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.http.request.DoctorSendMsgFollowup;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.request.UpdateDoctorHasRead;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访会话
 */
@Route(path = "/patient/followupchat")
public class ChatFollowUpActivity extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {
    /**
     * Created in initRootFragment; the event handlers and result handlers dereference it, so they
     * rely on the fragment already existing.
     */
    ChatFragment chatFragment;
    /**
     * Chat user id from the "userId" extra; used as the conversation key, the busId attribute, the
     * request session id and the target of mirrored messages.
     */
    public String sessionId;
    /**
     * Starts as the intent extra and may be replaced in onCreate by the name cut out of the last
     * message's groupName; feeds the title, groupName and form launches.
     */
    String patientName;
    /**
     * Intent value, replaced by the last message's patientMpiID attribute when that is non-empty.
     */
    String mpiId;
    /**
     * Read from the last message, then rebuilt on every JoinFollowChat response; written onto each
     * outgoing message when not null.
     */
    private String groupName;
    /**
     * Set from the server's hasEnd flag or from the settings screen's "isOpen" result, and passed
     * back to the settings screen.
     */
    boolean isChatOpen;
    /**
     * Bottom-pinned bar whose click asks the server to open the chat; added hidden in onCreate.
     */
    View openChatView;
    /**
     * Filled asynchronously by the patient-relation request and stays null until then or if
     * parsing fails; passed to the unfinished-form screen.
     */
    private Patient patient;
    /**
     * JSON payload of the last follow-up item or article sent from an event.
     */
    private String lastJson;
    /**
     * Team id from the JoinFollowChat response; stays 0 until that arrives and is passed to every
     * WriteFormActivity launch.
     */
    private int teamId;
    private boolean chatEditable;
    private int followMethod;

    /**
     * Does nothing for a null or empty sessionId. Otherwise it builds the intent, fires the
     * has-read update with callbacks that ignore both outcomes, and starts the activity without
     * waiting for that request.
     */
    public static void start(Context baseActivity, String sessionId, String mpiId, String patientName) {
        LogUtils.e("环信 ================" + sessionId);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        } else {
            Intent intent = new Intent(baseActivity, ChatFollowUpActivity.class);
            intent.putExtra("userId", sessionId);
            intent.putExtra("mpiId", mpiId);
            intent.putExtra("patientName", patientName);
            // All extras are later handed to the ChatFragment as its arguments through
            // initRootFragment, so the fragment sees this business type too.
            intent.putExtra("bussType", "6");
            UpdateDoctorHasRead request = new UpdateDoctorHasRead();
            request.doctorId = AppSession.doctorId;
            request.sessionId = sessionId;
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {

                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String msg) {
                }
            });
            baseActivity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, the rest of setup is skipped: no content view,
        // no requests and no EventBus registration.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.activity_fragment_container);
        // Relies on sessionId having been read from the intent in initRootFragment before this
        // point.
        EMConversation conversation = EaseUI.getConversation(sessionId);
        EMMessage message = conversation.getLastMessage();
        // With no last message, the intent's patientName and mpiId are kept unchanged.
        if (message != null) {
            String groupName = message.getStringAttribute("groupName", "");
            if (!TextUtils.isEmpty(groupName)) {
                this.groupName = groupName;
                int length=groupName.length();
                // Strips the suffix joinFollowChat appends: five characters for the team form,
                // three otherwise. For example, "AB的随访" (length 5) becomes "AB", and "AB的团队随访"
                // (length 7) also becomes "AB".
                if (length >= 4) {
                    if(groupName.contains("团队")){
                        patientName = groupName.substring(0, groupName.length() - 5);
                    }
                    else{
                        patientName = groupName.substring(0, groupName.length() - 3);
                    }
                }

            }
            //读取病人MPIid
            String patientMpiID = message.getStringAttribute("patientMpiID", "");
            if (!TextUtils.isEmpty(patientMpiID)) {
                mpiId = patientMpiID;
            }
        }

        // Integer.parseInt throws if the stored doctor id is not numeric; the relation lookup uses
        // the possibly overridden mpiId.
        GetPatientRelation getPatientRelation = new GetPatientRelation(this, Integer.parseInt(AppSession.doctorId), mpiId);
        getPatientRelation.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
        getPatientRelation.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Checks the raw response text for a 200 code before parsing; the patient is read
                // from the "body" object, and any parse error is only printed, leaving patient
                // null.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsobject = new JSONObject(responseInfo.result);
                        JSONObject jsbody = jsobject.getJSONObject("body");
                        patient = JsonUtils.fromJson(jsbody.toString(), Patient.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        getPatientRelation.request();

        // Subscribes the onEventMainThread handlers for SendFollowupEvent, ArticleEntry and
        // EMMessage; they are unsubscribed in onDestroy.
        EventBus.getDefault().register(this);
        // Sends JoinFollowChat with toOpen false; the response sets the chat state, title and
        // settings action.
        closeChat();
        // Inflated against mHintView without attaching it, so it gets layout params from that
        // parent; the cast to FrameLayout params below depends on this.
        openChatView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_open_followup_chat, mHintView, false);
        openChatView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                openChat();
            }
        });

        // In the mobile doctor app variant, the bar's label is replaced with "开启会话".
        if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
            TextView tvOpenChat = (TextView) openChatView.findViewById(R.id.tv_openchat);
            tvOpenChat.setText("开启会话");
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) openChatView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        openChatView.setLayoutParams(params);
        mHintView.addView(openChatView);
        openChatView.setVisibility(View.GONE);
    }

    public void onEventMainThread(SendFollowupEvent event) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.assessName);
        jsonObject.addProperty("url", event.url);
        jsonObject.addProperty("msgType", event.msgType);
        lastJson = jsonObject.toString();
        Uri.Builder uriBuilder = new Uri.Builder();
        String bussType = "followupmeun";
        if (event.msgType.equals("92")) {
            bussType = "assess";
        }
        if (event.msgType.equals("97")) {
            bussType = "questionaire";
        }
        String messageContent = uriBuilder.scheme("text").authority(bussType).appendQueryParameter("json", lastJson).build().toString();
        chatFragment.sendTextMessage(messageContent);

    }

    public void onEventMainThread(ArticleEntry event) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.title);
        jsonObject.addProperty("url", event.id);
        jsonObject.addProperty("msgType", "93");
        jsonObject.addProperty("desc", event.describe);
        jsonObject.addProperty("imgUrl", event.thumb);
        jsonObject.addProperty("golink", event.golink);
        jsonObject.addProperty("isvideo", event.isvideo);
        jsonObject.addProperty("infoId", event.id);
        lastJson = jsonObject.toString();
        Uri.Builder uriBuilder = new Uri.Builder();
        String messageContent = uriBuilder.scheme("text").authority("article").appendQueryParameter("json", lastJson).build().toString();
        chatFragment.sendTextMessage(messageContent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects the launching intent to carry extras, as start provides; getExtras() is dereferenced
     * directly. The same extras bundle becomes the fragment's arguments.
     */
    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        sessionId = getIntent().getExtras().getString("userId");
        patientName = getIntent().getStringExtra("patientName");
        mpiId = getIntent().getStringExtra("mpiId");
        chatFragment.setArguments(getIntent().getExtras());
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    /**
     * A null or different userId takes the else branch; the current screen finishes and the new
     * intent starts a fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        if (sessionId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Back is handed entirely to the fragment, and super is not called, so the fragment decides
     * whether the screen closes.
     */
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    /**
     * Returning null adds no custom chat row types.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    /**
     * Tags every outgoing message with the voice length (as a string, for voice), busId, patient
     * id, group name, business type "6", doctor avatar, gender, name, a fresh uuid and role "1".
     * It also adds an em_apns_ext JSON such as {"em_push_title":"<ticker text>"}. Text messages
     * are then mirrored to the server from here.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE){
            int voiceSeconds=((EMVoiceMessageBody)message.getBody()).getLength();
            setAttributeIfNotNull(message, "voiceSeconds", voiceSeconds+"");
        }

        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        setAttributeIfNotNull(message, "busId", sessionId);
        setAttributeIfNotNull(message, "patientMpiID", mpiId);
        setAttributeIfNotNull(message, "groupName", groupName);
        setAttributeIfNotNull(message, "busType", "6");
        setAttributeIfNotNull(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));
        setAttributeIfNotNull(message, "gender", doctor.getGender());
        setAttributeIfNotNull(message, "name", doctor.getName());
        // A new uuid for each message; sendFollowupMessage reads it back as request.uuid, so the
        // server record can be matched to this message.
        setAttributeIfNotNull(message, "uuid", UUID.randomUUID().toString());
        setAttributeIfNotNull(message, "roleType", "1");
        if (!TextUtils.isEmpty(groupName)) {
            setAttributeIfNotNull(message, "groupName", groupName);
        }
        // If writing the push JSON fails, the error is only printed and the message goes out
        // without em_apns_ext.
        try {
            StringWriter stringWriter = new StringWriter();

            JsonGenerator json = JsonParse.getInstance().getJsonFactory().createGenerator(stringWriter);
            json.writeStartObject();
            json.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            json.writeEndObject();
            json.close();
            setAttributeIfNotNull(message, "em_apns_ext", stringWriter.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only text is mirrored here; voice messages are mirrored from the EMMessage event handler
        // instead.
        if (message.getType() == EMMessage.Type.TXT) {
            sendFollowupMessage(message);
        }

    }

    /**
     * Receives EMMessage events from EventBus; only voice messages are forwarded to the server,
     * and the rest are just logged.
     */
    public void onEventMainThread(EMMessage message) {
        LogUtils.e(message.toString());
        if (message.getType() == EMMessage.Type.VOICE) {
            sendFollowupMessage(message);
        }
    }

    /**
     * Maps a message to a server msgType and JSON payload, then sends a GET whose outcome is
     * ignored. Voice becomes a VoiceBean with secret, length and remote URL as msgType "3". For
     * any type other than voice or text, msgType and json stay unset, but the request is still
     * sent.
     */
    public void sendFollowupMessage(EMMessage message) {
        DoctorSendMsgFollowup request = new DoctorSendMsgFollowup();
        if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voiceBean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = ((EMVoiceMessageBody) message.getBody());
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());

            voiceBean.shareSecret = voiceMessageBody.getSecret();
            voiceBean.voiceSeconds = voiceMessageBody.getLength();
            voiceBean.fileUrl = voiceMessageBody.getRemoteUrl();

            Gson gson = new Gson();
            String jsonStr = gson.toJson(voiceBean);

            request.json = jsonStr.toString();
            request.msgType = "3";
        } else if (message.getType() == EMMessage.Type.TXT) {
            String messageType = "";
            String json = "";
            // The checks run in order and the first match wins; URI-based kinds send the decoded
            // json query parameter, while images and plain text send the raw body text.
            if (MessageTxtImageUtils.isFollowupForm(message)) {
                messageType = "91";
                json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                json = Uri.decode(json);
            } else if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                messageType = "2";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isArticle(message)) {
                messageType = "93";
                json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                json = Uri.decode(json);
            } else if (MessageTxtImageUtils.isAssess(message)) {
                messageType = "92";
                json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                json = Uri.decode(json);
            } else if (MessageTxtImageUtils.isQuestionaire(message)) {
                messageType = "97";
                json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
                json = Uri.decode(json);
            } else {
                messageType = "1";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            }
            request.msgType = messageType;
            request.json = json;
        }


        request.doctorId = Integer.parseInt(AppSession.doctorId);
        // Falls back to an empty uuid when the message lacks the attribute set in
        // onSetMessageAttributes.
        request.uuid = message.getStringAttribute("uuid", "");
        request.toChatUsername = sessionId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * Skips only null values; an empty string is still written as an attribute.
     */
    public static void setAttributeIfNotNull(EMMessage message, String key, String value) {
        if (value == null) {
            return;
        } else {
            message.setAttribute(key, value);
        }
    }

    /**
     * Acts only for usernames containing "patient". The mobile doctor variant posts the EaseUser
     * on EventBus. Otherwise it opens the patient's info, or the sender's info when the sender's
     * mpi id differs from the patient's.
     */
    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
        if (username.contains("patient")) {
            EaseUser s = EaseUserUtils.getUserInfo(username);
            if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
                EventBus.getDefault().post(s);
            } else {
                String mpiId = s.getPatientMpiID();
                String sendmpiId = s.getSenderMpiID();
                if (mpiId.equals(sendmpiId)) {
                    PatientAvatarLoader.startPatientInfo(this, mpiId, false);
                } else {
                    PatientAvatarLoader.startPatientInfo(this, sendmpiId, false);
                }
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    /**
     * Always returns false. The form, assess and article cases form one else-if chain, while the
     * wish-card and report checks are separate ifs that are evaluated after it regardless.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件
        if (MessageTxtImageUtils.isFollowupForm(message) || MessageTxtImageUtils.isQuestionaire(message)) {
            openAssessForm(message);
            return false;
        } else if (MessageTxtImageUtils.isAssess(message)) {
            openAssessForm(message);
            return false;
        } else if (MessageTxtImageUtils.isArticle(message)) {
            //文章
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                // infoId must parse as an integer; a missing or non-numeric value throws, which is
                // caught and printed, so nothing opens.
                String infoid = JsonParse.getInstance().jsonMapper().readTree(json).path("infoId").asText();
                ARouter.getInstance().build("/article/articleDetaile").withSerializable("articleId", Integer.valueOf(infoid)).withSerializable("bottomType", BottomType.None)
                          .navigation(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (MessageTxtImageUtils.isWishCards(message)) {
            //祝福牌
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            WishCard wishCard = new Gson().fromJson(json, WishCard.class);
            ARouter.getInstance().build("/settings/patientbless").withSerializable("wishcard", wishCard).navigation(ChatFollowUpActivity.this);

        }
        if (MessageTxtImageUtils.isReportSuccess(message)) {
            //随访计划
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                JsonNode jsonNode = JsonParse.getInstance().jsonMapper().readTree(json);
                // Opens the plan named by planId, with teamPlanFlag read as a boolean.
                FollowUpPlanActivity.startFromChatReport(this,jsonNode.get("planId").asText(),jsonNode.get("teamPlanFlag").asBoolean(),true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * With an empty assessHisId, opens the unfinished form by url, passing patient, and returns
     * true. Otherwise it asks the server whether that record was deleted and returns false
     * straight away. A "true" answer shows FormEmptyActivity with the title; any other answer
     * opens WebViewFormActivity with url, title and assessHisId.
     */
    private boolean openAssessForm(EMMessage message) {
        String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        String assessHisId="";

            // If the JSON cannot be read, the error is printed and assessHisId stays empty for the
            // query below.
            try {
                if(StringUtils.isEmpty(JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText())){
                    WebViewFormNotFinishActivity.start(getActivity(),JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(),"",patient);
                    return true;
                }
                else {
                    assessHisId=JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        PatientExtraHttpApi api = ApiClient.getInstance().create(PatientExtraHttpApi.class);
       // The subscription is tied to the activity's DESTROY event through RxLifecycle, so its
       // callbacks stop once the screen is destroyed.
       api.queryDeleted(AppSession.doctorId,assessHisId).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                          .subscribe(new RxObserver() {

                              @Override
                              public void onNext(Object value) {

                                handleResult((String)value);

                              }

                              @Override
                              public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                              }

                              // The emitted value is cast to String and compared with the literal
                              // "true".
                              public void handleResult(String result) {
                                LoadingDialog.dismiss();
                                  try {
                                      if (result.equals("true")) {
                                          FormEmptyActivity.start(ChatFollowUpActivity.this, JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText());
                                      } else {
                                          WebViewFormActivity.start(getActivity(), JsonParse.getInstance().jsonMapper().readTree(json).path("url").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("title").asText(), JsonParse.getInstance().jsonMapper().readTree(json).path("assessHisId").asText());
                                      }
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                  }
                              }

                              @Override
                              public void onComplete() {

                              }
                          });

        return false;

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息框长按
    }

    /**
     * Ids 7, 10 and 15 open WriteFormActivity with form kinds 3, 1 and 2 respectively, passing
     * teamId from the last JoinFollowChat response. Id 9 opens the article picker filtered by the
     * doctor's profession; any other id returns false.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        //扩展菜单点击事件
        if (itemId == 7) {
            WriteFormActivity.start(getActivity(), mpiId, patientName, 3, true, null, false, teamId);
            return true;
        }
        if (itemId == 10) {
            WriteFormActivity.start(getActivity(), mpiId, patientName, 1, true, null, false, teamId);
            return true;
        }
        if (itemId == 15) {
            WriteFormActivity.start(getActivity(), mpiId, patientName, 2, true, null, false, teamId);
            return true;
        }
        if (itemId == 9) {
            String profession = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
            ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", profession).withSerializable("bottomeType", BottomType.SendInChat).navigation(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Builds the same seven items on every call, in the order they are added.
     */
    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> extendItems = new ArrayList<>();
        extendItems.add(ChatFragment.ExtendItem.TakePic);
        extendItems.add(ChatFragment.ExtendItem.Picture);
        extendItems.add(ChatFragment.ExtendItem.Phrasebook);
        extendItems.add(ChatFragment.ExtendItem.FOLLOWUP);
        extendItems.add(ChatFragment.ExtendItem.ASSESS);
        extendItems.add(ChatFragment.ExtendItem.QUESTIONNAIRE);
        extendItems.add(ChatFragment.ExtendItem.ARTICLE);
        return extendItems;
    }

    /**
     * Request code 0x04 must match the branch in onActivityResult that inserts the chosen phrase.
     */
    @Override
    public void goToPhrasebook() {
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, 0x04);
    }

    /**
     * Ignores anything except RESULT_OK. Code 0x04 inserts a non-empty phrase into the input bar.
     * Code 1000 comes from the settings screen: "isOpen" defaults to true, and a closed chat shows
     * the closed-hint banner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x04) {
                String phrase = data.getStringExtra("phrase");
                if (!StringUtils.isEmpty(phrase)) {
                    chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
                }
            } else if (requestCode == 1000) {
                isChatOpen = data.getBooleanExtra("isOpen", true);
                if (isChatOpen) {
                    chatFragment.getFollowupChatStateView().setVisibility(View.GONE);
                } else {
                    chatFragment.getFollowupChatStateView().setVisibility(View.VISIBLE);
                    TextView tvHintClosed = (TextView) chatFragment.getFollowupChatStateView().findViewById(R.id.tv_chat_closed);
                    tvHintClosed.setText(R.string.ngr_patient_chat_closed_hint);
                }
            }
        }
    }

    /**
     * Called from openChatView's click; asks the server to open the chat and reapplies the
     * returned state.
     */
    public void openChat() {
        joinFollowChat(true);
    }

    public void closeChat() {
        joinFollowChat(false);
    }

    /**
     * Posts JoinFollowChat and applies the response on success. isChatOpen is the negation of
     * hasEnd. If open and editable, only the settings action is added; if open and not editable,
     * the open bar and banner are also hidden. If closed, the settings action is added, the input
     * stays visible, and the closed banner is shown and made clickable to settings.
     */
    private void joinFollowChat(final boolean toOpen) {
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = AppSession.doctorId;
        request.mpiId = mpiId;
        request.toOpen = toOpen;
        request.sessionId = sessionId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                JoinFollowChatResponse loadingResponse = (JoinFollowChatResponse) response;
                isChatOpen = !loadingResponse.hasEnd;
                chatEditable = loadingResponse.chatEditable;
                followMethod = loadingResponse.followMethod;
                if (isChatOpen) {
                    if (loadingResponse.chatEditable) {
                        // Adds the settings action only when the bar has none, so repeated calls
                        // do not stack icons.
                        if(mHintView.getActionBar().getActionCount()==0) {
                            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_patient_chat_settings) {
                                @Override
                                public void onItemClick(View v) {
                                    LogUtils.i("跳转到聊天设置");
                                    // Launched with request code 1000, which onActivityResult uses
                                    // to pick up the new open state.
                                    FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, isChatOpen, chatEditable, followMethod, 1000);
                                }
                            });
                        }
                    } else {
                        hideOpenChatView();
                        chatFragment.getFollowupChatStateView().setVisibility(View.GONE);
                        if(mHintView.getActionBar().getActionCount()==0) {
                            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_patient_chat_settings) {
                                @Override
                                public void onItemClick(View v) {
                                    LogUtils.i("跳转到聊天设置");
                                    FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, isChatOpen, chatEditable, followMethod, 1000);
                                }
                            });
                        }
                    }

                } else {
                    mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_patient_chat_settings) {
                        @Override
                        public void onItemClick(View v) {
                            LogUtils.i("跳转到聊天设置");
                            FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, isChatOpen, chatEditable, followMethod, 1000);
                        }
                    });
                    hideOpenChatView();
                    chatFragment.getInputMenu().setVisibility(View.VISIBLE);
                    chatFragment.getFollowupChatStateView().setVisibility(View.VISIBLE);
                    TextView tvHintClosed = (TextView) chatFragment.getFollowupChatStateView().findViewById(R.id.tv_chat_closed);
                    tvHintClosed.setText(R.string.ngr_patient_chat_closed_hint);
                    chatFragment.getFollowupChatStateView().setOnClickListener(new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            LogUtils.i("跳转到聊天设置");
                            FollowUpChatSettingsActivity.start(getActivity(), groupName, sessionId, isChatOpen, chatEditable, followMethod, 1000);
                        }
                    });
                }
                // groupName gets the team suffix only when followMethod is 2 and patientName is
                // set. For example, "AB" with followMethod 2 gives "AB的团队随访"; otherwise it gives
                // "AB的随访". A null patientName concatenates as "null的随访".
                teamId = loadingResponse.teamId;
                if (loadingResponse.followMethod == 2 && patientName != null) {
                    groupName=patientName + "的团队随访";
                } else {
                    groupName=patientName + "的随访";
                }
                // The mobile doctor variant titles the bar with the patient's name plus "的会话";
                // other variants use groupName.
                if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
                    mHintView.getActionBar().setTitle(patientName + "的会话");
                } else {
                    mHintView.getActionBar().setTitle(groupName);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure nothing changes: isChatOpen keeps its previous value and no settings
            // action is added.
            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    private void hideOpenChatView() {
        openChatView.setVisibility(View.GONE);
    }
}
