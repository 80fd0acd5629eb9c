/*
 * Runs a doctor's live course screen. It has a chat fragment for the course chat room, a small
 * overlay of the latest barrage messages, a paged discussion popup and a short thumb-up notice.
 * loadCourseDetail fetches the course status, and fetches it again whenever a state-sync command
 * arrives. loadBarrages pages barrages from the server and either fills the overlay or appends to
 * the popup list. Incoming commands are passed to uiHandler, which updates the overlay and the
 * thumb-up popup on the main thread. Outgoing messages get sender attributes and a UUID in
 * onSetMessageAttributes, and uploadMessage reads that UUID back when it reports them to the
 * server.
 */
package com.syteza.ngaridoctor.lightlive;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.http.request.Live_doctorFinishLiveCourseRequest;
import com.syteza.ngaridoctor.http.request.Live_doctorSendCourseMsgRequest;
import com.syteza.ngaridoctor.http.request.Live_findCourseBarrageByCourseIdRequest;
import com.syteza.ngaridoctor.http.request.Live_getLiveCourseDetailRequest;
import com.syteza.ngaridoctor.http.response.Live_findCourseBarrageByCourseIdResponse;
import com.syteza.ngaridoctor.http.response.Live_getLiveCourseDetailResponse;
import com.syteza.ngaridoctor.lightlive.adapter.BarrageAdapter;
import com.syteza.ngaridoctor.lightlive.adapter.DanmuAdapter;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.util.LogUtils;

import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.VoiceBean;
import eh.entity.cdr.Detail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Besides being the screen, the activity is the chat fragment's helper and phrasebook listener, a
 * chat SDK message listener for course commands, and a ResultCallback whose onResult rejoins the
 * chat room.
 */
