package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.DoctorSendMsgFollowup;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.http.response.OverFollowChat;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

public class ChatForSbyyActivity extends SysFragmentActivity
        implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {
    /**
     * True while the server reports that the session has not ended; the join reply sets it and
     * endFollowChat clears it.
     */
    boolean inquiring;
    String mpiId;
    String patientName;
    /**
     * Chat user name of the conversation, taken from the intent's userId extra. It is also sent as
     * the busId attribute and as the server sessionId.
     */
    public String userId;
    ChatFragment chatFragment;
    private String extraJson;
    View openInquireView;
    private int teamId;
    /**
     * Action bar title, also sent as the groupName attribute; joinFollowChat builds it as
     * patientName plus one of two fixed suffixes.
     */
    private String groupName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session does not allow this activity, nothing below runs: no layout, no
        // EventBus registration and no server call.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;
        setContentViewWithHintActionBar(R.layout.activity_fragment_container);
        // userId is assigned in initRootFragment; the last message of that conversation carries
        // the attributes this screen wrote on earlier messages.
        EMMessage lastMessage = EaseUI.getConversation(userId).getLastMessage();
        if (lastMessage != null) {
            String consultGroupName = lastMessage.getStringAttribute("groupName", "");
            if (!TextUtils.isEmpty(consultGroupName)) {
                groupName = consultGroupName;
                // Strips the suffix that joinFollowChat appends: the team suffix is five
                // characters and the plain one three. For example, AB followed by the
                // three-character suffix has length 5, so substring(0, 2) gives AB. Names shorter
                // than four characters leave patientName as the intent gave it.
                if (consultGroupName.length() >= 4) {
                    if (consultGroupName.contains("团队")) {
                        if (consultGroupName.length() >= 5)
                            patientName = consultGroupName.substring(0, consultGroupName.length() - 5);
                    } else
                        patientName = consultGroupName.substring(0, consultGroupName.length() - 3);
                }
            }
            String patientMpiID = lastMessage.getStringAttribute("patientMpiID", "");
            if (!TextUtils.isEmpty(patientMpiID)) {
                mpiId = patientMpiID;
            }
        }
        // The three onEventMainThread handlers need this registration; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Posts toOpen=false, which here reads the session state; the reply sets inquiring, the
        // action bar and the title.
        closeFollowChat();
        // Bar at the bottom of the hint view that reopens the session. It starts hidden and is
        // shown only when the server reports an ended, editable chat.
        openInquireView = LayoutInflater.from(this)
                .inflate(R.layout.ngr_inquire_view_open_inquire_chat, mHintView, false);
        openInquireView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View view) {
                openFollowChat();
            }
        });
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) openInquireView.getLayoutParams();
        lp2.gravity = Gravity.BOTTOM;
        openInquireView.setLayoutParams(lp2);
        mHintView.addView(openInquireView);
        openInquireView.setVisibility(View.GONE);

    }

    public void onEventMainThread(SendFollowupEvent event) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("title", event.assessName);
        jsonObject.addProperty("url", event.url);
        jsonObject.addProperty("msgType", event.msgType);
        String followupJsonStr = jsonObject.toString();
        extraJson = followupJsonStr;

        Uri.Builder uriBuilder = new Uri.Builder().scheme("text").authority(event.msgType.equals("91") ? "followupmeun" : "assess").appendQueryParameter("json", followupJsonStr);
        String message = uriBuilder.build().toString();

        chatFragment.sendTextMessage(message);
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

        String assessJsonStr = jsonObject.toString();
        extraJson = assessJsonStr;

        Uri.Builder uriBuilder = new Uri.Builder().scheme("text").authority("article").appendQueryParameter("json", assessJsonStr);
        String message = uriBuilder.build().toString();

        chatFragment.sendTextMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        // getExtras() must not be null here, since the intent has to carry a userId; the whole
        // bundle also becomes the ChatFragment's arguments.
        userId = getIntent().getExtras().getString("userId");
        patientName = getIntent().getStringExtra("patientName");
        mpiId = getIntent().getStringExtra("mpiId");
        chatFragment.setArguments(getIntent().getExtras());
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    /**
     * A new intent for the same conversation is delivered normally. An intent for another user
     * finishes this screen and starts a fresh instance, so the fragment and every session field
     * are rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String newUserId = intent.getStringExtra("userId");
        if (userId.equals(newUserId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the chat fragment; super is not called.
        chatFragment.onBackPressed();
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            // The voice length is also stored, as a string attribute.
            setMessageAttribute(message, "voiceSeconds", (((EMVoiceMessageBody) message.getBody()).getLength()) + "");
        }
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", userId);
        setMessageAttribute(message, "patientMpiID", mpiId);
        setMessageAttribute(message, "groupName", groupName);
        setMessageAttribute(message, "busType", "6");
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : doctor.getPhoto() + "");
        setMessageAttribute(message, "gender", doctor.getGender());
        setMessageAttribute(message, "name", doctor.getName());
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        setMessageAttribute(message, "roleType", "1");
        if (!TextUtils.isEmpty(groupName))
            setMessageAttribute(message, "groupName", groupName);

        // Builds the push extension as a JSON object holding em_push_title with the notifier's
        // ticker text; an IOException leaves em_apns_ext unset.
        StringWriter w = null;
        try {
            w = new StringWriter();
            JsonGenerator gen = JsonParse.getInstance().getJsonFactory().createGenerator(w);
            gen.writeStartObject();
            gen.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            gen.writeEndObject();
            gen.close();
            setMessageAttribute(message, "em_apns_ext", w.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only text messages are mirrored from here; voice messages are mirrored when they arrive
        // through the EMMessage event handler.
        if (message.getType() == EMMessage.Type.TXT) {
            sendFollowupMessage(message);
        }
    }

    /**
     * Receives messages posted on the EventBus and forwards only voice messages to
     * sendFollowupMessage.
     */
    public void onEventMainThread(EMMessage event) {
        LogUtils.e(event.toString());
        if (event.getType() == EMMessage.Type.VOICE) {
            sendFollowupMessage(event);
        }
    }

    /**
     * Mirrors one chat message to the server as a DoctorSendMsgFollowup. The msgType codes are 3
     * voice, 91 follow-up form, 2 image, 93 article, 92 assessment and 1 plain text. The three URI
     * kinds send their decoded json query parameter, while images and plain text send the body as
     * it is. Other message types leave msgType and json unset, and the response and any failure
     * are ignored.
     */
    public void sendFollowupMessage(EMMessage message) {
        DoctorSendMsgFollowup request = new DoctorSendMsgFollowup();
        if (message.getType() == EMMessage.Type.VOICE) {
            VoiceBean voice = new VoiceBean();
            String remoteUrl;
            String shareSecret;

            int voiceSecond;

            EMVoiceMessageBody messagebody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", messagebody.toString() + "");
            shareSecret = messagebody.getSecret();
            voiceSecond = messagebody.getLength();
            remoteUrl = messagebody.getRemoteUrl();
            voice.shareSecret = shareSecret;
            voice.voiceSeconds = voiceSecond;
            voice.fileUrl = remoteUrl;
            String voiceStr = new Gson().toJson(voice);
            request.json = voiceStr.toString();


            request.msgType = "3";
        } else if (message.getType() == EMMessage.Type.TXT) {
            String json;
            String msgType;
            // The checks run in this order and the first match wins, so a message is classed as a
            // follow-up form before image, article or assessment is tried.
            if (MessageTxtImageUtils.isFollowupForm(message)) {
                msgType = "91";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                msgType = "2";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            } else if (MessageTxtImageUtils.isArticle(message)) {
                msgType = "93";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else if (MessageTxtImageUtils.isAssess(message)) {
                msgType = "92";
                json = Uri.decode(MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message)));
            } else {
                msgType = "1";
                json = ((EMTextMessageBody) message.getBody()).getMessage();
            }
            request.msgType = msgType;
            request.json = json;
        }
        // Integer.parseInt throws NumberFormatException if AppSession.doctorId is not a decimal
        // integer.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.uuid = message.getStringAttribute("uuid", "");
        request.toChatUsername = userId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String s) {

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Null values are dropped so no attribute is written; empty strings are still set.
     */
    public static void setMessageAttribute(EMMessage emMessage, String key, String value) {
        if (value == null) {
            return;
        }
        emMessage.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String username) {
        // Only patient-side avatars open a profile. When the sender's mpiId differs from the
        // patient's, the sender's profile opens instead of the patient's.
        if (username.contains("patient")) {
            EaseUser user = EaseUserUtils.getUserInfo(username);
            String patientMpiID = user.getPatientMpiID();
            String senderMpiID = user.getSenderMpiID();
            if (patientMpiID.equals(senderMpiID))
                PatientAvatarLoader.startPatientInfo(this, patientMpiID, false);
            else
                PatientAvatarLoader.startPatientInfo(this, senderMpiID, false);
        }
    }

    @Override
    public void onAvatarLongClick(String username) {
    }

    /**
     * Follow-up forms and assessments open the url from their json in a WebView. Articles go to
     * the article detail screen, with url parsed as the integer article id. Parse and number
     * errors are printed and the tap is otherwise ignored, and the method always returns false.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //跳转表单H5
        if (MessageTxtImageUtils.isFollowupForm(message)) {
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                String url = JsonParse.getInstance().jsonMapper().readTree(json).get("url").asText();
                WebViewActivity.start(getActivity(), url, "");
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        if (MessageTxtImageUtils.isAssess(message)) {
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                String url = JsonParse.getInstance().jsonMapper().readTree(json).get("url").asText();
                WebViewActivity.start(getActivity(), url, "");
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        if (MessageTxtImageUtils.isArticle(message)) {
            String json = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                String url = JsonParse.getInstance().jsonMapper().readTree(json).get("url").asText();
                ARouter.getInstance().build("/article/articleDetaile")
                        .withInt("articleId", Integer.valueOf(url))//文章id
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(getActivity());
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // Extra input menu entries, in this order: take a picture, pick a picture, phrasebook.
        ArrayList<ChatFragment.ExtendItem> list = new ArrayList<>();
        list.add(ChatFragment.ExtendItem.TakePic);
        list.add(ChatFragment.ExtendItem.Picture);
        list.add(ChatFragment.ExtendItem.Phrasebook);
        return list;
    }

    /**
     * 点击常用语后，跳转常用语界面
     */
    @Override
    public void goToPhrasebook() {
        // Request code 4 matches the case in onActivityResult that inserts the chosen phrase;
        // bussType is passed as the Integer 2.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("2"));
        startActivityForResult(intent, 4);
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        //设置自定义chatrow提供者，这里使用默认，return null即可。
        return null;
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and an empty or missing phrase changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4://从常用语返回上一个界面
                    String message = data.getStringExtra("phrase");
                    if (!StringUtils.isEmpty(message)) {
                        chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(message);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 加入随访聊天室
     */
    public void openFollowChat() {
        joinFollowChat(true);
    }

    /**
     * 关闭随访聊天室
     */
    public void closeFollowChat() {
        joinFollowChat(false);
    }

    /**
     * Posts the session state change and applies the reply. For an ongoing session it adds the
     * end-consultation action once, only when the chat is editable and the bar has no actions yet,
     * so repeated calls do not stack it, and it hides the reopen bar. For an ended session, an
     * editable chat shows the reopen bar; otherwise the bar and the input menu are hidden.
     * Failures are ignored.
     */
    private void joinFollowChat(boolean toOpen) {
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = AppSession.doctorId;
        request.mpiId = mpiId;
        request.toOpen = toOpen;
        request.sessionId = userId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable o) {
                JoinFollowChatResponse joinFollowChatResponse = (JoinFollowChatResponse) o;
                inquiring = !joinFollowChatResponse.hasEnd;
                if (inquiring) {
                    if (joinFollowChatResponse.chatEditable && mHintView.getActionBar().getActionCount() == 0) {
                        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("结束问诊") {
                            @Override
                            public void onItemClick(View view) {
                                confirmEndFollowChat();
                            }
                        });
                    }
                    hideInquireView();
                } else {
                    if (joinFollowChatResponse.chatEditable) {
                        showInquireView();
                    } else {
                        hideInquireView();
                        chatFragment.getInputMenu().setVisibility(View.GONE);
                    }
                }
                teamId = joinFollowChatResponse.teamId;
                // followMethod 2 with a known patientName gives the five-character team suffix;
                // every other case gets the three-character one, which onCreate later strips off.
                if (joinFollowChatResponse.followMethod == 2 && patientName != null)
                    groupName = patientName + "的团队问诊";
                else
                    groupName = patientName + "的问诊";
                mHintView.getActionBar().setTitle(groupName);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    /**
     * 结束随访
     */
    public void endFollowChat() {
        // Asks the server to end the session. Any result string clears the action bar and shows
        // the reopen bar, and failures change nothing.
        OverFollowChat request = new OverFollowChat();
        request.sessionId = userId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                inquiring = false;
                mHintView.getActionBar().clearActions();
                showInquireView();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    private void showInquireView() {

        openInquireView.setVisibility(View.VISIBLE);
    }

    private void hideInquireView() {

        openInquireView.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before ending the session; only the positive button calls
     * endFollowChat.
     */
    private void confirmEndFollowChat() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage("结束问诊，你将不再收到对方的消息");
        builder.setPositiveButton("结束", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                endFollowChat();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
