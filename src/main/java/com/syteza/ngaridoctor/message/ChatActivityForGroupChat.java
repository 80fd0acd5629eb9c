/*
 * Runs a group chat screen tied to a consultation. It hosts a ChatFragment, adds business
 * attributes to messages handed to onSetMessageAttributes, and forwards text and voice messages to
 * the server under the current consultation id. On create it reads the conversation's last local
 * message for a group name and consultation id, then loads the group name with its member count
 * and the consultation detail. A successful detail load calls agreeConsult, and its success
 * reloads the group-enabled state, which drives the mask, the members action and the pop banner.
 * consultId is shared state rewritten by several callbacks and events, and selectAction records
 * which selection flow a chosen doctor belongs to.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GroupEnableTask;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.action.StartConsultRequest;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.event.NewInquieMessageEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.FindDoctorByUrtId;
import com.syteza.ngaridoctor.http.request.GetConsultDetailById;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.request.GetGroupNameRequest;
import com.syteza.ngaridoctor.http.request.ReceiveMessageFromDoctor;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.http.response.GroupMembersListResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GroupEnableResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.me.DoctorIntroduce2Activity;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;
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
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 群聊信息
 */
public class ChatActivityForGroupChat extends SysFragmentActivity implements ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {
    /**
     * Starts as an empty string rather than null, so the length, concat and isEmpty calls in
     * updateTitleMemberCount and onSetMessageAttributes work before any name has loaded.
     */
    private String groupName = "";