public class ChatActivityForLightLive extends SysFragmentActivity implements ResultCallback, EMMessageListener, ChatFragment.ChatFragmentHelper, ChatFragment.PhrasebookListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a created instance
     * exists; any later instance overwrites it.
     */
    public static ChatActivityForLightLive currentActivity;
    public static boolean liveActive;
    /**
     * Points at this activity from the end of onCreate until onDestroy, so outside code can reach
     * onResult while the screen is alive.
     */
    public static ResultCallback activeCallback;
    private SpinnerPopup chatPopup;
    private PtrClassicFrameLayout refreshLayout;
    private ListView chatListView;
    /**
     * Backs the discussion popup's list; pages from loadBarrages(false) are appended, and
     * reloadBarrages empties it before fetching page zero again.
     */
    private List<Live_findCourseBarrageByCourseIdResponse.DanmuBean> chatMessages;
    private RefreshHandler refreshHandler;
    private long[] recentTimes = new long[2];
    private TextView courseTitleView, liveStateView;
    private BarrageAdapter chatAdapter;
    private DanmuAdapter barrageAdapter;
    /**
     * Set only after the server accepts finishCourse; both back paths then post a refresh event so
     * the course list can reload.
     */
    private boolean courseFinished = false;
    private Dialog copyDialog;
    private int screenWidth, screenHeight;
    private FrameLayout fragmentContainer;
    private TextView discussTitleView;
    /**
     * Backs the overlay and is kept to five entries: the initial load takes at most five, and
     * uiHandler drops the oldest before adding when five are present. It is cleared and refilled
     * in place rather than replaced once the adapter exists.
     */
    private CopyOnWriteArrayList<Live_findCourseBarrageByCourseIdResponse.DanmuBean> danmuList;
    private ListView danmuListView;
    /**
     * Opaque server value taken from every barrage response and sent back as the request's date on
     * the next call; it starts at 0, so the first request sends "0".
     */
    private long version;
    /**
     * Offset of the next barrage page; it moves in steps of 10 to match the request limit of 10,
     * e.g. 0, 10, 20.
     */
    private int pageIndex = 0;
    private boolean hasMorePages = true;
    private boolean initialLoad = true;

    /**
     * Does nothing when userId is empty, because that id becomes the chat room id in
     * initRootFragment and the comparison key in onNewIntent. chatType and bussType are fixed for
     * live courses.
     */
    public static void launch(Context context, String userId, int courseId, String title, String doctorName, String coursePhoto) {
        LogUtils.e("环信 ================" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivityForLightLive.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 3);
        intent.putExtra("bussType", "27");

        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("coursePhoto", coursePhoto);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Toggles the overlay and swaps its icon. The thumb-up popup is closed first because it
        // may be anchored to the overlay list being hidden.
        if (v.getId() == R.id.ivDanmu) {
            dismissThumbPopup();
            if (danmuListView.getVisibility() == View.VISIBLE) {
                danmuListView.setVisibility(View.GONE);
                danmuToggle.setImageResource(R.drawable.ease_meidan);
            } else {
                danmuListView.setVisibility(View.VISIBLE);
                danmuToggle.setImageResource(R.drawable.ease_dan);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses the activity, nothing below runs: no content view, no EventBus
        // registration and no static references.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_fragment_live_container);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        mMeetClinicId = getIntent().getIntExtra("mMeetClinicId", 0);
        currentActivity = this;
        mCourseId = getIntent().getIntExtra("courseId", 0);
        mHintView.getActionBar().setTitle(getIntent().getStringExtra("title"));
        mDoctorName = getIntent().getStringExtra("doctorName");
        mCoursePhoto = getIntent().getStringExtra("coursePhoto");
        // Screen width is kept for the discussion popup, which is sized to the full width in
        // showChatPopup.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        LogUtils.e("---screenWidth:" + screenWidth + "screenHeight:" + screenHeight);
        courseTitleView = (TextView) findViewById(R.id.tvCourseTitle);
        liveStateView = (TextView) findViewById(R.id.tvLiveState);
        ImageView assiant = (ImageView) findViewById(R.id.setAssiant);
        assiant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAssistantActivity.start(ChatActivityForLightLive.this, mCourseId);
            }
        });
        danmuListView = (ListView) findViewById(R.id.listView);
        // Both loads are asynchronous; the course header and the overlay fill in when their
        // responses arrive.
        loadCourseDetail();
        setupViews();

        // Initial mode fills only the overlay; the discussion popup loads its own pages when it is
        // opened.
        loadBarrages(true);

        // Registration lets onEventMainThread receive EMMessage events; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: a finished course tells the course list to refresh before
                // this screen closes.
                if (courseFinished) {
                    EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                }
                finish();
            }
        });

        activeCallback = this;
    }

    private int loadCount = 0;

    /**
     * Two modes share one request. With initial true, up to five items from the page are reversed
     * into danmuList for the overlay. With initial false, the page is appended to chatMessages for
     * the popup, and load-more is turned off on a short page. Each request asks for 10 items
     * starting at pageIndex.
     */
    private void loadBarrages(final boolean initial) {
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.show(this);
        Live_findCourseBarrageByCourseIdRequest request = new Live_findCourseBarrageByCourseIdRequest();
        request.courseId = mCourseId;
        request.index = pageIndex;
        request.limit = 10;
        request.date=version+"";
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                barrageResponse = (Live_findCourseBarrageByCourseIdResponse) result;
                version=barrageResponse.version;
                // The title view exists only after showChatPopup has run, so the total count is
                // shown only once the popup has been built.
                if (discussTitleView != null) {
                    discussTitleView.setText("讨论(" + barrageResponse.messageTotal + ")");
                }
                if (initial) {
                    // An empty first page leaves the overlay as it was, with no adapter created.
                    if (barrageResponse.data.size() == 0) {
                        return;
                    }
                    List<Live_findCourseBarrageByCourseIdResponse.DanmuBean> danmuBeans = null;
                    // A page of eight items keeps items 0 to 4; a page of three keeps all three.
                    // The kept items are then reversed.
                    if (barrageResponse.data.size() > 5)
                        danmuBeans = barrageResponse.data.subList(0, 5);
                    else
                        danmuBeans = barrageResponse.data;
                    Collections.reverse(danmuBeans);
                    if (danmuList == null) {
                        danmuList = new CopyOnWriteArrayList<>(danmuBeans);
                    } else {
                        danmuList.clear();
                        danmuList.addAll(danmuBeans);
                    }
                    refreshDanmuList();
                } else {
                    // An empty page in popup mode closes the popup and empties the overlay. It
                    // still falls through to reset the refresh header below.
                    if (barrageResponse.data.size() == 0) {
                        dismissChatPopup();
                        if (danmuList != null) {
                            danmuList.clear();
                            refreshDanmuList();
                        }
                    }
                    refreshHandler.refresh();
                    refreshHandler.resetHeader();
                    refreshHandler.getHintViewFrame().showContent();
                    // A page shorter than the limit is treated as the last one, e.g. 7 items stop
                    // further load-more until reloadBarrages turns it back on.
                    if (barrageResponse.data.size() < 10) refreshHandler.setLoadMoreEnabled(false);

                    // The first page's list object itself becomes chatMessages; later pages are
                    // appended to it.
                    if (chatMessages != null) {
                        chatMessages.addAll(barrageResponse.data);
                    } else {
                        chatMessages = barrageResponse.data;
                    }
                    refreshChatList();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
                // The offset advanced by onLoadMore is rolled back, so the next load-more asks
                // for the same page again.
                if (!initial && pageIndex >= 10) {
                    pageIndex -= 10;
                }
                LoadingDialog.dismiss();
                // refreshHandler stays null until the popup has been shown, so an initial load
                // that fails skips the header reset.
                if (refreshHandler != null) {
                    refreshHandler.refresh();
                    refreshHandler.resetHeader();
                }
            }
        });
    }

    /**
     * chatAdapter is set back to null whenever the popup closes. The next popup, which has a new
     * chatListView, therefore gets a new adapter instead of a notify on one bound to the old list.
     */
    private void refreshChatList() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        } else {
            chatAdapter = new BarrageAdapter(this, chatMessages);
            chatListView.setAdapter(chatAdapter);
        }
    }

    private Live_findCourseBarrageByCourseIdResponse barrageResponse;
    private String patientName, fingerNum;
    private String mDoctorName;
    private String mCoursePhoto;

    /**
     * Requests the course for this doctor and fills the header by status: 1 shows the start time
     * and a countdown dialog, 2 shows the live state, sign-ups and a finish action, and 3 shows
     * the ended state. Any other status leaves the views unchanged.
     */
    private void loadCourseDetail() {
        Live_getLiveCourseDetailRequest request = new Live_getLiveCourseDetailRequest();
        request.courseId = mCourseId;
        request.type = 0;
        request.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                Live_getLiveCourseDetailResponse result = (Live_getLiveCourseDetailResponse) serializable;
                courseTitleView.setText(result.courseName);
                switch (result.courseStatus) {
                    case 1:
                        // Used only for status 1, where the start time is in the future.
                        liveStateView.setText("直播开始时间 " + DateUtils.formatMonthDayTime(result.startTime));
                        break;
                    case 2:
                        liveStateView.setText("进行中     报名人数：" + result.signUpNum);
                        // This method runs again for every Course_State_Synchronization command,
                        // so the action is added only while the bar has none.
                        if (mHintView.getActionBar().getActionCount() == 0)
                        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("结束课程") {

                            @Override
                            public void onItemClick(View view) {
                                showFinishConfirm();
                            }
                        });
                        // The status icon is set only for statuses 2 and 3; status 1 keeps
                        // whatever icon the view had.
                        liveStateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_lightlive_jinxingzh), null, null, null);
                        break;
                    case 3:
                        liveStateView.setText("已结束     报名人数：" + result.signUpNum);
                        liveStateView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ngr_lightlive_live_end), null, null, null);
                        break;
                }
                // Every call that sees status 1 opens a new countdown dialog, including calls made
                // for sync commands.
                if (result.courseStatus == 1) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ChatActivityForLightLive.this);
                    View dialogView = View.inflate(ChatActivityForLightLive.this, R.layout.ngr_lightlive_view_live_dialog, null);
                    TextView textView = (TextView) dialogView.findViewById(R.id.tvDate);
                    // A countdown of day 2, hour 5, minute 30 shows as "2天  5时  30分".
                    textView.setText(result.countDownObject.day + "天  " + result.countDownObject.hour + "时  " + result.countDownObject.minute + "分");
                    builder.setView(dialogView);
                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure the header keeps its previous text and no action is added.
            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    private ImageView danmuToggle;
    /**
     * Kept so onResume can detach the listener it added earlier before attaching a new one, so
     * only one is on the input menu at a time.
     */
    private View.OnLayoutChangeListener inputMenuLayoutListener;

    @Override
    protected void onResume() {
        super.onResume();
        // The toggle is looked up on every resume and registered as a clickable item, which routes
        // its taps to onClick.
        danmuToggle = (ImageView) findViewById(R.id.ivDanmu);
        setClickableItems(new View[]{danmuToggle});

        // Registered on each resume and removed in onDestroy; the commands arriving here drive the
        // overlay and the thumb-up popup.
        EMClient.getInstance().chatManager().addMessageListener(this);

        if (inputMenuLayoutListener != null) {
            chatFragment.getInputMenu().removeOnLayoutChangeListener(inputMenuLayoutListener);
        }
        // Keeps the overlay 220dp wide at the bottom, 65dp above the bottom edge, plus the extend
        // menu's height while that menu is visible. For example, a 300px menu with 65dp at 130px
        // gives a 430px bottom margin.
        chatFragment.getInputMenu().addOnLayoutChangeListener(inputMenuLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (chatFragment.getInputMenu().getExtendMenu().getHeight() == 0) {
                    dismissThumbPopup();

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(220), ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(65));

                    // A new global-layout listener is attached on every layout change where the
                    // extend menu has zero height; it lays the list out again once.
                    danmuListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            danmuListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            danmuListView.requestLayout();
                        }
                    });
                    danmuListView.setLayoutParams(layoutParams);

                } else if (chatFragment.getInputMenu().getExtendMenu().getHeight() > 0) {
                    dismissThumbPopup();
                    if (chatFragment.getInputMenu().getExtendMenu().getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(220), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, chatFragment.getInputMenu().getExtendMenu().getHeight() + DisplayUtils.dpToPx(65));

                        danmuListView.requestLayout();
                        danmuListView.setLayoutParams(layoutParams);
                    } else {
                        LogUtils.e("---InputMenu弹出");
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(220), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(65));

                        danmuListView.requestLayout();
                        danmuListView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Used before the overlay or the input area moves, so the popup does not stay anchored to an
     * old position.
     */
    private void dismissThumbPopup() {
        if (thumbPopup != null && thumbPopup.isShowing()) {
            thumbPopup.dismiss();
        }
    }

    private void setupViews() {
    }

    /**
     * Asks the doctor to confirm ending the course.
     */
    private void showFinishConfirm() {
        new ConfirmDialog.AlertDialogBuilder(this)
                .setMessage("您确定要结束本次课程吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishCourse();
                    }
                })
                .setNegativeButton(android.text.Html.fromHtml("<font color='#818181'>取消</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * On success the course is marked finished and the action bar actions, including the finish
     * action, are cleared. A failure changes nothing, so the action stays and can be tried again.
     */
    private void finishCourse() {
        Live_doctorFinishLiveCourseRequest request = new Live_doctorFinishLiveCourseRequest();
        request.courseId = mCourseId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                courseFinished = true;
                if (mHintView.getActionBar().getActionCount() > 0)
                    mHintView.getActionBar().clearActions();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    /**
     * Does nothing before the chat fragment exists; after sending it closes the discussion popup.
     */
    public void sendTextMessage(String text) {
        if (chatFragment != null) {
            chatFragment.sendTextMessage(text);
            dismissChatPopup();
        }
    }

    private ChatFragment chatFragment;

    /**
     * Builds the chat fragment from the launch extras and records chatRoomId. onNewIntent compares
     * against that id, and onResult rejoins the room with it. The activity registers itself for
     * message attributes, extend menu items and phrasebook requests.
     */
    @Override
    public Fragment initRootFragment() {
        chatFragment = new ChatFragment();
        chatRoomId = getIntent().getExtras().getString("userId");
        mCourseId = getIntent().getIntExtra("courseId", 0);
        Bundle bundle = getIntent().getExtras();
        bundle.putString("bussType", "27");
        LogUtils.e("---" + bundle.getString("bussType"));
        // The fragment's arguments carry the room id, the course id and the fixed business type
        // alongside the original extras.
        bundle.putString("userId", chatRoomId);
        bundle.putInt("courseId", mCourseId);
        chatFragment.setArguments(bundle);
        chatFragment.setChatFragmentListener(this);
        chatFragment.setPhrasebookListener(this);
        return chatFragment;
    }

    /**
     * EventBus calls this on the main thread for posted EMMessage events and forwards each one to
     * the server report.
     */
    public void onEventMainThread(EMMessage message) {
        uploadMessage(message);
    }

    /**
     * Clears every static reference set in onCreate, detaches from EventBus and the chat SDK, and
     * posts a refresh for the inquiry list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        liveActive = false;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new InquireListNeedRefresh());
        EMClient.getInstance().chatManager().removeMessageListener(this);
        activeCallback = null;
    }

    /**
     * Reports a sent message to the course. Plain text is msgType 1, text recognised as an image
     * is msgType 2, and voice is msgType 3 with a JSON body. Other types send a null msg with
     * msgType 1. The uuid comes from the attribute set in onSetMessageAttributes, or "" when it is
     * absent.
     */
    public void uploadMessage(final EMMessage message) {
        String attr = null;
        int msgType = 1;
        if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                attr = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 2;
            } else {
                attr = ((EMTextMessageBody) message.getBody()).getMessage();
                msgType = 1;
            }
        } else if (message.getType() == EMMessage.Type.VOICE) {
            // The voice JSON carries the SDK's share secret, the length in seconds and the remote
            // file URL, so the server can refer to the uploaded audio.
            VoiceBean voice = new VoiceBean();
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            Log.e("---voiceMessageBody", "" + voiceMessageBody.toString());
            voice.shareSecret = voiceMessageBody.getSecret();
            voice.voiceSeconds = voiceMessageBody.getLength();
            voice.fileUrl = voiceMessageBody.getRemoteUrl();
            Gson gson = new Gson();
            String json = gson.toJson(voice);
            String jsonString = json.toString();
            attr = jsonString;
            msgType = 3;
        }
        Live_doctorSendCourseMsgRequest request = new Live_doctorSendCourseMsgRequest();
        request.uuid = message.getStringAttribute("uuid", "");
        request.liveId = mCourseId + "";
        request.senderRoler = 2;
        // Integer.parseInt throws NumberFormatException if doctorId is not a decimal integer.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.msg = attr;
        request.msgType = msgType;
        // Any string reply counts as success and turns a locally failed message into a sent one. A
        // failed request marks the message failed.
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String str) {
                if (message.status() == EMMessage.Status.FAIL) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                message.setStatus(EMMessage.Status.FAIL);
            }
        });
    }

    String chatRoomId;
    int mMeetClinicId;
    private int mCourseId;

    @Override
    protected void onNewIntent(Intent intent) {
        String id = intent.getStringExtra("userId");
        // The same room keeps this instance; a different room closes it and starts a fresh one
        // with the new intent.
        if (chatRoomId.equals(id)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the chat fragment rather than super, after the course-list refresh
        // and the popup are dealt with.
        if (courseFinished)
            EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
        dismissChatPopup();
        chatFragment.onBackPressed();
    }

    /**
     * Clearing chatAdapter here, as in the popup's own dismiss paths, makes the next popup bind a
     * new adapter to its new list view.
     */
    private void dismissChatPopup() {
        if (chatPopup != null && chatPopup.isShowing()) {
            chatAdapter = null;
            chatPopup.dismiss();
        }
    }

    /**
     * Stamps every outgoing message with sender details, business type, a fresh uuid, a msgType
     * matching uploadMessage's mapping and a push payload. Text messages are then uploaded here.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        String courseId = mCourseId + "";
        // A missing doctor photo becomes "", which still wins over nothing when no course photo
        // was passed in.
        String imgUrl = doctor.getPhoto() == null ? "" : String.valueOf(doctor.getPhoto());
        setMessageAttribute(message, "senderId", doctor.getDoctorId() + "");
        setMessageAttribute(message, "busType", "27");
        // The launch extra's doctor name takes precedence, and the profile name is the fallback.
        if (TextUtils.isEmpty(mDoctorName))
            setMessageAttribute(message, "senderName", doctor.getName());
        else
            setMessageAttribute(message, "senderName", mDoctorName);

        setMessageAttribute(message, "senderRole", "doctor");
        if (!TextUtils.isEmpty(mCoursePhoto))
            setMessageAttribute(message, "photo", mCoursePhoto);
        else
            setMessageAttribute(message, "photo", imgUrl);
        setMessageAttribute(message, "gender", doctor.getGender());
        // A new random uuid per message; uploadMessage sends it back so the server can match the
        // report to the chat message.
        setMessageAttribute(message, "uuid", UUID.randomUUID().toString());
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            int voiceSeconds = voiceMessageBody.getLength();
            setMessageAttribute(message, "voiceSeconds", voiceSeconds + "");
            setMessageAttribute(message, "msgType", "3");
        } else if (message.getType() == EMMessage.Type.TXT) {
            if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
                setMessageAttribute(message, "msgType", "2");
            } else {
                setMessageAttribute(message, "msgType", "1");
            }
        }
        // Builds a one-field JSON object, e.g. {"em_push_title":"<ticker text>"}, and stores it as
        // the em_apns_ext attribute. An IOException leaves that attribute unset.
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            JsonGenerator gen = JsonParse.getInstance().getJsonFactory().createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("em_push_title", EaseUI.getInstance().getNotifier().getTickerNotifyText(message));
            gen.writeEndObject();
            gen.close();
            setMessageAttribute(message, "em_apns_ext", writer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only text is uploaded at this point.
        if (message.getType() == EMMessage.Type.TXT)
            uploadMessage(message);
    }

    /**
     * Null values are skipped, so the key is left unset instead of being given a null value.
     */
    public static void setMessageAttribute(EMMessage message, String key, String value) {
        if (value == null)
            return;
        message.setAttribute(key, value);
    }

    @Override
    public void onAvatarClick(String id) {
        if (id.contains("patient")) {

        }
    }

    @Override
    public void onAvatarLongClick(String s) {

    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage emMessage) {
        return false;
    }

    /**
     * Offers a copy dialog for text messages only. Link messages are skipped unless they are
     * detail messages, whose copied text is the desc of the Detail parsed from the link's JSON
     * parameter. Other text copies the raw message.
     */
    @Override
    public void onMessageBubbleLongClick(final EMMessage message) {
        LogUtils.e("--onMessageBubbleLongClick");
        if (message.getType() != EMMessage.Type.TXT) {
            return;
        }
        if (MessageTxtImageUtils.isUriMessage(message) && !MessageTxtImageUtils.isDetailMessage(message)) {
            return;
        }

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View dialogView = View.inflate(ChatActivityForLightLive.this, R.layout.ngr_lightlive_dialog_copy, null);
        Button btnCopy = (Button) dialogView.findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (!MessageTxtImageUtils.isUriMessage(message)) {
                    cmb.setText(((EMTextMessageBody) message.getBody()).getMessage());
                } else {
                    Uri uri = MessageTxtImageUtils.getUri(message);
                    String jsonParam = MessageTxtImageUtils.getJsonParam(uri);
                    Detail detail = JsonParse.getInstance().getObjectFromJson(jsonParam, Detail.class);
                    cmb.setText(detail.getDesc());
                }
                copyDialog.dismiss();
            }
        });
        builder.setView(dialogView).create();
        // Stored so the copy button can close the dialog after writing to the clipboard.
        copyDialog = builder.show();
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        LogUtils.e("---onMessageReceived");
    }

    /**
     * Handles three course commands. A state-sync refetches the course header. A barrage is built
     * from msgContent and photo and sent to uiHandler as what 0. A thumb-up stores the patient
     * name and count and sends what 1. Other actions are ignored.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        LogUtils.e("---on Live cmd:" + list.size());
        // Makes sure uiHandler's what 0 case has a list to add to, even before any barrage page
        // has loaded.
        if (danmuList == null)
            danmuList = new CopyOnWriteArrayList<>();
        for (EMMessage message : list) {
            EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) message.getBody();
            LogUtils.e("---action" + cmdMessageBody.action());
            if (cmdMessageBody.action().equals("Course_State_Synchronization")) {
                loadCourseDetail();
            } else if (cmdMessageBody.action().equals("Course_Message_Barraged")) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Live_findCourseBarrageByCourseIdResponse.DanmuBean danmuBean = new Live_findCourseBarrageByCourseIdResponse.DanmuBean();
                try {
                    // A missing attribute throws HyphenateException; the bean keeps its defaults
                    // for the fields not yet read.
                    danmuBean.msgContent = message.getStringAttribute("msgContent");
                    danmuBean.photo = message.getIntAttribute("photo");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                Message danmuMessage = new Message();
                danmuMessage.obj = danmuBean;
                danmuMessage.what = 0;
                uiHandler.sendMessage(danmuMessage);

            } else if (cmdMessageBody.action().equals("Course_Message_Finger")) {
                String patientNameForDoctor = "";
                String courseFingerNum = "";
                try {
                    patientNameForDoctor = message.getStringAttribute("patientNameForDoctor");
                    courseFingerNum = message.getStringAttribute("courseFingerNum");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // Names longer than three characters are cut to three plus "...", e.g. "ABCDE"
                // becomes "ABC...".
                if (patientNameForDoctor.length() > 3) patientNameForDoctor = patientNameForDoctor.substring(0, 3) + "...";
                // Held in fields rather than in the message, so a second thumb-up arriving before
                // the handler runs overwrites the first.
                patientName = patientNameForDoctor;
                fingerNum = courseFingerNum;
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    private TextView thumbCountView, thumbContentView;

    private PopupWindow thumbPopup;

    /**
     * Shows a thumb-up notice for about one second. If it is already showing, only the count
     * changes and its animation restarts, with no new dismiss timer, so the first timer still
     * closes it. Otherwise the popup is built once and reused, and placed above the overlay, above
     * the input menu, or 65dp up from the bottom-left.
     */
    private void showThumbUp(String thumbUp, String content) {
        if (thumbPopup != null && thumbPopup.isShowing()) {
            thumbCountView.setText(thumbUp);
            if (thumbCountView.getAnimation() != null) {
                if (!thumbCountView.getAnimation().hasEnded())
                    thumbCountView.getAnimation().cancel();
                thumbCountView.getAnimation().start();
            }
            return;
        } else {
            if (thumbPopup == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View pView = inflater.inflate(R.layout.ngr_lightlive_view_thumb_up, null);
                thumbCountView = (TextView) pView.findViewById(R.id.tvCount);
                thumbContentView = (TextView) pView.findViewById(R.id.tvContent);
                thumbCountView.setText(thumbUp);
                thumbContentView.setText(content);
                // The popup is made non-focusable on a transparent background, so the chat input
                // keeps focus while it is up.
                thumbPopup = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                thumbPopup.setWidth(DisplayUtils.dpToPx(260));
                thumbPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                thumbPopup.setFocusable(false);
            } else {
                thumbCountView.setText(thumbUp);
                thumbContentView.setText(content);
            }

            if (danmuListView != null && danmuListView.getVisibility() == View.VISIBLE && danmuListView.getHeight() > 0) {
                // A negative offset of the anchor height plus 40dp puts the popup's top 40dp above
                // the anchor's top. A 400px list with 40dp at 80px gives -480px.
                thumbPopup.showAsDropDown(danmuListView, 0, -danmuListView.getHeight() - DisplayUtils.dpToPx(40));
            } else {
                if (chatFragment.getInputMenu() != null && chatFragment.getInputMenu().getHeight() > 0) {
                    thumbPopup.showAsDropDown(chatFragment.getInputMenu(), 0, -chatFragment.getInputMenu().getHeight() - DisplayUtils.dpToPx(40));
                } else
                    thumbPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.LEFT, 0, DisplayUtils.dpToPx(65));
            }


            if (thumbCountView.getAnimation() != null) {
                if (!thumbCountView.getAnimation().hasEnded())
                    thumbCountView.getAnimation().cancel();
                thumbCountView.getAnimation().start();
            } else {
                // Slides the count from 60px below its place up to its place over one second.
                ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(thumbCountView, "translationY", 60, 0);
                translationXAnimator.setDuration(1000);
                translationXAnimator.start();
            }

            thumbPopup.setAnimationStyle(R.style.popwindow_anim_style);

            // The one-second wait runs off the main thread, and the dismiss is posted back to it
            // because PopupWindow must be changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thumbPopup.dismiss();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    /**
     * The adapter is created once around danmuList and sees later in-place changes through notify.
     * Tapping any overlay item opens the discussion popup.
     */
    private void refreshDanmuList() {
        if (barrageAdapter != null) {
            barrageAdapter.notifyDataSetChanged();
        } else {
            barrageAdapter = new DanmuAdapter(this, danmuList);
            danmuListView.setAdapter(barrageAdapter);
            danmuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showChatPopup();
                }
            });
        }
    }

    /**
     * Builds a new discussion popup on every call and replaces refreshHandler and chatListView
     * with ones from the new view. Tapping the title closes it, and closing it drops chatAdapter.
     * If needReload was set, closing also clears the flag and reloads the overlay once.
     */
    private void showChatPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ngr_lightlive_view_live_chat, null);
        discussTitleView = (TextView) view.findViewById(R.id.textView);
        discussTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatAdapter=null;
                chatPopup.dismiss();
            }
        });
        chatPopup = new SpinnerPopup(this, view);
        chatPopup.setWidth(screenWidth);
        chatPopup.showAtLocation(ChatActivityForLightLive.this.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        chatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.e("--onDismiss");
                if (chatAdapter!=null){
                    chatAdapter=null;
                }
                if (needReload){
                    needReload = false;
                    loadBarrages(true);
                }
            }
        });

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadBarrages();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances by the page limit, so the next request starts where the previous page
                // ended, e.g. 0 to 10.
                if (hasMorePages) {
                    pageIndex += 10;
                }
                loadBarrages(false);
            }
        });
        chatListView = refreshHandler.getListView();
    }

    /**
     * Starts the popup list over: empties chatMessages, re-enables load-more, resets the offset to
     * 0 and fetches the first page in popup mode.
     */
    public void reloadBarrages() {
        if (chatMessages != null) {
            chatMessages.clear();
        } else {
            chatMessages = new ArrayList<>();
        }
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadBarrages(false);
    }

    public boolean needReload = false;

    @Override
    public void onResult(boolean granted) {
        // Only a granted result with a known room id triggers the delayed rejoin; anything else is
        // ignored.
        if (granted) {
            if (!StringUtils.isEmpty(chatRoomId)) {

                // rejoin the chat room after a 3 second delay
                Observable.just(1)
                        .delay(3, TimeUnit.SECONDS)
                        .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                            @Override
                            public void accept(Integer s) throws Exception {
                                joinRoom(s);
                            }

                            public void joinRoom(Integer s) throws Exception {
                                try {
                                    // On a successful join the chat fragment reloads its message
                                    // list, and the toast is posted to the UI thread. Failures
                                    // show a toast, and exceptions from the call are caught and
                                    // printed.
                                    EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, new EMValueCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            onRoomJoined((EMChatRoom) o);
                                        }

                                        public void onRoomJoined(final EMChatRoom room) {
                                            if (chatFragment != null) {
                                                chatFragment.refreshMessageList();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastHelper.showShort("重新加入聊天室成功");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastHelper.showShort("重新加入聊天室失败");
                                                }
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

        }
    }

    // what 0: a new barrage item arrived, what 1: show a thumb-up notice
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, since the Handler binds to the looper of the thread that
            // built the activity. Overlay and popup changes from command callbacks are made here.
            switch (msg.what) {
                case 1:
                    // A count of "12" shows as "+12" next to the truncated patient name.
                    showThumbUp("+" + fingerNum, patientName + " 给您点赞了");
                    break;
                case 0:
                    // With five items the oldest is dropped before the add, so the list stays at
                    // five; below five the list grows and the thumb-up popup is closed instead.
                    if (danmuList.size() >= 5) {
                        danmuList.remove(0);
                    } else {
                        dismissThumbPopup();
                    }
                    Live_findCourseBarrageByCourseIdResponse.DanmuBean danmuBean = (Live_findCourseBarrageByCourseIdResponse.DanmuBean) msg.obj;

                        danmuList.add(danmuBean);
                    // Every change redraws, so the ListView is always told of it.
                    refreshDanmuList();
                    break;
            }
        }
    };

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    /**
     * The extend menu offers three items: take a photo, pick a picture and open the phrasebook.
     */
    @Override
    public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
        ArrayList<ChatFragment.ExtendItem> arrayList = new ArrayList<>();
        arrayList.add(ChatFragment.ExtendItem.TakePic);
        arrayList.add(ChatFragment.ExtendItem.Picture);
        arrayList.add(ChatFragment.ExtendItem.Phrasebook);
        return arrayList;
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public void goToPhrasebook() {
        // Request code 4 is the one onActivityResult checks to take the chosen phrase back.
        Intent intent = new Intent(this, PhrasebookActivity.class);
        intent.putExtra("bussType", Integer.valueOf("27"));
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A phrase is inserted into the input menu only for request 4 with RESULT_OK and a
        // non-empty "phrase" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                String phr = data.getStringExtra("phrase");
                if (!StringUtils.isEmpty(phr)) {
                    chatFragment.getInputMenu().getPrimaryMenu().onPhraseSelected(phr);
                }
            }
        }
    }
}
