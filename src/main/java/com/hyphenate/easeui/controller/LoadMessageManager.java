/*
 * Shows one chat conversation in a ListView and keeps it in step with the server. One of the init
 * overloads must run first: it binds a RefreshHandler's ListView to an EaseMessageAdapter and
 * loads a first page from the local message store. For some business types it also fetches recent
 * server messages, turns them into EMMessage objects in insertMessage and inserts them into the
 * conversation. There are two view modes. In the normal mode the adapter shows the conversation's
 * in-memory messages and pull-to-refresh loads older pages. In history mode (isSeekToHistory) the
 * view starts at a Detail timestamp, keeps its own list in mAllList, and pages up and down by
 * timestamp. setRefresh must be called after init to install the refresh and load-more listeners,
 * which run 600 ms after each gesture on mHandler.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.FileUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.Live_findCourseAdminMsgForDoctorRequest;
import com.syteza.ngaridoctor.http.response.Live_findCourseAdminMsgForDoctorResponse;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.http.ConsultMessageService_findLatestChatMessageRequest;
import com.hyphenate.easeui.http.ConsultMessageService_findLatestChatMessageResponse;
import com.hyphenate.easeui.http.VoiceRecieverBean;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.MessageBean;
import eh.entity.cdr.Detail;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * conversation, messageAdapter, listView and mRefreshHandler stay null until an init overload
 * runs, and getItem, setHelper, loadNormal and setRefresh use them without null checks.
 */
public class LoadMessageManager {
    protected static final String TAG = "EaseChatMessageList";



    /**
     * Passed to EaseCommonUtils.getConversationType and to the adapter constructor, and otherwise
     * not read here.
     */
    protected int chatType;
    /**
     * Local message store for the chat partner: every insert path and every page load in this
     * class goes through it.
     */
    protected EMConversation conversation;

    /**
     * Built in init; the refresh methods below skip it while it is null.
     */
    protected EaseMessageAdapter messageAdapter;

    /**
     * 自己聊天时气泡的图片
     */
    protected Drawable myBubbleBg;

    /**
     * 别人聊天时气泡的图片
     */
    protected Drawable otherBuddleBg;
    protected ListView listView;
    /**
     * Read only in init when the adapter is configured, so setting it after init does not reach an
     * adapter that already exists.
     */
    protected boolean showUserNick = true;
    protected boolean showAvatar = true;
    protected String toChatUsername;

    /**
     * Business type code compared against string literals: "27" selects live-room handling, and
     * "6" makes busId equal to the session id. Only the second init overload and downLoadCourseMsg
     * assign it.
     */
    public String bussType;

    protected Context context;

    /**
     * Supplies the ListView and controls whether pull-to-refresh and load-more are enabled.
     */
    public RefreshHandler mRefreshHandler;

    /**
     * When non-null, its timestamp is where history mode starts, both in onConversationInit and
     * after a server merge.
     */
    Detail mCurDetail;
    /**
     * The list handed to the adapter in history mode. Refresh prepends older pages to it and
     * load-more appends newer ones. loadHistoryBefore replaces it with the conversation's
     * in-memory messages.
     */
    List<EMMessage> mAllList;

    /**
     * True while the view shows a timestamp window instead of the in-memory conversation. While it
     * is set, refresh, refreshSelectLast and refreshSeekTo do nothing, so they cannot replace the
     * window with the normal list.
     */
    public boolean isSeekToHistory;

    /**
     * Page size for timestamp searches, older-page loads, the live-room request and the loadNormal
     * top-up. A result of exactly this size is taken to mean more messages may follow.
     */
    public static final int pagesize = 20;

    /**
     * Returns at most pagesize messages from the local database, starting at timestamp and going
     * in the given direction.
     */
    public List<EMMessage> loadByTimestamp(long timestamp, EMConversation.EMSearchDirection direction) {
        return conversation.searchMsgFromDB(timestamp, pagesize, direction);
    }