    /**
     * Returns without launching when userId is null or empty. The extras fix chatType 2 and
     * business type "8", which initRootFragment, onSetMessageAttributes and sendMessageToServer
     * also use.
     */
    public static void start(Context context, String userId, int inquireId) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForGroupChat.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("bussType", "8");
        intent.putExtra("inquireId", inquireId);
        context.startActivity(intent);
    }

    /**
     * Created in initRootFragment; onBackPressed, onActivityResult, loadGroupEnabled and the
     * article handler dereference it, so they depend on that method having run first.
     */
    private ChatFragment chatFragment;
    /**
     * 群聊ID
     */
    String groupId;

    private ViewGroup popView;
    private View maskView;

    /**
     * Begins as initialInquireId and can be replaced by the busId of the last local message, by
     * newestConsultId from the detail response, or by a NewInquieMessageEvent. Each request and
     * message attribute reads it at the moment it runs, so they pick up the latest value.
     */
    private int consultId;//当前问诊单id

    /**
     * Comes from the "inquireId" extra. loadGroupEnabled compares consultId against it to decide
     * whether to force the normal input menu.
     */
    private int initialInquireId;//初始的问诊单id
    private boolean isExeDoctor;//是否为执行医生

    private String appId;

    /**
     * Starts true, so updatePopVisibility keeps the banner hidden until loadGroupEnabled reports
     * that the group is open.
     */
    private boolean isGroupDisabled = true;

    /**
     * Set in onCreate only after the session check passes, and cleared in onDestroy.
     */
    public static ChatActivityForGroupChat instance;

    @Override
    public Fragment initRootFragment() {
        // Reads groupId and initialInquireId from the launching intent, and builds the fragment
        // arguments from the intent extras.
        chatFragment = new ChatFragment();
        groupId = getIntent().getExtras().getString("userId");
        initialInquireId = getIntent().getIntExtra("inquireId", 0);

        Bundle args = getIntent().getExtras();
        // Looks up a cached detail for the initial consultation. consultResponse is only assigned
        // in the loadConsultDetail callback, so the timestamp is refreshed only if a detail has
        // already loaded when this runs.
        Detail detail = MessageStore.getInquireDetail(initialInquireId);
        if (consultResponse != null && detail != null) {
            detail.timestamp = DateUtils.parseTimeMillis(consultResponse.consult.getSessionStartTime());
            MessageStore.putInquire(detail);
        }

        // msg_detail is added only when a cached detail exists. The bussType and userId that
        // follow overwrite any values taken from the extras.
        if (detail != null) {
            args.putSerializable("msg_detail", detail);
        }
        args.putString("bussType", "8");
        LogUtils.e("---" + args.getString("bussType"));
        args.putString("userId", groupId);
        chatFragment.setArguments(args);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    /**
     * 0 selects the appointment flow and 1 the transfer flow. It keeps its last value after the
     * doctor picker opens, so the DoctorListener callback can route the chosen doctor. It defaults
     * to 0.
     */
    int selectAction;

    @Override
    public void onClick(View v) {
        // Each of the four action buttons does nothing until consultResponse has loaded. Each one
        // then needs the patient to have an id card, and checkPatientIdCard shows a dialog
        // otherwise. The "/select/main" route receives 1 for transfer and 4 for appointment, the
        // same values as onExtendMenuItemClick.
        switch (v.getId()) {
            case com.syteza.ngaridoctor.zlys.R.id.tv_chat_transfert:
                if (consultResponse != null) {
                    if (checkPatientIdCard(consultResponse.patient, getActivity(), "转诊")) {
                        selectAction = 1;
                        //跳转转诊
                        ARouter.getInstance()
                                .build("/select/main")
                                .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1))
                                .navigation(getActivity());


                    }
                }
                break;
            case com.syteza.ngaridoctor.zlys.R.id.tv_chat_appoint:
                if (consultResponse != null) {
                    if (checkPatientIdCard(consultResponse.patient, getActivity(), "预约")) {
                        selectAction = 0;
                        //跳转预约
                        ARouter.getInstance()
                                .build("/select/main")
                                .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                                .navigation(getActivity());
                    }

                }
                break;
            case com.syteza.ngaridoctor.zlys.R.id.tv_chat_examination:
                if (consultResponse != null) {
                    if (checkPatientIdCard(consultResponse.patient, getActivity(), "检查")) {
                        //跳转检查

                        ARouter.getInstance()
                                .build("/examine/hospitallist")
                                .withSerializable("patient", consultResponse.patient)
                                .withSerializable("checkRequest", null)
                                .navigation(this);

                    }

                }
                break;
            case com.syteza.ngaridoctor.zlys.R.id.tv_recipe:
                if (consultResponse != null) {
                    if (checkPatientIdCard(consultResponse.patient, getActivity(), "开处方")) {
                        AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
                        if (addRecipeService != null) {
                            addRecipeService.startActivity(getActivity(), consultResponse.patient, false, false, "");
                        }
                    }
                }
                break;
            // Hides the banner and stores false under the prefix plus consultId. For example,
            // consultId 123 writes the key prefix + "123", so updatePopVisibility keeps the banner
            // hidden for that consultation from then on.
            case R.id.iv_close:
                popView.setVisibility(View.GONE);
                PreferenceHelper.putValue(AppConstants.PREFS_FILE, AppConstants.KEY_CHAT_POP_PREFIX + String.valueOf(consultId), false);
                break;
        }
    }

    /**
     * Reached through the AppointSourceListener subscription in onCreate. It passes this class
     * name so the submit screen can clear back to this chat.
     */
    public void onAppointSourceEvent(AppointSourceEvent event) {
        //进入到预约示范机构
        ARouter.getInstance()
                .build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", ChatActivityForGroupChat.class.getName())
                //传递参数
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .navigation(getActivity());

    }

    private void openInquireDetail(int inquireId) {

        // Opens a read-only view of the consultation; needButtonHide true hides that screen's
        // buttons.
        ARouter.getInstance()
                .build("/inquire/detail")
                //传递参数
                .withSerializable("ConsultId", Integer.valueOf(inquireId))
                .withSerializable("needButtonHide", Boolean.valueOf(true))
                .navigation(this);
    }

    /**
     * 会诊单ID
     */
    int meetClinicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session check fails, nothing below runs: no layout, no instance, no event
        // registration and no loads.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.activity_fragment_container);
        meetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        instance = this;
        // Needs groupId to be set already, because the conversation lookup uses it. The last
        // message carries the groupName and busId attributes that onSetMessageAttributes and
        // loadGroupName write.
        EMMessage emMessage = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext())
                .getConversation(groupId).getLastMessage();
        consultId = initialInquireId;
        if (emMessage != null) {
            groupName = emMessage.getStringAttribute("groupName", "");
            // A non-numeric busId hits the empty catch and leaves consultId at initialInquireId,
            // and a busId of "0" is reset by the check after loadGroupName.
            try {
                consultId = Integer.valueOf(emMessage.getStringAttribute("busId", "0"));
            } catch (Exception ex) {
            }
        }
        // Asynchronous: the title is set later from its callbacks and does not block the steps
        // below.
        loadGroupName();
        if (consultId == 0) {
            consultId = initialInquireId;
        }
        LogUtils.e("sessionId :" + groupId);
        // Runs only when consultId is non-zero. Its success chain ends in loadGroupEnabled through
        // agreeConsult.
        loadConsultDetail();

        // The banner sits at the top of the hint view, offset by the action bar height so it does
        // not cover the bar. It stays hidden until updatePopVisibility decides otherwise.
        popView = (ViewGroup) getLayoutInflater().inflate(com.syteza.ngaridoctor.zlys.R.layout.view_pop_inquire_chat, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mHintView.getActionBarHeight();
        popView.setLayoutParams(layoutParams);
        mHintView.addView(popView);
        popView.setVisibility(View.GONE);

        // The mask is pinned to the bottom and starts hidden. It is shown when the group is
        // reported closed or when the consultation has requestMpiUrt 0.
        maskView = LayoutInflater.from(this).inflate(com.syteza.ngaridoctor.zlys.R.layout.layout_inquire_maskview, mHintView, false);
        FrameLayout.LayoutParams layoutParamsMask = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        layoutParamsMask.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(layoutParamsMask);
        mHintView.addView(maskView);
        maskView.setVisibility(View.GONE);
        setClickableItems(new int[]{com.syteza.ngaridoctor.zlys.R.id.tv_chat_appoint, com.syteza.ngaridoctor.zlys.R.id.tv_chat_examination,
                com.syteza.ngaridoctor.zlys.R.id.tv_chat_transfert, R.id.iv_close, com.syteza.ngaridoctor.zlys.R.id.tv_recipe});
        // Registers the onEventMainThread handlers below for new consultations, voice messages,
        // group renames, member changes and picked articles. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        // Adds the members action once at start. loadGroupEnabled and loadConsultDetail add it
        // back only when the bar has no actions, so it is not duplicated.
        mHintView.getActionBar().addAction(getMembersActionItem());
        // bindUntilEvent ends both subscriptions when the activity is destroyed, so a doctor or
        // appointment source chosen later cannot reach a dead screen.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                dispatchSelectedDoctor(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                ChatActivityForGroupChat.this.onAppointSourceEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    private void dispatchSelectedDoctor(Doctor doctor) {
        // Routes the doctor picked in "/select/main" by the flow that opened it. Value 0 goes to
        // appointment-source selection with type 4, value 1 goes to the transfer date screen, and
        // any other value does nothing.
        if (selectAction == 0) {
            //跳转预约
            ARouter.getInstance()
                    .build("/select/appointsource")
                    //传递参数
                    .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
        } else if (selectAction == 1) {
            //跳转转诊
            ARouter.getInstance()
                    .build("/transfer/choosetransferdate")
                    .withString("clearTopClassName", ChatActivityForGroupChat.class.getName())
                    .withSerializable("doctor", doctor)
                    .navigation(this);
        }
    }

    /**
     * 加载群聊的名字
     */
    private void loadGroupName() {
        // Chains two requests: the group name first, then, inside its success, the member list, so
        // the member count title is always built with the fresh name. Failures of either request
        // are ignored.
        GetGroupNameRequest request = new GetGroupNameRequest();
        request.groupId = groupId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String s) {
                // The concatenation keeps groupName a non-null String whatever the callback
                // passes.
                groupName = "" + s;
                GetGroupChatMemebersRequest request = new GetGroupChatMemebersRequest();
                request.groupId = groupId;
                // Sets the date format on the shared Config.jsonMapper before the members request,
                // so it affects every other user of that mapper too.
                Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        // An empty or null list shows a count of 0 in the title.
                        GroupMembersListResponse groupMembersListResponse = (GroupMembersListResponse) result;
                        if (CollectionUtils.isNotEmpty(groupMembersListResponse)) {
                            updateTitleMemberCount(groupMembersListResponse.size());
                        } else {
                            updateTitleMemberCount(0);
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMessage) {

                    }
                });

                // Writes the name onto the conversation's last message, which is the attribute
                // onCreate reads groupName from on a later launch.
                if (!TextUtils.isEmpty(groupName)) {
                    EMMessage emMessage = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext())
                            .getConversation(groupId).getLastMessage();
                    if (emMessage != null)
                        setMessageAttribute(emMessage, "groupName", groupName);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    private void updatePopVisibility() {
        // The banner shows only when the per-consultation preference is still at its default of
        // true and the group is open. A closed group or an earlier tap on close keeps it hidden.
        if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_FILE, AppConstants.KEY_CHAT_POP_PREFIX + String.valueOf(consultId), true) && !isGroupDisabled) {
            popView.setVisibility(View.VISIBLE);
        } else {
            popView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every resume whether the group is open, so the mask and actions reflect
        // changes made on other screens.
        loadGroupEnabled();

    }

    ActionbarFrameLayout.ActionItem2 membersActionItem;

    private ActionbarFrameLayout.ActionItem2 getMembersActionItem() {
        // Built once and reused, so the same item can be removed by clearActions and added again
        // later.
        if (membersActionItem == null) {
            membersActionItem = new ActionbarFrameLayout.ActionItem2(com.syteza.ngaridoctor.zlys.R.drawable.icon_groupchat) {
                @Override
                public void onItemClick(View view) {
                    GroupChatMembersActivity.launchWithName(ChatActivityForGroupChat.this, groupId, groupName);
                }
            };
        }
        return membersActionItem;
    }

    private void loadGroupEnabled() {
        // Uses consultId as it stands when called, which can already be newestConsultId after a
        // detail load.
        GroupEnableTask groupEnable = new GroupEnableTask(this, consultId);
        groupEnable.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String errorMessage) {

            }
        });
        groupEnable.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                // Tests the raw JSON text for a 200 code before parsing. Any other response, like
                // a failure, leaves the current state unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GroupEnableResponse res = mapper.readValue(responseInfo.result, GroupEnableResponse.class);
                        // A body of exactly "false" means the group is closed: the mask covers the
                        // input and the members action is removed. Any other body, empty included,
                        // is treated as open.
                        if (!TextUtils.isEmpty(res.getBody()) && res.getBody().equals("false")) {
                            //群聊关闭了
                            isGroupDisabled = true;
                            maskView.setVisibility(View.VISIBLE);
                            if (mHintView.getActionBar().getActionCount() > 0) {
                                mHintView.getActionBar().clearActions();
                            }
                        } else {
                            if (mHintView.getActionBar().getActionCount() <= 0) {
                                mHintView.getActionBar().addAction(getMembersActionItem());
                            }
                            isGroupDisabled = false;
                            maskView.setVisibility(View.GONE);
                            // Forces the normal input menu only while the chat is still on its
                            // starting consultation, or when no id exists. After a switch to a
                            // newer consultation, the fragment keeps its own menu.
                            if (consultId == initialInquireId || consultId == 0) {
                                //强制载入正常菜单
                                chatFragment.forceLoadNormal();
                            }
                        }
                        // Runs after either branch, so the banner follows the new isGroupDisabled
                        // value.
                        updatePopVisibility();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        groupEnable.sendRequest();
    }

    private void loadConsultDetail() {
        // With no consultation id there is nothing to fetch, so consultResponse stays null and the
        // handlers that need it do nothing.
        if (consultId == 0)
            return;
        GetConsultDetailById request = new GetConsultDetailById();
        request.inquireId = consultId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                GetConsultDetailByIdResponse response = (GetConsultDetailByIdResponse) result;
                if (response == null)
                    return;
                // Once stored, consultResponse unlocks the action buttons, the patient avatar path
                // and the extra attributes in onSetMessageAttributes.
                consultResponse = response;
                // A positive newestConsultId replaces consultId, so later messages and group
                // checks use the latest consultation in this group.
                if (consultResponse.newestConsultId > 0) {
                    consultId = consultResponse.newestConsultId;
                }
                // Compares the session doctor id string with the executing doctor id turned into
                // text.
                isExeDoctor = AppSession.doctorId.equals("" + consultResponse.consult.getExeDoctor());
                // requestMpiUrt 0 shows the mask here, whatever the group-enabled state is.
                if (response.consult.requestMpiUrt == 0) {
                    maskView.setVisibility(View.VISIBLE);
                }
                appId = consultResponse.consult.appId;
                if (mHintView.getActionBar().getActionCount() <= 0) {
                    mHintView.getActionBar().addAction(getMembersActionItem());
                }
                // Must come after consultResponse is assigned, because agreeConsult reads the
                // department and organ from it.
                agreeConsult();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    public void onEventMainThread(NewInquieMessageEvent event) {
        // Ignores events for other conversations. For this group, the new consultation becomes
        // both current and initial, so loadGroupEnabled forces the normal menu for it. It is also
        // written back into the intent before the detail is reloaded.
        if (event.toChatuserName.equals(groupId)) {
            consultId = event.mDetail.getId();
            initialInquireId = consultId;
            getIntent().putExtra("inquireId", consultId);
            loadConsultDetail();
        }

    }

    public void onEventMainThread(EMMessage message) {
        LogUtils.e(message.toString());
        // Only voice messages are sent from here. Text messages reach the server from
        // onSetMessageAttributes once the consultation detail has loaded.
        if (message.getType() == EMMessage.Type.VOICE) {
            sendMessageToServer(message);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Unregisters to match the registration in onCreate, then posts a refresh so the
        // conversation list shows this chat's latest state.
        EventBus.getDefault().unregister(this);
        //通知会话列表刷新
        EventBus.getDefault().post(new InquireListNeedRefresh());
    }

    public void sendMessageToServer(EMMessage message) {
        // msgType 1 means plain text, 2 means a text body that holds an image, and 3 means voice.
        // Other message types are sent with a null msg and type 1.
        int appType = 1;
        String msgData = null;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                msgData = ((EMTextMessageBody) message.getBody()).getMessage();
                appType = 2;
            } else {
                msgData = ((EMTextMessageBody) message.getBody()).getMessage();
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            // A voice message is sent as JSON of a VoiceBean holding the remote URL, the secret
            // and the length in seconds.
            VoiceBean bean = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            bean.shareSecret = voiceMessageBody.getSecret();
            bean.voiceSeconds = voiceMessageBody.getLength();
            bean.fileUrl = voiceMessageBody.getRemoteUrl();
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            Log.e("--------", "---" + json);
            msgData = json.toString();
            appType = 3;

        }

        ReceiveMessageFromDoctor request = new ReceiveMessageFromDoctor();
        // Reuses the uuid that onSetMessageAttributes stored on the message, so server records can
        // be matched to the local message. It is empty when no uuid was set.
        request.uuid = message.getStringAttribute("uuid", "");
        request.inquireId = consultId;
        request.bussType = "8";
        request.msg = msgData;
        request.msgType = appType;

        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Only failure is handled: the local message is marked FAIL. A successful response
                // is ignored.
                message.setStatus(EMMessage.Status.FAIL);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // enter the new chat page
        if (intent.getBooleanExtra("ngr_flag_clear_top", false)) {
            // cleared-to-top intents are ignored
        } else {
            String toChatUsername = intent.getStringExtra("userId");
            if (groupId.equals(toChatUsername))
                super.onNewIntent(intent);
            else {
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are delegated to the fragment, so it decides whether to close input panels
        // or leave the screen.
        chatFragment.onBackPressed();
    }

    @Override
    /** 设置 扩展(自定义)属性 */
    public void onSetMessageAttributes(EMMessage message) {
        // The attribute order matters: a later setMessageAttribute for the same key replaces an
        // earlier one. For example, groupName set from groupName is overwritten by the patient
        // name + "的专家解读" once consultResponse exists.
        currentMessage = message;
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        setMessageAttribute(message, "busId", consultId + "");

        setMessageAttribute(message, "busType", "8");

        // A null photo becomes an empty string, so the avatar attribute is written even without a
        // photo.
        setMessageAttribute(message, "avatar", doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto()));

        setMessageAttribute(message, "gender", doctor.getGender());

        setMessageAttribute(message, "name", doctor.getName());

        // A new random uuid for each message. sendMessageToServer sends the same value.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        Log.e("---message uuid:", message.getStringAttribute("uuid", ""));

        if (message.getType() == EMMessage.Type.VOICE) {
            setMessageAttribute(message, "voiceSeconds", ((EMVoiceMessageBody) message.getBody()).getLength() + "");
        }

        if (!TextUtils.isEmpty(groupName))
            setMessageAttribute(message, "groupName", groupName);

        // Builds a one-field JSON object holding the push title from the notifier ticker text, and
        // stores it as em_apns_ext. A write error only prints the stack trace, and the message
        // goes ahead without this attribute.
        try {
            StringWriter stringWriter = new StringWriter();
            JsonGenerator gen = JsonParse.getInstance().getJsonFactory().createGenerator(stringWriter);
            gen.writeStartObject();
            gen.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            gen.writeEndObject();
            gen.close();

            setMessageAttribute(message, "em_apns_ext", stringWriter.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a loaded consultation, the appId, openId and patient group name are left out,
        // and text messages are not forwarded to the server.
        if (consultResponse == null)
            return;
        setMessageAttribute(message, "appId", consultResponse.consult.appId);
        setMessageAttribute(message, "openId", consultResponse.consult.openId);
        setMessageAttribute(message, "groupName", consultResponse.requestPatient.getPatientName() + "的专家解读");

        if (message.getType() == EMMessage.Type.TXT) {
            sendMessageToServer(message);
        }

    }

    /**
     * 设置消息属性，值为空时不设置
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        // A null value leaves any existing attribute on the message as it is. An empty string is
        // still written.
        if (value == null)
            return;
        message.setAttribute(key, value);
    }

    EMMessage currentMessage;

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String userId) {
        // Ids containing "patient" open the consultation patient's info and need consultResponse
        // to be loaded. Ids containing "doctor" are looked up by the digits after "doctor_":
        // "doctor_1024" gives urtId 1024, and the found doctor's introduction opens.
        if (userId.contains("patient")) {
            PatientAvatarLoader.startPatientInfo(this, consultResponse.patient.getMpiId(), false);
        } else if (userId.contains("doctor")) {
            String idstring = userId.substring(userId.indexOf("doctor_") + "doctor_".length());
            final List<Integer> list = new ArrayList<>();
            int urtId = Integer.parseInt(idstring);
            list.add(urtId);
            FindDoctorByUrtId request = new FindDoctorByUrtId();
            request.urtId = Integer.parseInt(idstring);
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {
                    showDoctor((Doctor) result);
                }

                /**
                 * 显示医生信息
                 * @param  doctor 查询出来的医生信息
                 */
                public void showDoctor(Doctor doctor) {
                    DoctorIntroduce2Activity.start(ChatActivityForGroupChat.this, doctor);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }


    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Article messages carry a JSON parameter in their URI. The article id is read from "url",
        // or from "infoId" when url is empty: url "" with infoId "57" opens article 57. This
        // branch does not return, so the checks below still run.
        if (MessageTxtImageUtils.isArticle(message)) {
            String url = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
            try {
                String idUrl = JsonParse.getInstance().jsonMapper().readTree(url).path("url").asText();
                String idInfo = JsonParse.getInstance().jsonMapper().readTree(url).path("infoId").asText();
                ARouter.getInstance().build("/article/articleDetaile")
                        .withInt("articleId", Integer.valueOf(StringUtils.isEmpty(idUrl) ? idInfo : idUrl).intValue())
                        .withSerializable("bottomType", BottomType.None)
                        .navigation(this);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Consultation detail messages open the consultation named by their busId. The click
        // counts as handled even when busId is not a number.
        if (MessageTxtImageUtils.isDetailMessage(message) || MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            try {
                openInquireDetail(Integer.valueOf(message.getStringAttribute("busId", "0")));
            } catch (NumberFormatException e) {

            }
            return true;
        } else if (MessageTxtImageUtils.isExamination(message)) {
            try {
                final Uri uri = MessageTxtImageUtils.getUri(message);
                String json = MessageTxtImageUtils.getJsonParam(uri);
                JsonParse jp = JsonParse.getInstance();
                //检查
                final MessageExamination codeExamination = jp.getObjectFromJson(json, MessageExamination.class);
                final int labDocId = codeExamination.labReportId;
                final LabReportDetailRequest request = new LabReportDetailRequest(this, labDocId, 2, AppSession.doctor.mobile, "Android");
                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        ObjectMapper mMapper = Config.jsonMapper;
                        // Only responses whose raw text contains a 200 code are parsed. Other
                        // responses end the click without feedback.
                        if (responseInfo.result.contains("\"code\":200")) {

                            try {
                                GetReportDetailByIdResponse getReportDetailByIdResponse;
                                String fileId;
                                getReportDetailByIdResponse = mMapper.readValue(responseInfo.result, GetReportDetailByIdResponse.class);
                                fileId = getReportDetailByIdResponse.getBody().fileId;


                                if (StringUtils.isEmpty(fileId)) {

                                    switch (codeExamination.rePortType) {
                                        case "1":
                                            ARouter.getInstance()
                                                    .build("/emr/inspection")
                                                    .withInt("docId", labDocId)
                                                    .navigation();
                                            break;
                                        case "2":

                                            ARouter.getInstance()
                                                    .build("/emr/examereportdetail")
                                                    .withInt("docId", labDocId)
                                                    .navigation();
                                            break;

                                        case "3":

                                            ARouter.getInstance()
                                                    .build("/emr/medicalexamination")
                                                    .withInt("docId", labDocId)
                                                    .navigation();
                                            break;

                                    }

                                } else {

                                    ARouter.getInstance()
                                            .build("/inquire/remotePDF")
                                            .withString("fileID", fileId)
                                            .navigation();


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

            // Returns true as soon as the request is sent. The screen opens later from the
            // callback, or not at all.
            return true;

        }
        return false;
    }

    @Override
    public void onAvatarLongClick(String userId) {

    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Item 4 starts the appointment flow and item 11 the transfer flow, setting selectAction
        // for dispatchSelectedDoctor. Item 5 opens a prescription and needs consultResponse to be
        // loaded. Item 13 opens a consult request, and item 9 picks an article to send in chat
        // using the doctor's profession. Other ids return false.
        if (itemId == 4) {
            selectAction = 0;
            //进入到预约示范机构
            ARouter.getInstance()
                    .build("/select/main")
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(4))
                    .navigation(getActivity());
            return true;
        }
        if (itemId == 5) {
            AddRecipeService addRecipeService = ARouter.getInstance()
                    .navigation(AddRecipeService.class);
            if (addRecipeService != null) {
                addRecipeService.startActivity(getActivity(), consultResponse.patient, false, false, "");
            }
            return true;
        }
        if (itemId == 11) {
            selectAction = 1;
            ARouter.getInstance()
                    .build("/select/main")
                    .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(1))
                    .navigation(getActivity());
            return true;
        }

        if (itemId == 13) {
            ARouter.getInstance()
                    .build("/consult/request")
                    .navigation(getActivity());
            return true;
        }

        if (itemId == 9) {
            String profession = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
            ARouter.getInstance()
                    .build("/article/selectarticle")
                    .withSerializable("professionCode", profession)
                    .withSerializable("bottomeType", BottomType.SendInChat)
                    .navigation(this);
            return true;
        }
        return false;
    }

    public static boolean checkPatientIdCard(Patient patient, Activity activity, String operationType) {
        // An empty id card formats the operation name, such as "转诊", into the dialog text and
        // returns false. The caller then skips navigation.
        if (StringUtils.isEmpty(patient.getIdcard())) {
            ConfirmDialog.showMessage(activity, String.format(activity.getResources().getString(com.syteza.ngaridoctor.zlys.R.string.hint_dialog_patient_noidcard_chat), operationType), null);
            return false;
        }
        return true;
    }

    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        // The order of this list is the order the fragment receives the extend menu items.
        ArrayList<ChatFragment.ExtendItem> items = new ArrayList<>();
        items.add(ChatFragment.ExtendItem.TakePic);
        items.add(ChatFragment.ExtendItem.Picture);
        items.add(ChatFragment.ExtendItem.Phrasebook);
        items.add(ChatFragment.ExtendItem.Appoint);
        items.add(ChatFragment.ExtendItem.Transfer);
        items.add(ChatFragment.ExtendItem.Consult);
        items.add(ChatFragment.ExtendItem.ARTICLE);
        return items;
    }

    @Override
    public void goToPhrasebook() {
        // Request code 4 ties the returned phrase to the branch in onActivityResult. bussType is
        // passed as the integer 8.
        Intent intent = new Intent(ChatActivityForGroupChat.this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("8"));
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with request code 4. A non-empty phrase is put into the input
        // bar, and other results are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 4:
                        String phrase = data.getStringExtra("phrase");
                        if (!StringUtils.isEmpty(phrase)) {
                            chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phrase);
                        }
                        break;
                }
                break;
        }

    }


    /**
     * Null until loadConsultDetail succeeds. Each handler that reads the patient or consult either
     * checks it or depends on that load having finished.
     */
    GetConsultDetailByIdResponse consultResponse;

    public void agreeConsult() {
        // Needs consultResponse to be non-null and AppSession.doctorId to be numeric. It is only
        // called from the detail success callback.
        StartConsultRequest request = new StartConsultRequest(this, consultId, Integer.parseInt(AppSession.doctorId), consultResponse.consult.getConsultDepart(), consultResponse.consult.getConsultOrgan());
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // On success it records the statistic event, then rechecks the group state, so the
                // mask and banner match the started consultation.
                EventStatistics.onEvent(ChatActivityForGroupChat.this, "NRD_Consult_agree");
                loadGroupEnabled();
            }
        });

        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String errorMessage) {

            }
        });
        request.startConsultation();
    }

    /**
     * 修改群名称
     */
    public void onEventMainThread(ModifyGroupNameEvent event) {
        // Empty names are ignored. The bare name shows at once, and the member reload then
        // replaces it with the name plus the count.
        if (!StringUtils.isEmpty(event.groupName)) {
            groupName = event.groupName;
            mHintView.getActionBar().setTitle(groupName);
            GetGroupChatMemebersRequest request = new GetGroupChatMemebersRequest();
            request.groupId = groupId;
            Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {
                    GroupMembersListResponse groupMembersListResponse = (GroupMembersListResponse) result;
                    if (CollectionUtils.isNotEmpty(groupMembersListResponse)) {
                        updateTitleMemberCount(groupMembersListResponse.size());
                    } else {
                        updateTitleMemberCount(0);
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * 修改群成员
     */
    public void onEventMainThread(ChangeGroupMembersEvent event) {
        // Refetches the member list so the count in the title follows additions or removals made
        // elsewhere.
        GetGroupChatMemebersRequest request = new GetGroupChatMemebersRequest();
        request.groupId = groupId;
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                GroupMembersListResponse groupMembersListResponse = (GroupMembersListResponse) result;
                if (CollectionUtils.isNotEmpty(groupMembersListResponse)) {
                    updateTitleMemberCount(groupMembersListResponse.size());
                } else {
                    updateTitleMemberCount(0);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });

    }

    /**
     * 修改群成员数量
     *
     * @param size 群成员数量
     */
    private void updateTitleMemberCount(int size) {
        // Names longer than 8 characters keep the first 7 plus "...": a 10-character name with 5
        // members shows 7 characters then "...(5)". A name of exactly 8 characters is shown whole,
        // as in "name(5)".
        if (groupName.length() > 8) {
            mHintView.getActionBar().setTitle(groupName.substring(0, 7).concat("...(" + size + ")"));
        } else {
            mHintView.getActionBar().setTitle(groupName.concat("(" + size + ")"));
        }
    }

    /**
     * 发送文章
     *
     * @param articleEntry 要发送的文章
     */
    public void onEventMainThread(ArticleEntry articleEntry) {
        // Builds the article message as JSON with msgType "93". url and infoId both carry the
        // article id, the keys that onMessageBubbleClick reads back.
        JsonObject object = new JsonObject();//文章消息的JSON对象

        object.addProperty("title", articleEntry.title);
        object.addProperty("url", articleEntry.id);
        object.addProperty("msgType", "93");
        object.addProperty("desc", articleEntry.describe);
        object.addProperty("imgUrl", articleEntry.thumb);
        object.addProperty("golink", articleEntry.golink);
        object.addProperty("isvideo", articleEntry.isvideo);
        object.addProperty("infoId", articleEntry.id);

        String json = object.toString();
        String url = new Uri.Builder().scheme("text").authority("article")
                .appendQueryParameter("json", json).build().toString();
        chatFragment.sendTextMessage(url);

    }
}
