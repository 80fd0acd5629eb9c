/*
 * Chat module lifecycle hooks. On create, it initializes the chat SDK and installs one message
 * listener that sorts detail messages into MessageStore, posts refresh events and decides whether
 * to raise a system notification. App login drives ChatAccountManager.chatLogin and routes its
 * outcome to the queued chat-login callbacks. App logout logs out of chat, and returning to the
 * foreground cancels the chat notification.
 */
package com.hyphenate.easeui;

import android.net.Uri;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.event.RefreshChatGroupEvent;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.controller.MessageStore;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.UserNotifyConfigDTO;
import eh.entity.cdr.Detail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Module("ngr_easeui")
public class EaseModuleLife implements ModuleLifecycle {

    @Override
    public void onCreate() {

        ClientInfo clientInfo = new ClientInfo();
        EMOptions options = new EMOptions();
        // MiPush is configured only when both the app id and key are present; otherwise the
        // options go to init without it.
        if (!StringUtils.isEmpty(clientInfo.miPushAppId) && !StringUtils.isEmpty(clientInfo.miPushAppKey)) {
            options.setMipushConfig(clientInfo.miPushAppId, clientInfo.miPushAppKey);
        }
        StringUtils.isEmpty(AppBootstrap.getInstance().getAppKey());
        // Debug mode is turned on only when init returns true.
        if (EaseUI.getInstance().init(AppBootstrap.getInstance().getContext(), options)) {
            EMClient.getInstance().setDebugMode(true);
        }

        //注册接收消息监听

        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messagesList) {
                // 提示新消息
                if (!CollectionUtils.isNotEmpty(messagesList)) {
                    return;
                }
                for (EMMessage message : messagesList) {
                    LogUtils.e("---DoctorApplication message: " + message);

                    // Only detail and consultation-detail messages are stored; every message still
                    // counts for the notification step below.
                    if (MessageTxtImageUtils.isDetailMessage(message) ||
                            MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
                        Uri uri = MessageTxtImageUtils.getUri(message);


                        String s = MessageTxtImageUtils.getJsonParam(uri);
                        // The JSON carried in the message URI becomes a Detail; then message time,
                        // id and attributes overwrite its fields, each attribute defaulting to an
                        // empty string, so detail.type is never null below.
                        Detail detail = JsonParse.getInstance().getObjectFromJson(s, Detail.class);
                        detail.timestamp = message.getMsgTime();
                        detail.appid = message.getStringAttribute("appId", "");
                        detail.openId = message.getStringAttribute("openId", "");
                        detail.groupName = message.getStringAttribute("groupName", "");
                        detail.msgId = message.getMsgId();
                        detail.type = message.getStringAttribute("busType", "");
                        JsonParse.getInstance().getJsonFromObject(detail);
                        // Bus types 2, 7 and 3 are stored as inquiries and announced with the
                        // conversation id; any other type, including an empty one, goes to the
                        // consultation store without an event.
                        if (detail.type.equals("2") || detail.type.equals("7") || detail.type.equals("3")) {
                            MessageStore.putInquire(detail);
                            String userId = "";
                            // For group and chat-room messages the conversation id is the
                            // recipient (the group); for single chats it is the sender.
                            if (message.getChatType() == EMMessage.ChatType.GroupChat
                                    || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                                userId = message.getTo();
                            } else {
                                userId = message.getFrom();
                            }
                            EventBus.getDefault().post(new NewInquieMessageEvent(detail, userId));
                        } else {
                            MessageStore.putConsultation(detail);
                        }
                    }
                }

                // Only the last message of the batch drives the notification, so one batch raises
                // at most one notification.
                EMMessage message = messagesList.get(messagesList.size() - 1);
                String userId;
                if (message.getChatType() == EMMessage.ChatType.GroupChat
                        || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    userId = message.getTo();
                } else {
                    userId = message.getFrom();
                }

                //for刷新切换回来的时候消息列表
                EventBus.getDefault().post(new RefreshChatGroupEvent());

                // With loginEventEnabled the message is handed on as an OtherAppMessage event with
                // the name attribute and content, and neither the quiet-hours check nor a system
                // notification happens.
                if (LoginManager.loginEventEnabled) {
                    EventBus.getDefault().post(new EaseNotifier.OtherAppMessage(message.getStringAttribute("name", ""), EaseUI.getInstance().getNotifier().getMessageContent(message)));
                    return;
                } else {
                    // Notification config saved under the HomeActivity preferences; with none
                    // saved every message goes on to the notification step.
                    UserNotifyConfigDTO userNotifyConfigResponse = (UserNotifyConfigDTO) PreferenceHelper.getJson("HomeActivity", "UserNotifyConfig", UserNotifyConfigDTO.class);
                    if (userNotifyConfigResponse != null) {
                        //status 为 1 时按时段过滤通知
                        if (userNotifyConfigResponse.status.equals("1")) {
                            List<String> listTime = new ArrayList<>();
                            List<String> listCurrent = new ArrayList<>();
                            String startTime;
                            String endTime;
                            // Builds hour labels "00" to "23", matching the zero-padded 24-hour
                            // output of the HH format, so contains() compares like with like.
                            for (int i = 0; i < 24; i++) {
                                listTime.add((i < 10 ? "0" + i : i) + "");
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("HH");
                            startTime = userNotifyConfigResponse.startTime;
                            endTime = userNotifyConfigResponse.endTime;

                            // Only the first two characters are read as the hour, so startTime and
                            // endTime must begin with two digits; for example, "22:30" gives 22.
                            int startTimeCheck = Integer.parseInt(startTime.substring(0, 2));
                            int endTimeCheck = Integer.parseInt(endTime.substring(0, 2));
                            String time = sdf.format(new Date());
                            // Same-day range: hours from start up to but not including end are
                            // quiet; with start 08 and end 12, a message at 10:15 gives "10",
                            // which is in 08..11, so nothing is shown.
                            if (startTimeCheck < endTimeCheck) {
                                //起始时间小于结束时间正向，开始时间到结束时间
                                for (int index = startTimeCheck; index < endTimeCheck; index++) {
                                    listCurrent.add(listTime.get(index));
                                }
                                //如果在免打时间来了消息则不提示
                                if (listCurrent.contains(time)) {
                                    return;
                                }
                            }
                            // Overnight range: the list holds the allowed hours from end up to
                            // start, and any other hour is quiet; with start 22 and end 07 the
                            // list is 07..21, so 23 is silenced and 09 is shown. Equal start and
                            // end filter nothing.
                            if (startTimeCheck > endTimeCheck) {
                                //起始时间大于结束时间跨天，取结束时间到起始时间之间的可提示时段
                                for (int index = endTimeCheck; index < startTimeCheck; index++) {
                                    listCurrent.add(listTime.get(index));
                                }
                                //如果在免打时间来了消息则不提示
                                if (!listCurrent.contains(time)) {
                                    return;
                                }
                            }


                        }
                    }
                }
                // A locked screen always gets a notification; with the screen unlocked, a
                // notification is shown only when the app is in the background.
                if (!SystemUtils.isScreenUnlocked(AppBootstrap.getInstance().getContext())) {
                    EaseUI.getInstance().getNotifier().onNewMsg(message);
                }
                else {
                    if (!SystemUtils.isAppInForeground(AppBootstrap.getInstance().getContext())) {
                        EaseUI.getInstance().getNotifier().onNewMsg(message);

                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {

            }
        });


    }

    public void onStop() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        // Clears the chat notification once the user is back in the app.
        EaseUI.getInstance().getNotifier().cancelNotificaton();
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLogin() {
        // AppSession must already hold the logged-in user, since chatLogin reads its id without a
        // null check; the outcome drains the queue filled by addChatLoginCallback.
        ChatAccountManager.chatLogin(AppSession.getInstance().getLoginUser(), new EMCallBack() {
            @Override
            public void onSuccess() {
                ChatAccountManager.onChatSuccess();
            }

            @Override
            public void onError(int code, String error) {
                ChatAccountManager.onChatFail(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                // A progress status of 200 counts as success and any other as failure, so every
                // progress report drains the queue.
                if (progress == 200) {
                    ChatAccountManager.onChatSuccess();
                } else {
                    ChatAccountManager.onChatFail(progress, status);
                }
            }
        });
    }

    @Override
    public void onLogout() {
        // Logs out of chat only; the queued callbacks and the connection listener stay as they
        // are.
        ChatAccountManager.loginOut();
    }
}