    /**
     * Variant without server sync: it leaves bussType and courseId unset and only shows what the
     * local store holds.
     */
    public void init(@NonNull RefreshHandler refreshHandler, String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider, Detail detail, String patientName) {
        mRefreshHandler = refreshHandler;
        // The context is taken from the ListView, so the adapter and later toasts and file paths
        // use the hosting screen's context.
        listView = refreshHandler.getListView();

        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        mCurDetail = detail;
        context = listView.getContext();


        // The trailing true asks the chat manager to create the conversation if none exists for
        // this user yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        // init adapter
        messageAdapter = new EaseMessageAdapter(context, toChatUsername, chatType, listView);
        // These adapter settings are copied before setAdapter so that the first rows are drawn
        // with them.
        messageAdapter.setShowAvatar(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setMyBubbleBg(myBubbleBg);
        messageAdapter.setOtherBuddleBg(otherBuddleBg);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        messageAdapter.setPatientName(patientName);

        listView.setAdapter(messageAdapter);

        // Runs after setAdapter because the load paths hand lists to the adapter and refresh it.
        onConversationInit();
    }

    /**
     * Same setup as the other overload, plus a business type and course id. It then pulls missing
     * history from the server for the business types it knows.
     */
    public void init(@NonNull RefreshHandler refreshHandler, String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider, Detail detail, String busType, int couserId, String patientName) {
        mRefreshHandler = refreshHandler;
        listView = refreshHandler.getListView();

        this.chatType = chatType;
        this.toChatUsername = toChatUsername;
        mCurDetail = detail;
        context = listView.getContext();
        bussType = busType;
        // Used as the course id in the live-room request and as the prefix of the pref_live
        // preference keys.
        courseId = couserId;

        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);

       // Only logs the id and "uuid" extension of the newest local message. The uuid extension is
       // the key used to match local and server messages.
       if( conversation.getLastMessage() != null){
           LogUtils.e("---lastMessage" + conversation.getLastMessage().getMsgId());
           LogUtils.e("---lastMessage" + conversation.getLastMessage().ext().get("uuid"));
       }


        // init adapter
        messageAdapter = new EaseMessageAdapter(context, toChatUsername, chatType, listView);
        messageAdapter.setShowAvatar(showAvatar);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setMyBubbleBg(myBubbleBg);
        messageAdapter.setOtherBuddleBg(otherBuddleBg);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        messageAdapter.setPatientName(patientName);

        listView.setAdapter(messageAdapter);

        onConversationInit();

        // The sync runs only when a chat username exists. Business types other than those listed
        // skip the server and keep only local history.
        if (!TextUtils.isEmpty(toChatUsername)) {
            if (bussType.equals("2") || bussType.equals("7") || bussType.equals("3") || bussType.equals("6")) {
                // The loading dialog is dismissed in both the success and the failure callback of
                // the request that follows.
                LoadingDialog.show(ActivityStack.getTopActivity());
                EMsynchronization();
            } else if (bussType.equals("27")) {
                //先清除环信中用户组的信息
                if (EMClient.getInstance().chatManager().getConversation(toChatUsername) != null) {
                    // An empty local conversation is left alone. A non-empty one is deleted so
                    // that downLoadCourseMsg, called with an empty uuid, rebuilds the live room
                    // from the server's newest page.
                    if (EMClient.getInstance().chatManager().getConversation(toChatUsername).getAllMessages().size() != 0) {
                        EMClient.getInstance().chatManager().deleteConversation(toChatUsername, true);
                    }
                }
                LoadingDialog.show(ActivityStack.getTopActivity());
                //直播间的同步
                downLoadCourseMsg("");
            }
        }
    }

    /**
     * Set only by the second init overload; the first overload leaves it at 0.
     */
    private int courseId;

    /**
     * 下载直播间消息
     */
    private void downLoadCourseMsg(final String uuid) {
        // Forced to "27" so that every message inserted from this response gets the live-room
        // attributes, whatever the earlier value was.
        bussType = "27";
        Live_findCourseAdminMsgForDoctorRequest request = new Live_findCourseAdminMsgForDoctorRequest();
        request.courseId = courseId;
        request.flag = 0;
        request.limit = pagesize;
        // An empty uuid asks for the newest page. loadHistoryBefore passes the uuid of the oldest
        // in-memory message as a cursor for the page before it.
        request.uuid = uuid;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Live_findCourseAdminMsgForDoctorResponse response = (Live_findCourseAdminMsgForDoctorResponse) serializable;
                // A null or empty page inserts nothing and does not redraw the list. The dialog is
                // still dismissed.
                if (response.data != null && response.data.size() > 0) {
                    for (MessageBean bean : response.data) {
                        insertMessage(bean);
                    }
                    //如果是下拉加载更多后刷新，就不需要自动跳到底部
                    if (TextUtils.isEmpty(uuid)) {
                        refreshSelectLast();
                    } else {
                        refresh();
                    }
                }
                // Dismissed after the inserts and the redraw, on the success path.
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }


    /**
     * 同步环信聊天记录和融合通信接口
     */
    private void EMsynchronization() {
        final ConsultMessageService_findLatestChatMessageRequest request = new ConsultMessageService_findLatestChatMessageRequest();
        // Business type "6" uses the follow-up service id and every other type uses the consult
        // service id.
        if (bussType.equals("6")) {
            request.ServiceId = "eh.followChatService";
        } else {
            request.ServiceId = "consult.consultMessageService";
        }
        // Each handled business type maps to a fixed requestMode. Any other value leaves the field
        // at its default.
        if (bussType.equals("2")) {
            request.requestMode = 2;
        } else if (bussType.equals("3")) {
            request.requestMode = 4;
        } else if (bussType.equals("7")) {
            request.requestMode = 5;
        } else if (bussType.equals("6")) {
            request.requestMode = 91;
        }
        request.sessionId = toChatUsername;
        request.index = 0;
        // Requests the first 15 items, a smaller limit than pagesize.
        request.limit = 15;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable serializable) {
                LogUtils.e("---findLatestChat");
                //延时后再插入消息
                SystemClock.sleep(500);
                ConsultMessageService_findLatestChatMessageResponse response = (ConsultMessageService_findLatestChatMessageResponse) serializable;
                // Merges the server list into the local conversation without adding uuids that are
                // already present.
                shouldInsertMsg(response.data);
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Inserts each server bean whose uuid is not yet on a local message. Example: local uuids {a,
     * b} and server uuids {b, c, ""}. "" is skipped, b matches at j = 1 and breaks, and c reaches
     * the last index j = 1 without a match, so only c is inserted. Beans with an empty uuid are
     * never inserted.
     */
    private void shouldInsertMsg(List<MessageBean> data) {
        LogUtils.e("---shouldInsertMsg");
        List<EMMessage> aMessages = conversation.getAllMessages();
        // With no local messages there is nothing to compare, so every bean that has a uuid is
        // inserted.
        if (aMessages.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                if (StringUtils.isEmpty(data.get(i).uuid)) {
                    continue;
                }
                for (int j = 0; j < aMessages.size(); j++) {
                    // Local messages without a "uuid" attribute read as "" and never match a bean.
                    if (!TextUtils.isEmpty(aMessages.get(j).getStringAttribute("uuid", "")) && aMessages.get(j).getStringAttribute("uuid", "").equals(data.get(i).uuid)) {
                        break;
                    } else {
                        //如果遍历到最后一个还没有相同的uuid则插入本条数据
                        if (j == aMessages.size() - 1) {
                            //插入数据
                            insertMessage(data.get(i));
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                if (StringUtils.isEmpty(data.get(i).uuid)) {
                    continue;
                }
                insertMessage(data.get(i));
            }
        }
        // The view is redrawn only if insertMessage ran. With a Detail, the timestamp window is
        // reloaded; otherwise the list scrolls to the last row. hasInsert is set at the top of
        // insertMessage, so a voice bean whose audio is still downloading also counts.
        if (hasInsert) {
            if (mCurDetail != null) {
                loadByTimestamp(mCurDetail.timestamp);
            } else {
                refreshSelectLast();
            }
        }
    }

    private boolean hasInsert = false;

    /**
     * Maps one server MessageBean to an EMMessage and inserts it into the conversation. Image,
     * voice, video and text types are built differently. Each type decides from senderRole and
     * senderName whether the message is incoming or outgoing. The sender, business and live-room
     * details are copied into message attributes, and the attribute set differs from branch to
     * branch.
     */
    @RequiresApi (api = Build.VERSION_CODES.FROYO)
    private void insertMessage(MessageBean bean) {
        hasInsert = true;
        LogUtils.e("insertMessage ");
        // Dispatches on the numeric bean.type. Types 2 and 28 share the image path, 3 is voice, 4
        // is video, the listed text codes fall through into 100, and any other type goes to the
        // default branch.
        switch (bean.type) {
            //图片消息
            case 2:
            case 28:
                // A patient sender gives a received message. Otherwise senderName is compared with
                // the logged-in doctor's name: a match gives an outgoing message, and any other
                // name gives a received one.
                if (bean.senderRole.equals("patient")) {
                    EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    // Images are stored as a text body: "img:" followed by the bean content.
                    EMTextMessageBody txtBody = new EMTextMessageBody("img:" + bean.content);
                    msg.addBody(txtBody);
                    msg.setTo(bean.sessionID);
                    msg.setFrom(bean.aFrom);
                    msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                    ChatFragment.setAttribute(msg, "uuid", bean.uuid);
                    ChatFragment.setAttribute(msg, "name", bean.senderName);
                    if (bussType.equals("27")) {
                        ChatFragment.setAttribute(msg, "senderName", bean.senderName);
                    }
                    ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                    ChatFragment.setAttribute(msg, "busType", bussType);
                    if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                        ChatFragment.setAttribute(msg, "busId", bean.sessionID + "");
                    } else {
                        ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                    }
                    ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                    ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                    ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                    conversation.insertMessage(msg);

                } else {
                    // Outgoing and incoming are told apart by display name, not by an id.
                    if (bean.senderName.equals(AppSession.doctor.name)) {
                        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);

                        EMTextMessageBody txtBody = new EMTextMessageBody("img:" + bean.content);

                        msg.addBody(txtBody);
                        msg.setTo(bean.sessionID);
                        msg.setFrom(bean.aFrom);
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                        ChatFragment.setAttribute(msg, "uuid", bean.uuid);


                        // The message is created as a send message and marked SUCCESS without any
                        // send call.
                        msg.setStatus(EMMessage.Status.SUCCESS);
                        if (bussType.equals("27")) {
                            // Live-room overrides come from the pref_live preferences under keys
                            // prefixed with courseId. For example, course 12 reads "12name",
                            // "12photo" and "12gender". An empty stored name or photo falls back
                            // to the bean's values. The gender lookup defaults to "1", so it is
                            // set unless an empty string was stored.
                            String Pref_name = PreferenceHelper.getStringValue("pref_live", courseId + "name", "");
                            if (TextUtils.isEmpty(Pref_name)) {
                                ChatFragment.setAttribute(msg, "senderName", bean.senderName);
                            } else {
                                ChatFragment.setAttribute(msg, "senderName", Pref_name);
                            }
                            String Pref_photo = PreferenceHelper.getStringValue("pref_live", courseId + "photo", "");
                            if (StringUtils.isEmpty(Pref_photo)) {
                                ChatFragment.setAttribute(msg, "photo", bean.senderPortrait);
                            } else {
                                ChatFragment.setAttribute(msg, "photo", Pref_photo + "");
                            }
                            String Pref_gender = PreferenceHelper.getStringValue("pref_live", courseId + "gender", "1");
                            if (!TextUtils.isEmpty(Pref_gender)) {
                                ChatFragment.setAttribute(msg, "gender", Pref_gender);
                            }
                        }
                        ChatFragment.setAttribute(msg, "name", bean.senderName);
                        ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                        ChatFragment.setAttribute(msg, "busType", bussType);
                        ChatFragment.setAttribute(msg, "groupName", bean.groupName);

                        if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                            ChatFragment.setAttribute(msg, "busId", bean.sessionID + "");
                        } else {
                            ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                        }
                        ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                        ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                        // Reads the logged-in doctor's gender from the session's login user.
                        String gender = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().gender;
                        ChatFragment.setAttribute(msg, "gender", gender);

                        conversation.insertMessage(msg);

                    } else {
                        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                        EMTextMessageBody txtBody = new EMTextMessageBody("img:" + bean.content);

                        msg.addBody(txtBody);
                        msg.setTo(bean.sessionID);
                        msg.setFrom(bean.aFrom);
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                        ChatFragment.setAttribute(msg, "uuid", bean.uuid);
                        ChatFragment.setAttribute(msg, "name", bean.senderName);
                        ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                        // Only this branch and the patient text branch record the sender's id as
                        // senderMpiID.
                        ChatFragment.setAttribute(msg, "senderMpiID", bean.senderId);
                        ChatFragment.setAttribute(msg, "busType", bussType);
                        ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                        ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                        ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                        ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                        conversation.insertMessage(msg);
                    }
                }
                break;
            //语音消息
            case 3:
                EMMessage voiceMsg;
                // Patient voice messages keep the default status. Voice messages from the doctor,
                // sent or received, are marked SUCCESS.
                if (bean.senderRole.equals("patient")) {
                    voiceMsg = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                } else if (bean.senderName.equals(AppSession.doctor.name)) {
                    voiceMsg = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                    voiceMsg.setStatus(EMMessage.Status.SUCCESS);
                } else {
                    voiceMsg = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
                    voiceMsg.setStatus(EMMessage.Status.SUCCESS);
                }
                voiceMsg.setFrom(bean.aFrom);
                voiceMsg.setTo(bean.sessionID);
                voiceMsg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                ChatFragment.setAttribute(voiceMsg, "uuid", bean.uuid);
                ChatFragment.setAttribute(voiceMsg, "name", bean.senderName);
                if (bussType.equals("27")) {
                    String Pref_name = PreferenceHelper.getStringValue("pref_live", courseId + "name", "");
                    if (TextUtils.isEmpty(Pref_name)) {
                        ChatFragment.setAttribute(voiceMsg, "senderName", bean.senderName);
                    } else {
                        ChatFragment.setAttribute(voiceMsg, "senderName", Pref_name);
                    }
                    String Pref_photo = PreferenceHelper.getStringValue("pref_live", courseId + "photo", "");
                    if (StringUtils.isEmpty(Pref_photo)) {
                        ChatFragment.setAttribute(voiceMsg, "photo", bean.senderPortrait);
                    } else {
                        ChatFragment.setAttribute(voiceMsg, "photo", Pref_photo + "");
                    }
                }
                ChatFragment.setAttribute(voiceMsg, "avatar", bean.senderPortrait);
                ChatFragment.setAttribute(voiceMsg, "busType", bussType);
                if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                    ChatFragment.setAttribute(voiceMsg, "busId", bean.sessionID + "");
                } else {
                    ChatFragment.setAttribute(voiceMsg, "busId", bean.busId + "");
                }
                ChatFragment.setAttribute(voiceMsg, "msgType", bean.type + "");
                ChatFragment.setAttribute(voiceMsg, "groupName", bean.groupName);
                ChatFragment.setAttribute(voiceMsg, "patientMpiID", bean.mpiId);
                // The voice content is JSON holding fileUrl and voiceSeconds, parsed with Gson
                // into VoiceRecieverBean.
                VoiceRecieverBean vb = new Gson().fromJson(bean.content, VoiceRecieverBean.class);
                String url = vb.fileUrl;
                // Files live next to the app's external cache directory, under a fixed subfolder,
                // grouped per sender.
                String voiceBaseDir = context.getExternalCacheDir().getParent() + "/syteza#nagri/";
                // Example: aFrom "u1" and serverTime " 10:20:30 " give
                // ".../syteza#nagri/u1/voice/u1102030.aac". trim only strips the ends, and
                // every ":" is removed.
                String saveFileName = voiceBaseDir + bean.aFrom + "/voice/" + bean.aFrom + bean.serverTime.trim().replace(":", "") + "" + ".aac";
                // Stored in the shared file field, which each voice bean overwrites.
                file = new File(saveFileName);
                // If aFrom or serverTime steer the path outside voiceBaseDir, the bean is dropped:
                // nothing is downloaded or inserted.
                if (!isInsideDir(new File(voiceBaseDir), file)) {
                    break;
                }
                // voiceSeconds must be a decimal integer string. Anything else makes
                // Integer.parseInt throw NumberFormatException out of insertMessage.
                EMVoiceMessageBody emVoiceMessageBody = new EMVoiceMessageBody(file, Integer.parseInt(vb.voiceSeconds));
                voiceMsg.addBody(emVoiceMessageBody);
                //本地没有语音文件时先下载，下载成功后再插入
                if (!file.exists()) {
                    HttpUtils utils = new HttpUtils();
                    // Downloads to saveFileName with resume enabled. ManagerCallBack inserts
                    // voiceMsg only after success and deletes the file on failure, so the next
                    // sync finds no file and downloads again.
                    utils.download(url, saveFileName, true, new ManagerCallBack(saveFileName, voiceMsg, vb));

                } else {
                    // The file is already cached, so the message is inserted at once. Redrawing is
                    // left to the caller.
                    conversation.insertMessage(voiceMsg);
                }
                break;
            //视频消息
            case 4:

                // Video messages are always received group-chat messages. They carry only the
                // remote URL and a uuid, with none of the name, busType or busId attributes set on
                // other types.
                EMMessage videoMsg = EMMessage.createReceiveMessage(EMMessage.Type.VIDEO);
                VoiceRecieverBean videoBean = new Gson().fromJson(bean.content, VoiceRecieverBean.class);
                EMVideoMessageBody body = new EMVideoMessageBody();
                body.setRemoteUrl(videoBean.fileUrl);

                videoMsg.setChatType(EMMessage.ChatType.GroupChat);
                videoMsg.addBody(body);
                videoMsg.setTo(bean.sessionID);
                videoMsg.setFrom(bean.aFrom);
                videoMsg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                ChatFragment.setAttribute(videoMsg, "uuid", bean.uuid);
                conversation.insertMessage(videoMsg);
                break;
            case 0:
            case 1:
            case 5:
            case 6:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 29:
            case 91:
            case 92:
            case 93:
            case 98:
                //系统发送的消息显示为医生自己的名称
                if (bean.senderName.contains("system")){
                    bean.senderName = AppSession.doctor.name;
                }
                //不跳出，继续按普通文字消息插入
            case 100:
                // For patients the message time is nudged by a few milliseconds from the parsed
                // serverTime T, so that messages with the same server time keep a fixed order.
                // Example: type 17 with custom "X" first gets T + 1, then its content containing
                // "recipe" resets it to T + 5. With null content and an empty custom, the final
                // else sets it back to plain T.
                if (bean.senderRole.equals("patient")) {


                    EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    EMTextMessageBody txtBody;

                    if (bean.type == 17) {

                        // Type 17 shows custom instead of content. "开方成功" gets T + 3 and any other
                        // custom gets T + 1, unless the content checks below set a different time.
                        txtBody = new EMTextMessageBody(bean.custom);

                        if (bean.custom.equals("开方成功")){
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 3);
                        }else{
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 1);
                        }

                    } else {
                        txtBody = new EMTextMessageBody(bean.content);
                    }
                    msg.addBody(txtBody);
                    msg.setTo(bean.sessionID);
                    msg.setFrom(bean.aFrom);

                    // Only the first matching content rule applies: "examination?" gives T + 1,
                    // the exact greeting gives T + 3, "recipe" gives T + 5 and "drug" gives T + 7.
                    // A non-empty custom on a type other than 17 gives T + 9 and also stores
                    // custom as an attribute.
                    if (bean.content!= null && bean.content.contains("examination?")) {
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 1);

                    }else if (bean.content!= null && bean.content.equals("医生，您好！")) {
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 3);

                    }else if (bean.content!=null && bean.content.contains("recipe")) {
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 5);

                    }else if (bean.content!=null && bean.content.contains("drug")) {
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 7);
                    }else if(!TextUtils.isEmpty(bean.custom) ){
                        if (bean.type != 17) {
                            ChatFragment.setAttribute(msg, "custom", bean.custom);
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 9);
                        }
                    }else{
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));

                    }

                    ChatFragment.setAttribute(msg, "uuid", bean.uuid);


                    ChatFragment.setAttribute(msg, "name", bean.senderName);

                    ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                    ChatFragment.setAttribute(msg, "senderMpiID", bean.senderId);
                    ChatFragment.setAttribute(msg, "busType", bussType);

                    // In the live room, gift name and icon are attached only when present.
                    if (bussType.equals("27")) {

                        ChatFragment.setAttribute(msg, "senderName", bean.senderName);
                        if (!TextUtils.isEmpty(bean.giftName)) {
                            ChatFragment.setAttribute(msg, "giftName", bean.giftName);
                        }
                        if (!TextUtils.isEmpty(bean.giftIcon)) {
                            ChatFragment.setAttribute(msg, "giftIcon", bean.giftIcon);
                        }
                    }

                    if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                        ChatFragment.setAttribute(msg, "busId", bean.sessionID + "");
                    } else {
                        ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                    }
                    ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                    ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                    ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                    conversation.insertMessage(msg);
                } else {
                    if (bean.senderName.equals(AppSession.doctor.name)) {
                        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        EMTextMessageBody txtBody = new EMTextMessageBody(bean.content);
                        msg.addBody(txtBody);
                        msg.setTo(bean.sessionID);
                        msg.setFrom(bean.aFrom);
                        // The welcome text is placed 1 ms before its server time, which puts it
                        // ahead of other messages with the same server time. A non-empty custom
                        // below then moves any doctor message, this one included, to T + 9.
                        if (bean.content != null && bean.content.contains("欢迎来到我的直播间")) {
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) - 1);
                        } else {
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                        }
                        if (!TextUtils.isEmpty(bean.custom)) {
                            ChatFragment.setAttribute(msg, "custom", bean.custom);
                            msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime) + 9);
                        }
                        ChatFragment.setAttribute(msg, "uuid", bean.uuid);
                        msg.setStatus(EMMessage.Status.SUCCESS);
                        if (bussType.equals("27")) {
                            String Pref_name = PreferenceHelper.getStringValue("pref_live", courseId + "name", "");
                            if (TextUtils.isEmpty(Pref_name)) {
                                ChatFragment.setAttribute(msg, "senderName", bean.senderName);
                            } else {
                                ChatFragment.setAttribute(msg, "senderName", Pref_name);
                            }
                            String Pref_photo = PreferenceHelper.getStringValue("pref_live", courseId + "photo", "");
                            if (StringUtils.isEmpty(Pref_photo)) {
                                ChatFragment.setAttribute(msg, "photo", bean.senderPortrait);
                            } else {
                                ChatFragment.setAttribute(msg, "photo", Pref_photo + "");
                            }
                            String Pref_gender = PreferenceHelper.getStringValue("pref_live", courseId + "gender", "1");
                            if (!TextUtils.isEmpty(Pref_gender)) {
                                ChatFragment.setAttribute(msg, "gender", Pref_gender);
                            }
                        }
                        ChatFragment.setAttribute(msg, "name", bean.senderName);
                        ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                        ChatFragment.setAttribute(msg, "busType", bussType);
                        if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                            ChatFragment.setAttribute(msg, "busId", bean.sessionID + "");
                        } else {
                            ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                        }
                        ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                        ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                        ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                        String gender = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().gender;
                        ChatFragment.setAttribute(msg, "gender", gender);
                        conversation.insertMessage(msg);

                    } else {
                        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                        // Received text from a non-patient sender shows custom for type 17 and
                        // content otherwise, always at the plain server time.
                        EMTextMessageBody txtBody = new EMTextMessageBody(bean.type == 17 ? bean.custom : bean.content);
                        msg.addBody(txtBody);
                        msg.setTo(bean.sessionID);
                        msg.setFrom(bean.aFrom);
                        msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                        ChatFragment.setAttribute(msg, "uuid", bean.uuid);
                        ChatFragment.setAttribute(msg, "name", bean.senderName);
                        ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                        ChatFragment.setAttribute(msg, "senderMpiID", bean.senderId);
                        ChatFragment.setAttribute(msg, "busType", bussType);

                        ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                        ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                        ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                        ChatFragment.setAttribute(msg, "msgType", bean.type + "");
                        conversation.insertMessage(msg);
                    }
                }
                break;
            //其他类型按文字消息插入
            default:
                // Unknown types become received text at the server time. Doctor senders are only
                // marked SUCCESS, and no preference-based name, photo or gender is added.
                EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                EMTextMessageBody txtBody = new EMTextMessageBody(bean.content);
                if (bean.senderRole.equals("doctor")) {
                    msg.setStatus(EMMessage.Status.SUCCESS);
                }
                msg.addBody(txtBody);
                msg.setTo(bean.sessionID);
                msg.setFrom(bean.aFrom);
                ChatFragment.setAttribute(msg, "patientMpiID", bean.mpiId);
                if (bussType.equals("6")) {//随访的当busType=6 的聊天的时候。busId等于sessionId
                    ChatFragment.setAttribute(msg, "busId", bean.sessionID + "");
                } else {
                    ChatFragment.setAttribute(msg, "busId", bean.busId + "");
                }
                if (bussType.equals("27")) {
                    ChatFragment.setAttribute(msg, "senderName", bean.senderName);
                }
                msg.setMsgTime(DateUtils.parseTimeMillis(bean.serverTime));
                ChatFragment.setAttribute(msg, "uuid", bean.uuid);
                ChatFragment.setAttribute(msg, "name", bean.senderName);
                ChatFragment.setAttribute(msg, "avatar", bean.senderPortrait);
                ChatFragment.setAttribute(msg, "busType", bussType);
                ChatFragment.setAttribute(msg, "groupName", bean.groupName);
                conversation.insertMessage(msg);
                break;
        }


    }

    /**
     * Compares canonical paths, which resolves ".." segments and symlinks. The separator is
     * appended so that "/x/base" does not accept "/x/baseOther/f". For example, with base
     * "/c/syteza#nagri/", the target "/c/syteza#nagri/../f.aac" becomes "/c/f.aac" and is
     * rejected. The directory itself is never counted as inside it, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes straight to the adapter's field, so init must have run first.
     */
    public void setHelper(ChatFragment.ChatFragmentHelper helper){
        messageAdapter.chatFragmentHelper = helper;
    }

    /**
     * A Detail starts history mode at its timestamp, and without one the normal view is loaded.
     */
    public void onConversationInit() {
        if (mCurDetail != null) {
            LogUtils.e(mCurDetail.getId()+"  "+mCurDetail.getDesc());
            loadByTimestamp(mCurDetail.timestamp);
        } else loadNormal();
    }

    /**
     * 从指定时间戳开始加载聊天记录
     */
    public void loadByTimestamp(long timestamp) {
        LogUtils.e("---loadByTimestamp");
        // The search starts just before timestamp, for example 999 for 1000.
        long timeBefore = timestamp - 1;
        try {
            mAllList = loadByTimestamp(timeBefore, EMConversation.EMSearchDirection.DOWN);
            if (CollectionUtils.isNotEmpty(mAllList)) {
                // A full page of 20 enters history mode with load-more enabled and shows mAllList.
                // A short page, say 7, means no later messages are stored, so the normal view is
                // shown instead.
                if (mAllList.size() >= pagesize) {
                    isSeekToHistory = true;
                    mRefreshHandler.setLoadMoreEnabled(true);
                    messageAdapter.setMessageList(mAllList);
                } else {
                    // loadNormal clears isSeekToHistory itself before it scrolls, so these two
                    // later assignments only repeat its state.
                    loadNormal();
                    isSeekToHistory = false;
                    mRefreshHandler.setLoadMoreEnabled(false);
                }
            } else {
                loadNormal();
                isSeekToHistory = false;
                mRefreshHandler.setLoadMoreEnabled(false);
            }
        } catch (Exception e) {
            loadNormal();
        }
    }

    /**
     * Marks every message read, then tops up the in-memory list to one page if the store holds
     * more. Example: 5 in memory and 100 stored loads 15 more before the first message's id. With
     * nothing in memory, msgId stays null.
     */
    public void loadNormal() {
        LogUtils.e("正常加载聊天记录");
        conversation.markAllMessagesAsRead();
        List<EMMessage> allMessages = conversation.getAllMessages();
        int msgCount = allMessages != null ? allMessages.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (allMessages != null && allMessages.size() > 0) {
                msgId = allMessages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
        // The flag must be false before refreshSelectLast, which does nothing while it is set.
        isSeekToHistory = false;
        mRefreshHandler.setLoadMoreEnabled(false);
        refreshSelectLast();
    }


    /**
     * Redraws the adapter without scrolling, and only in normal mode.
     */
    public void refresh() {
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refresh();
        }
    }

    /**
     * Leaving history mode reloads the normal view; in normal mode this call has no further
     * effect.
     */
    public void setSeekToHistoryfalse(){
        if (isSeekToHistory){
            loadNormal();
        }
        isSeekToHistory = false;
    }

    /**
     * Redraws the list and jumps to the last row, and only in normal mode.
     */
    public void refreshSelectLast() {
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refreshSelectLast();
        }
    }

    /**
     * Redraws the list and seeks to position, and only in normal mode.
     */
    public void refreshSeekTo(int position) {
        if (messageAdapter != null && !isSeekToHistory) {
            messageAdapter.refreshSeekTo(position);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Delegates to the adapter, which exists only after init.
     */
    public EMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if (messageAdapter != null) {
            messageAdapter.setCustomChatRowProvider(rowProvider);
        }
    }

    /**
     * Loads one page older than the adapter's first item. If there is no first item the exception
     * is swallowed and nothing happens. Example: 20 loaded seeks to 19 and keeps haveMoreData
     * true; 8 loaded seeks to 7 and sets it false.
     */
    private void loadHistoryBefore() {
        LogUtils.e("正常加载聊天记录");
        List<EMMessage> messages;

        try {
            messages = conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), pagesize);
        } catch (Exception e1) {
            return;
        }
        if (messages.size() > 0) {
            refreshSeekTo(messages.size() - 1);
            if (messages.size() != pagesize) {
                haveMoreData = false;
            } else {
                haveMoreData = true;
            }

        } else {
            // With nothing older stored locally, the live room asks the server for the page before
            // the oldest in-memory message's uuid. Every other business type stops paging.
            LogUtils.e("---本地无消息");
            if (bussType.equals("27")) {
                mAllList = conversation.getAllMessages();
                downLoadCourseMsg(mAllList.get(0).getStringAttribute("uuid", ""));
            } else {
                haveMoreData = false;
            }
        }
    }


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this manager. Both delayed paging runnables run there.
     */
    Handler mHandler = new Handler();

    /**
     * Checked before a pull-to-refresh loads older messages; a short page from either mode clears
     * it.
     */
    public boolean haveMoreData = true;

    /**
     * Sets the history flag and the load-more switch together.
     */
    private void setCanLoadMore(boolean can){
        isSeekToHistory = can;
        mRefreshHandler.setLoadMoreEnabled(can);
    }
    /**
     * Installs the pull-to-refresh and load-more listeners. Load-more is enabled only in history
     * mode, matching the state the loaders leave behind.
     */
    public void setRefresh() {
        LogUtils.e("---setRefresh");

        if (isSeekToHistory){
            mRefreshHandler.setLoadMoreEnabled(true);
        }else {
            mRefreshHandler.setLoadMoreEnabled(false);
        }
        mRefreshHandler.setRefreshEnabled(true);
        mRefreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Paging starts 600 ms after the gesture, not at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshHandler.refresh();
                        // Paging runs only when the first row is visible. Otherwise, or when
                        // haveMoreData is false, a "no more messages" toast is shown.
                        if (listView.getFirstVisiblePosition() == 0) {
                            if (haveMoreData) {
                                if (isSeekToHistory){
                                    // History mode searches upward from 1 ms before the earliest
                                    // message in mAllList and prepends the result. Example:
                                    // earliest time 5000 searches from 4999, and 12 results are
                                    // prepended and set haveMoreData false.
                                    EMMessage firstMsg = mAllList.get(0);
                                    List<EMMessage> childList;
                                    try {
                                        childList = loadByTimestamp(firstMsg.getMsgTime() - 1, EMConversation.EMSearchDirection.UP);
                                    } catch (Exception e1) {
                                        return;
                                    }
                                    if (CollectionUtils.isNotEmpty(childList)) {
                                        mAllList.addAll(0, childList);
                                        if (childList.size() < pagesize) {
                                            haveMoreData = false;
                                        }
                                        messageAdapter.setMessageList(mAllList);
                                        messageAdapter.notifyDataSetChanged();
                                    }
                                }else {
                                    // Normal mode loads older messages from the conversation, or
                                    // from the server for the live room.
                                    loadHistoryBefore();
                                }

                            }else {
                                Toast.makeText(listView.getContext(),listView.getResources().getString(R.string.no_more_messages),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(listView.getContext(),listView.getResources().getString(R.string.no_more_messages),Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 600);
            }
        });

        mRefreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the newest message in mAllList and searches downward from its
                        // exact time, then appends the result.
                        EMMessage firstMsg = mAllList.get(mAllList.size() - 1);
                        List<EMMessage> childList;
                        try {
                            childList = loadByTimestamp(firstMsg.getMsgTime(), EMConversation.EMSearchDirection.DOWN);
                        } catch (Exception e1) {
                            return;
                        } finally {
                            // resetHeader runs on both the normal path and the exception path,
                            // before the early return.
                            mRefreshHandler.resetHeader();
                        }
                        if (CollectionUtils.isNotEmpty(childList)) {
                            mAllList.addAll(childList);
                            messageAdapter.setMessageList(mAllList);
                            if (childList.size() < pagesize) {
                                // A short or empty page means the newest stored messages are
                                // reached: history mode ends and load-more is disabled, while the
                                // adapter keeps showing mAllList.
                                isSeekToHistory = false;
                                mRefreshHandler.setLoadMoreEnabled(false);
                            }
                        } else {
                            isSeekToHistory = false;
                            mRefreshHandler.setLoadMoreEnabled(false);
                        }
                    }
                }, 600);
            }
        });

    }


    /**
     * The last voice file path built by insertMessage, overwritten on each voice bean.
     */
    private File file;

    /**
     * 文件下载
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        /**
         * Holds the local target path plus the voice message and its parsed content until the
         * download finishes.
         */
        private String saveFileName;
        private EMMessage msg;
        private VoiceRecieverBean vb;

        /**
         * The url parameter receives the local save path, not the remote URL; insertMessage passes
         * saveFileName here.
         */
        private ManagerCallBack(String url, EMMessage msg, VoiceRecieverBean vb) {

            this.saveFileName = url;
            this.msg = msg;
            this.vb = vb;
        }

        @Override
        public void onStart() {
            LogUtils.e("---onStart");
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.e("---onLoading");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            LogUtils.e("---onSuccess");
            LogUtils.e("---" + saveFileName);
            conversation.insertMessage(msg);
            refresh();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogUtils.e("---onFailure");
            FileUtils.deleteFile(saveFileName);
        }

        @Override
        public void onCancelled() {

        }
    }
}
