/*
 * Runs the remote-clinic home screen. It reloads today's targets and requests from the server,
 * puts a separately fetched list of shared requests at the top, and shows everything in a
 * pinned-section list whose buttons start video calls, join or leave a queue, or accept a shared
 * request. loadData rebuilds itemList on every poll, refresh or event, then hands off to
 * loadSharingRecords, which inserts the shared rows and sets the empty or content state. Calls go
 * through the shared VideoCallManager client: startCall records currentItem and sets callPending,
 * and videoCallback reads that same state when the server's flag-coded messages arrive. Polling,
 * receivers, EventBus and the video listener are started in onCreate or onResume and removed in
 * onPause or onDestroy.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.RefreshHeaderView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.CloudLineUpRequestObj;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.FindToDoToday;
import com.syteza.ngaridoctor.http.request.HasOrderPayRequest;
import com.syteza.ngaridoctor.http.request.LineUp;
import com.syteza.ngaridoctor.http.request.QuitLineupRequest;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList.AddressListEntity;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicMainAdapter;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicMainAdapter.ItemData;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindPatientRecordsResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.normeno.call.CallListener2;
import com.normeno.call.CallManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.SocketConnectionManager;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteRespBean;
import com.normeno.nemo.module.LineupBean;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoCallManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.OnlineStatus;
import eh.entity.dic.QueueStatus;
import eh.entity.dic.TelClinicFlag;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/**
 * Registered under a router path so other screens can open it through ARouter's
 * build(...).navigation(). Every network callback below writes into the same itemList instance
 * that the adapter reads, so list updates only need notifyDataSetChanged.
 */
@Route(path = "/remoteclinic/main")
public class CloudClinicMainActivity extends SysFragmentActivity {
    private RefreshHeaderView hintView;
    private PtrClassicFrameLayout mPtrFrame;
    private RefreshHandler mRefreshHandler;
    private PinnedSectionListView listView;
    private RelativeLayout backgroundLayout;
    /**
     * Base height of the header background, read once after the first layout. onOffsetChanged
     * stretches the background from this value while the user pulls. It stays 0 until the post in
     * initRefreshHandler has run.
     */
    private int backgroundHeight;
    private View emptyView;
    private PinnedListAdapter<ItemData> itemAdapter;

    /**
     * Backing list of the adapter created in bindAdapter. It is only changed in place (clear, add,
     * addAll, removeAll) and never reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<ItemData> itemList;
    private View headerView;
    /**
     * Two toggles show one online state: this one sits in the list header and emptyOnlineToggle
     * sits in the empty view. Every path here that changes one of them also changes the other, so
     * whichever is on screen agrees.
     */
    private ToggleButton onlineToggle;
    private ToggleButton emptyOnlineToggle;
    private RelativeLayout onlineEmptyLayout;
    private RelativeLayout onlineLayout;
    private CallManager videoClient;
    /**
     * Number of non-header target and request rows from the last successful loadData. It is reset
     * to 0 at the start of each success callback.
     */
    private int totalCount = 0;
    /**
     * Counts request rows only, queues plus records. Local variables in loadData have the same
     * name and shadow this field, so the loops update it through CloudClinicMainActivity.this.
     */
    private int requestCount = 0;
    private boolean refreshing;
    private Doctor doctor;
    private TextView titleText;
    private CloudClinicMenu actionPopup;
    private View newMsgView;
    /**
     * Row whose call startCall started most recently. videoCallback and completeClinic read its
     * queue, so they expect startCall to have run first.
     */
    private ItemData currentItem;
    /**
     * Set by startCall and cleared by the end-of-call handling or by a failed invite in
     * videoCallback. While it is false, an end-of-call message is ignored.
     */
    private boolean callPending;
    private View resumeVideoView;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_remoteclinic_activity_cloudclinic_main);
        titleText = (TextView) findViewById(R.id.tv_center);
        newMsgView = findViewById(R.id.v_new_msg);
        resumeVideoView = findViewById(R.id.rl_resume_video);
        resumeVideoView.setOnClickListener(new BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                NemoVideoActivity.bringToFront();
            }
        });
        resumeVideoView.setVisibility(View.GONE);
        // Inflated without a parent because updateListState gives it to the refresh frame as the
        // custom empty view. bindEmptyToggle runs right after, so emptyOnlineToggle exists before
        // any callback sets it.
        emptyView = LayoutInflater.from(this).inflate(R.layout.ngr_remoteclinic_layout_custom_empty_view, null);
        bindEmptyToggle();
        // Must exist before initRefreshHandler, which ends by calling bindAdapter(itemList) and so
        // binds the adapter to this very instance.
        itemList = new ArrayList<ItemData>();
        initRefreshHandler();
        // Assumes a logged-in session whose properties contain a doctor; any missing link in the
        // chain throws a NullPointerException here.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        // Cached handle to the shared call client, used by sendLineupSignal and by the reset after
        // a failed invite. Other methods look the client up again through
        // VideoCallManager.getInstance().
        videoClient = VideoCallManager.getInstance().callClient;
        // 172 = 0x80 | 0x20 | 0x08 | 0x04，即回调中处理的消息类型
        VideoCallManager.getInstance().addListener(this.videoCallback, 172);
        // Only this first load shows the loading hint. Reloads from polling, events and callbacks
        // pass false.
        loadData(0, true);
        EventBus.getDefault().register(this);
        setClickableItems(new int[]{R.id.ll_back, R.id.ll_right, R.id.ib_add, R.id.ll_center});

        // First poll comes 5 seconds after creation. pollHandler then reschedules itself every 10
        // seconds until onPause or onDestroy removes message 0.
        pollHandler.sendEmptyMessageDelayed(0, 5000);
        // Both subscriptions are tied to DESTROY, so the dispatcher drops them with the activity.
        // A doctor delivered through DoctorListener opens the source picker, and the source picked
        // there returns through AppointSourceListener to open the submit form.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                startAppointSource(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent appointSourceEvent) {
                startAppointSubmit(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        // Local broadcast registered for the whole life of the activity and removed in onDestroy.
        // connectivityReceiver, by contrast, follows onResume and onPause.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(connectChangeReceiver, new IntentFilter("android.intent.action.WRBRTC_CONNECT_CHANGE"));

    }

    /**
     * Poll loop. Each message 0 reloads silently, removes any other pending message 0 and posts
     * one new message 10 seconds ahead, so several queued ticks merge into one schedule. Example:
     * onCreate posts a tick at 5 s and onResume posts one at 2 s. The 2 s tick reloads, removes
     * the 5 s tick and schedules the next at 12 s.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadData(0, false);
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, 10000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resuming asks for a reload 2 seconds later. That tick then joins the 10-second loop
        // above.
        pollHandler.sendEmptyMessageDelayed(0, 2000);
        updateResumeVisibility();
        // The new-message dot is rechecked each time the screen comes back.
        queryHasOrderPay();
        // Registered here and unregistered in onPause, so the two calls must stay paired. Android
        // throws IllegalArgumentException when a receiver that is not registered is unregistered.
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver fires once right after
        // registration, which also rejoins the room on every resume.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * The return-to-video bar shows only while a video task exists (taskId is not -1), the network
     * is up, the call client is connected, and the connection's business type is cloud or
     * today-to-do. In every other case the bar is hidden. Tapping it calls
     * NemoVideoActivity.bringToFront.
     */
    private void updateResumeVisibility() {
        if (NemoVideoActivity.taskId != -1 && SystemUtils.isNetworkConnected() && VideoCallManager.getInstance().callClient.isConnected() && (VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD || VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO)) {
            resumeVideoView.setVisibility(View.VISIBLE);
        } else {
            resumeVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is paused; onResume starts it again.
        unregisterReceiver(connectivityReceiver);
        pollHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes everything onCreate set up: the video listener, the EventBus subscription, all
        // handler messages and the local receiver. Leaving one out would let callbacks reach a
        // destroyed activity.
        VideoCallManager.getInstance().removeListener(this.videoCallback);
        EventBus.getDefault().unregister(this);
        pollHandler.removeCallbacksAndMessages(null);
        localBroadcastManager.unregisterReceiver(connectChangeReceiver);
    }

    @Override
    public void onClick(View v) {
        // Click dispatch by view id. The two toggle branches do the same thing, each starting from
        // the toggle that was tapped.
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_right) {
            CloudClinicHistoryRecordActivity.start(this);
        } else if (id == R.id.ib_add) {
            actionPopup = new CloudClinicMenu(getActivity());
            actionPopup.setListener(popupListener);
            actionPopup.show();
        } else if (id == R.id.tb_online) {
            // isChecked already holds the new state after the tap. Going online stands only when
            // getCallState(2) returns 0, and going offline only when getCallState(0) returns 0;
            // then a hint toast is shown. Otherwise both toggles go back to the old value.
            // Example: off to on while getCallState(2) returns 1 sets both to false, and
            // onCheckedChanged restores the closed title and background.
            boolean isOnline = onlineToggle.isChecked();
            OnlineStatus status = isOnline ? OnlineStatus.Online : OnlineStatus.Offline;
            if (status == OnlineStatus.Online) {
                if (VideoCallManager.getInstance().callClient.getCallState(2) == 0) {
                    showOnlineStatusHint(true);
                } else {
                    onlineToggle.setChecked(!isOnline);
                    emptyOnlineToggle.setChecked(!isOnline);
                }

            } else {
                if (VideoCallManager.getInstance().callClient.getCallState(0) == 0) {
                    showOnlineStatusHint(false);
                } else {
                    onlineToggle.setChecked(!isOnline);
                    emptyOnlineToggle.setChecked(!isOnline);
                }
            }
        } else if (id == R.id.tb_online_empty) {
            // Same rule for the empty-view toggle. It reverts both toggles, not only itself, so
            // the two never disagree.
            boolean isOnline = emptyOnlineToggle.isChecked();
            OnlineStatus status = isOnline ? OnlineStatus.Online : OnlineStatus.Offline;
            if (status == OnlineStatus.Online) {
                if (VideoCallManager.getInstance().callClient.getCallState(2) == 0) {
                    showOnlineStatusHint(true);
                } else {
                    onlineToggle.setChecked(!isOnline);
                    emptyOnlineToggle.setChecked(!isOnline);
                }

            } else {
                if (VideoCallManager.getInstance().callClient.getCallState(0) == 0) {
                    showOnlineStatusHint(false);
                } else {
                    onlineToggle.setChecked(!isOnline);
                    emptyOnlineToggle.setChecked(!isOnline);
                }
            }
        } else if (id == R.id.ll_center) {
            // Opens a guide page bundled in the app's assets inside WebViewActivity.
            String fileName = "file:///android_asset/html/remote_opt_guide.html";
            String title = "远程门诊操作指导";
            WebViewActivity.start(this, fileName, title);

        }

    }

    @Override
    public void onBackPressed() {
        // An open action menu takes the first back press; the screen is left only when no menu is
        // showing.
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    // 监听添加预约（打开预约页面）
    public void startAppointSource(Doctor doctor) {
        // Opens the source picker through the router with the chosen doctor and the integer 4
        // under the shared data keys. The picker's choice comes back through the
        // AppointSourceListener subscription in onCreate.
        ARouter.getInstance().build("/select/appointsource")
                .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                .navigation(getActivity());

    }

    // 监听预约页面的提交申请事件（提交申请）
    public void startAppointSubmit(AppointSourceEvent appointSourceEvent) {

        // Sends the picked source together with this activity's class name under the key
        // clearTopAcitivity. A later RefreshAppointListEvent leads to clearThisTopActivity and a
        // reload.
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", CloudClinicMainActivity.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent)
                .navigation(this);
    }

    /**
     * EventBus calls this on the main thread. acceptVirtual posts this event after a successful
     * accept. It reloads the list silently and rechecks the return-to-video bar.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        loadData(0, false);
        updateResumeVisibility();
    }

    public void onEventMainThread(RefreshAppointListEvent event) {
        // clearThisTopActivity runs before the reload starts.
        clearThisTopActivity();
        loadData(0, false);
    }

    /**
     * Asks the server whether there is order-payment news for this doctor. Boolean.parseBoolean
     * returns true only for "true" in any letter case, so an empty, null or other body hides the
     * dot. Failures are ignored and leave the dot as it was. Integer.parseInt on
     * AppSession.doctorId throws if that id is not numeric.
     */
    private void queryHasOrderPay() {
        HasOrderPayRequest requestObj = new HasOrderPayRequest();
        requestObj.doctorId = Integer.parseInt(AppSession.doctorId);
        JsonHttpUtil.getRequest(requestObj, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String content) {
                boolean hasNewMessage = Boolean.parseBoolean(content);
                if (hasNewMessage) {
                    newMsgView.setVisibility(View.VISIBLE);
                } else {
                    newMsgView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errorMsg) {

            }
        });
    }

    /**
     * Sets up pull-to-refresh with manual refresh only: no auto refresh and no load-more. Each
     * pull runs a silent loadData. Also binds the header view and the row click listener.
     */
    private void initRefreshHandler() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mRefreshHandler = new RefreshHandler(mPtrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        mRefreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(0, false);
            }
        });
        mRefreshHandler.setAutoRefresh(false);
        mRefreshHandler.setLoadMoreEnabled(false);
        mRefreshHandler.setRefreshEnabled(true);
        listView = mRefreshHandler.getPinnedSectionListView();
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        hintView = (RefreshHeaderView) mRefreshHandler.headerView;
        // Stretches the background while the header is pulled, using 1/1.7 of the pull offset.
        // Example: base height 300 and offset 85 give 300 + 50 = 350.
        hintView.setOnScrollChangeLisetner(new RefreshHeaderView.OnOffsetChangeListener() {
            @Override
            public void onOffsetChanged(float offset) {
                ViewGroup.LayoutParams params = backgroundLayout.getLayoutParams();
                params.height = (int) (backgroundHeight + offset / 1.7);
                backgroundLayout.setLayoutParams(params);
            }
        });
        // The header is added before bindAdapter sets the adapter, which is the order older
        // ListView versions require. Its toggle is bound at once so videoCallback can set it.
        headerView = LayoutInflater.from(this).inflate(R.layout.ngr_remoteclinic_layout_header_view, null, false);
        listView.addHeaderView(headerView);
        bindOnlineToggle(headerView);
        // Posting delays the read until after layout, so getHeight returns the measured height;
        // reading it directly in onCreate would give 0.
        listView.post(new Runnable() {
            @Override
            public void run() {
                backgroundHeight = backgroundLayout.getHeight();
            }
        });
        // A row tap opens the order page with KEY_DATA_BOOLEN true. An Appoint-type queue gives
        // its appointRecordId. A row with no queue, or whose queue is not Online-type, gives its
        // record's id if it has a record. Online queues and rows with neither do nothing. The
        // click position is used directly as an index into itemList.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).queue != null && itemList.get(position).queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                    ARouter
                            .getInstance()
                            .build("/remoteclinic/appointorder")
                            .withInt("KEY_DATA_INTEGER", itemList.get(position).queue.appointRecordId)
                            .withBoolean("KEY_DATA_BOOLEN", true)
                            .navigation(CloudClinicMainActivity.this);
                } else if (itemList.get(position).queue == null || itemList.get(position).queue.getClinicType() != TelClinicFlag.Online.value()) {
                    if (itemList.get(position).record != null) {
                        ARouter
                                .getInstance()
                                .build("/remoteclinic/appointorder")
                                .withInt("KEY_DATA_INTEGER", itemList.get(position).record.record.getAppointRecordId())
                                .withBoolean("KEY_DATA_BOOLEN", true)
                                .navigation(CloudClinicMainActivity.this);
                    }
                }
            }
        });

        bindAdapter(itemList);
    }

    private void bindAdapter(List<ItemData> dataList) {
        // Row layouts passed to CloudClinicMainAdapter: the pinned section title first, then the
        // to-do row.
        int[] itemResIds = new int[]{R.layout.ngr_remoteclinic_item_pinner_title, R.layout.ngr_remoteclinic_item_cloudclinic_today_todo};
        itemAdapter = new CloudClinicMainAdapter(dataList, itemResIds, this);
        itemAdapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<ItemData>() {

            @Override
            public void onItemClick(View view, int position, ItemData data) {
                final ItemData item = data;
                int viewId = view.getId();

                if (viewId == R.id.btn_action) {
                    // A shared request first goes through the address and availability checks in
                    // checkAddressAndAccept before acceptVirtual runs.
                    if (data.title.equals("sharing")) {
                        checkAddressAndAccept(data);

                    } else if (data.title.equals("targets")) {
                        // Target rows that are under queue, online or offline, with Appoint or
                        // Online clinic type go through showTimeLimitDialog to startCall; other
                        // clinic types under queue do nothing. Rows not under queue react only
                        // when the clinic status is VISITIN, by opening the order page.
                        if (data.queue.online == OnlineStatus.Online.value() && data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                            if (data.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                                showTimeLimitDialog(data);
                            } else if (data.queue.getClinicType() == TelClinicFlag.Online.value()) {
                                showTimeLimitDialog(data);
                            }
                        } else {
                            if (data.queue.online == OnlineStatus.Offline.value() && data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                if (data.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                                    showTimeLimitDialog(data);
                                } else if (data.queue.getClinicType() == TelClinicFlag.Online.value()) {
                                    showTimeLimitDialog(data);
                                }
                            } else {
                                if (data.queue.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                                    LoadingDialog.dismiss();
                                    // queue was already read above, so it is non-null here and the
                                    // id comes from it. An id of 0 stops the navigation. The
                                    // loading dialog is dismissed first.
                                    int appointId = 0;
                                    if (data.queue != null) {
                                        appointId = data.queue.appointRecordId;
                                    } else if (data.record != null) {
                                        appointId = data.record.record.getAppointRecordId();
                                    }
                                    if (appointId == 0) {
                                        return;
                                    }
                                    ARouter
                                            .getInstance()
                                            .build("/remoteclinic/appointorder")
                                            .withInt("KEY_DATA_INTEGER", appointId)
                                            .navigation(CloudClinicMainActivity.this);

                                }

                            }

                        }
                    } else {
                        // Request rows with a queue: under queue, online or not, asks whether to
                        // leave through showQuitDialog. Otherwise the row rejoins through
                        // joinLineup only in VISITIN status with a record present.
                        if (data.queue != null) {
                            if (data.queue.online == OnlineStatus.Online.value() && data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                if (data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                    showQuitDialog(item);

                                }

                            } else {
                                if (data.queue.online == OnlineStatus.Offline.value() && data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                    if (data.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                                        showQuitDialog(item);
                                    }
                                } else {
                                    if (data.queue.getClinicStatus() == ClinicStatus.VISITIN.value() && data.record != null) {
                                        joinLineup(item);
                                    }
                                }
                            }
                        } else {
                            // Request rows without a queue must have a record, since it is read
                            // without a check. Any Appoint-flagged record in WAITING or VISITIN
                            // status rejoins, whatever its online flag. Example: an offline,
                            // WAITING, Appoint record fails the first test, passes the second, and
                            // calls joinLineup.
                            if (data.record.record.online && data.record.record.getClinicStatus() == ClinicStatus.WAITING.value() && data.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                joinLineup(item);
                            } else {
                                if (!data.record.record.online && data.record.record.getClinicStatus() == ClinicStatus.WAITING.value() && data.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                    joinLineup(item);
                                } else {
                                    if (data.record.record.online && data.record.record.getClinicStatus() == ClinicStatus.VISITIN.value() && data.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                        joinLineup(item);
                                    } else if (!data.record.record.online && data.record.record.getClinicStatus() == ClinicStatus.VISITIN.value() && data.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                                        joinLineup(item);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (viewId == R.id.rl_main) {
                        // Same mapping as the row tap in initRefreshHandler, except that
                        // KEY_DATA_BOOLEN is not passed.
                        if (itemList.get(position).queue != null && itemList.get(position).queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                            ARouter
                                    .getInstance()
                                    .build("/remoteclinic/appointorder")
                                    .withInt("KEY_DATA_INTEGER", itemList.get(position).queue.appointRecordId)
                                    .navigation(CloudClinicMainActivity.this);
                        } else if (itemList.get(position).queue == null || itemList.get(position).queue.getClinicType() != TelClinicFlag.Online.value()) {
                            if (itemList.get(position).record != null) {
                                ARouter
                                        .getInstance()
                                        .build("/remoteclinic/appointorder")
                                        .withInt("KEY_DATA_INTEGER", itemList.get(position).record.record.getAppointRecordId())
                                        .navigation(CloudClinicMainActivity.this);

                            }
                        }
                    }
                }
            }
        });
        listView.setAdapter(itemAdapter);
    }

    /**
     * Shared-request rows from the last load, kept between reloads. loadData puts them back at the
     * top before the new shared data arrives, and loadSharingRecords replaces its contents.
     */
    ArrayList<ItemData> sharingItems = new ArrayList<>();

    /**
     * Fetches shared patient requests for this doctor and organ, bound to the activity until
     * DESTROY. Both the error path and the success path end in updateListState, which is what
     * stops the pull-to-refresh after loadData.
     */
    private void loadSharingRecords() {
        ApiClient.getInstance().create(AppointSourceApi.class)
                .findPatientRecords(AppSession.doctor.getDoctorId(), AppSession.doctor.getOrgan())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        updateListState();
                        itemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(Object o) {
                        response((FindPatientRecordsResponse) o);
                    }

                    public void response(FindPatientRecordsResponse datas) {
                        // containsAll is true for an empty list, so the first load removes
                        // nothing. Taking out the old rows first prevents duplicates, because
                        // loadData has already put them back at index 0.
                        if (itemList.containsAll(sharingItems)) {
                            itemList.removeAll(sharingItems);
                        }
                        sharingItems.clear();
                        if (datas == null || datas.size() == 0) {
                            updateListState();
                            itemAdapter.notifyDataSetChanged();
                            return;
                        }
                        // A header row numbered 0, then rows numbered from 1, all inserted at the
                        // top. Example: two records give header, 1 and 2 at positions 0 to 2, and
                        // the target rows move down below them.
                        sharingItems.add(new ItemData("sharing", null, null, 0));
                        for (int i = 0; i < datas.size(); i++) {
                            sharingItems.add(new ItemData("sharing", null, datas.get(i), i + 1));
                        }
                        itemList.addAll(0, sharingItems);
                        itemAdapter.notifyDataSetChanged();
                        updateListState();
                    }
                });
    }

    /**
     * Reloads today's list. Before the request it sets the date format of the shared
     * Config.jsonMapper to yyyy-MM-dd, which affects every later use of that mapper. Success
     * rebuilds itemList from scratch; failure only updates the list state.
     */
    private void loadData(int action, final boolean showDialog) {
        FindToDoToday doTodayRequest = new FindToDoToday();
        doTodayRequest.doctorId = Integer.parseInt(AppSession.doctorId);

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Config.jsonMapper.setDateFormat(dayFormat);
        JsonHttpUtil.postRequest(doTodayRequest, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                // Clearing the list and counters first keeps repeated polls from adding rows on
                // top of old ones.
                itemList.clear();
                totalCount = 0;
                requestCount = 0;
                FindToDoTodayResponse dbResponse = (FindToDoTodayResponse) result;

                if (dbResponse.targets == null) {
                    //创建一个空对象
                    dbResponse.targets = new ArrayList<>();
                }
                // A null targets list was replaced above, so size() is safe. The list was just
                // cleared, so any target rows bring one "targets" header. Example: 3 targets give
                // header 0, then rows 1, 2 and 3.
                int target = dbResponse.targets.size();
                if (target > 0 && itemList.size() == 0) {
                    itemList.add(new ItemData("targets", null, null, 0));
                }
                for (int i = 0; i < target; i++) {
                    itemList.add(new ItemData("targets", dbResponse.targets.get(i), null, i + 1));
                    totalCount++;
                }

                // The "requests" header is added only when the list is empty or its last row is a
                // target, so queues and records share one header. Example: 1 target, 2 queues and
                // 3 records give targets header, t1, requests header, q1, q2, then records
                // numbered 3, 4 and 5.
                if (dbResponse.request != null && dbResponse.request.queues != null) {
                    int requestCount = dbResponse.request.queues.size();
                    if (requestCount > 0 && itemList.size() == 0) {
                        itemList.add(new ItemData("requests", null, null, 0));
                    } else if (requestCount > 0 && itemList.get(itemList.size() - 1).title.equals("targets")) {
                        itemList.add(new ItemData("requests", null, null, 0));
                    }
                    for (int i = 0; i < requestCount; i++) {
                        itemList.add(new ItemData("requests", dbResponse.request.queues.get(i), null, i + 1));
                        totalCount++;
                        CloudClinicMainActivity.this.requestCount++;
                    }

                }
                if (dbResponse.request != null && dbResponse.request.records != null) {
                    int requestCount = dbResponse.request.records.size();
                    if (requestCount > 0 && itemList.size() == 0) {
                        itemList.add(new ItemData("requests", null, null, 0));
                    } else if (requestCount > 0 && itemList.get(itemList.size() - 1).title.equals("targets")) {
                        itemList.add(new ItemData("requests", null, null, 0));
                    }
                    for (int i = 0; i < requestCount; i++) {
                        // Record numbers continue after the queue rows: i + queue count + 1, so
                        // with 2 queues the first record is 3.
                        itemList.add(new ItemData("requests", null, dbResponse.request.records.get(i), i + (dbResponse.request.queues != null ? dbResponse.request.queues.size() : 0) + 1));
                        totalCount++;
                        CloudClinicMainActivity.this.requestCount++;
                    }
                }

                // The earlier shared rows go back on top so the list does not lose them until
                // loadSharingRecords replaces them.
                if (CollectionUtils.isNotEmpty(sharingItems)) {
                    itemList.addAll(0, sharingItems);
                }
                itemAdapter.notifyDataSetChanged();

                // The list state is not set here; loadSharingRecords sets it when it finishes,
                // whether it succeeds or fails.
                loadSharingRecords();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errorMsg) {
                updateListState();
            }
        });
        // The loading hint appears right after the request is sent, not when it returns.
        // updateListState later switches the frame to content or to the empty view.
        if (showDialog) {
            mRefreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Joins the call client's room under the doctor's mobile. It runs on every connectivity change
     * and every local connect-change broadcast.
     */
    private void reportMobile() {
        VideoCallManager.getInstance().callClient.joinRoom(AppSession.doctor.getMobile());
    }

    /**
     * An empty list shows the custom empty view, which holds the second online toggle; otherwise
     * the content shows. refresh and resetHeader then close the pull-to-refresh, and refreshing is
     * cleared.
     */
    private void updateListState() {
        if (itemList.size() == 0) {
            mRefreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
        } else {
            mRefreshHandler.getHintViewFrame().showContent();
        }
        mRefreshHandler.refresh();
        mRefreshHandler.resetHeader();
        refreshing = false;
    }

    /**
     * The negative button leaves the queue through quitLineup; the positive button keeps waiting.
     * Both close the dialog.
     */
    private void showQuitDialog(final ItemData item) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_remoteclinic_cloudclinic_quit_lineup_hint);
        builder.setNegativeButton(R.string.ngr_remoteclinic_cloudclinic_nolongerwait, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitLineup(item);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ngr_remoteclinic_cloudclinic_keep_on_wait, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds a line-up request from the item's record. The patient comes from the record, the
     * requesting doctor is this doctor, and the target comes from the record's tarDoc, with clinic
     * type Appoint. requestOrgan is parsed with Integer.parseInt from a string and throws if it is
     * not numeric. On success the target is signalled and the list reloads; on failure the server
     * message is shown, or a generic one when it is empty.
     */
    private void joinLineup(final ItemData item) {
        CloudLineUpRequestObj obj = new CloudLineUpRequestObj();
        LineUp requestObj = new LineUp();
        obj.mpiId = item.record.record.getMpiid();
        obj.patientName = item.record.record.getPatientName();
        obj.patientMobile = item.record.record.getLinkTel();
        obj.requestOrgan = Integer.parseInt(item.record.record.getAppointOragn());
        obj.requestDoctor = AppSession.doctor.doctorId;
        obj.targetOrgan = item.record.tarDoc.getOrgan();
        obj.targetDoctor = item.record.tarDoc.getDoctorId();
        obj.clinicType = TelClinicFlag.Appoint.value();
        obj.telClinicId = item.record.record.getTelClinicId();
        requestObj.obj = obj;
        LoadingDialog.show(this);
        JsonHttpUtil.getRequest(requestObj, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String content) {
                // connectState must be set before sendLineupSignal, which picks the action word
                // from it; 1 sends "join".
                SocketConnectionManager.getInstance().connectState = 1;
                sendLineupSignal(SocketConnectionManager.lastMessage, item);
                loadData(0, false);
                LoadingDialog.dismiss();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errorMsg) {
                if (!StringUtils.isEmpty(errorMsg)) {
                    LoadingDialog.dismiss();
                    ToastHelper.show(errorMsg, Config.shortTimeout);
                } else {
                    LoadingDialog.dismiss();
                    ToastHelper.show(R.string.ngr_remoteclinic_operation_failed, Config.shortTimeout);
                }
            }
        });
    }

    private void quitLineup(final ItemData item) {
        // Leaves the queue by queue id. On success state 2 makes sendLineupSignal send "quit"; a
        // failure only closes the loading dialog.
        QuitLineupRequest requestObj = new QuitLineupRequest();
        requestObj.queueId = item.queue.getId();
        requestObj.flag = 2; //2 退出队列
        LoadingDialog.show(this);
        JsonHttpUtil.getRequest(requestObj, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String content) {
                SocketConnectionManager.getInstance().connectState = 2;
                sendLineupSignal(SocketConnectionManager.lastMessage, item);
                loadData(0, false);
                LoadingDialog.dismiss();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Both callers pass SocketConnectionManager.lastMessage; when it is empty nothing is sent. The
     * peer doctor and patient come from the record if there is one, otherwise from the queue. A
     * WebsocketNotConnectedException is caught and printed, so with a closed socket the signal is
     * dropped while the server-side change made before still stands.
     */
    private void sendLineupSignal(String msgTo, ItemData item) {
        if (StringUtils.isEmpty(msgTo)) {
            return;
        }
        String oppDoctorMobile = null;
        String patientName = null;
        String uuid = null;
        if (item.record != null) {
            oppDoctorMobile = item.record.tarDoc.getMobile();
            patientName = item.record.patient.getPatientName();
            // The id is built by string concatenation: doctorId, this doctor's mobile, then the
            // patient's mobile. Example: 12, "m1" and "p2" give "12m1p2".
            uuid = AppSession.doctor.doctorId
                    + AppSession.doctor.getMobile()
                    + item.record.patient.getMobile();
        } else if (item.queue != null) {
            oppDoctorMobile = item.queue.tarDoc.getMobile();
            patientName = item.queue.getPatientName();
            uuid = AppSession.doctor.doctorId
                    + AppSession.doctor.getMobile()
                    + item.queue.getPatient().getMobile();
        }
        LineupBean.LineupData ld = new LineupBean.LineupData(patientName, uuid);
        // Action word chosen from connectState: 1 "join", 2 "quit", 3 "invalid". Any other value
        // sends nothing.
        switch (SocketConnectionManager.getInstance().connectState) {
            case 1:
                try {
                    videoClient.lineup(oppDoctorMobile, ld, "join");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    videoClient.lineup(oppDoctorMobile, ld, "quit");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    videoClient.lineup(oppDoctorMobile, ld, "invalid");
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Starts a video call for a queued row. Appoint queues send an APPOINTMENT call with param1
     * (record id, queue id, uuid). Online queues send an ONLINE call with param2, which carries
     * this doctor's profile as outDoc and the patient as appRecord. currentItem is set first
     * because videoCallback reads it when replies arrive.
     */
    private void startCall(ItemData item) {
        currentItem = item;
        CallBean.CallData call = new CallBean.CallData();
        if (currentItem.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
            call.type = BussnissType.APPOINTMENT.value();
            call.param1 = new CallBean.Param1();
            call.param1.id = item.queue.appointRecordId;
            call.param1.queueId = item.queue.getId();
            // Here the uuid is built from the requesting doctor (reDoc) and the queue's patient
            // mobile. sendLineupSignal builds it from the session doctor and the patient.
            call.param1.uuid = item.queue.getReDoc().getDoctorId()
                    + item.queue.getReDoc().getMobile()
                    + item.queue.getPatientMobile();
        } else if (currentItem.queue.getClinicType() == TelClinicFlag.Online.value()) {
            call.type = BussnissType.ONLINE.value();
            call.param2 = new CallBean.Param2();
            call.param2.telClinicId = item.queue.getTelClinicId();
            call.param2.uuid = item.queue.getReDoc().getDoctorId()
                    + item.queue.getReDoc().getMobile()
                    + item.queue.getPatientMobile();
            call.param2.outDoc = new CallBean.OutDoc();
            call.param2.outDoc.doctorId = AppSession.doctor.getDoctorId();
            call.param2.outDoc.topDoctorId = AppSession.doctor.getDoctorId();
            call.param2.outDoc.doctorName = AppSession.doctor.getName();
            call.param2.outDoc.tokenId = AppSession.getInstance().getLoginUser().getBody().getId();
            call.param2.outDoc.userId = AppSession.doctor.getMobile();
            call.param2.outDoc.photo = AppSession.doctor.getPhoto();
            call.param2.queueId = item.queue.getId();
            // 医生职称名称
            call.param2.outDoc.proTitle = AppSession.getInstance().getLoginUser()
                    .getBody().getProperties().getDoctor().getProTitleText();
            // 性别
            call.param2.outDoc.gender = AppSession
                    .getInstance().getLoginUser()
                    .getBody().getProperties().getDoctor()
                    .getGender();
            // 医院名称
            call.param2.outDoc.organText = AppSession
                    .getInstance()
                    .getLoginUser().getBody()
                    .getProperties().getDoctor().getOrganText();
            // 科室名称
            call.param2.outDoc.professionText = AppSession
                    .getInstance()
                    .getLoginUser().getBody()
                    .getProperties().getDoctor().organProfessionText;
            // appRecord takes the patient data from the queue's patient. doctorId is the target
            // doctor and appointUser is the requesting doctor.
            call.param2.appRecord = new CallBean.AppRecord();
            call.param2.appRecord.mpiid = item.queue.getPatient().getMpiId();
            call.param2.appRecord.patientName = item.queue.getPatient()
                    .getPatientName();
            call.param2.appRecord.certId = item.queue.getPatient().getIdcard();
            call.param2.appRecord.linkTel = item.queue.getPatient().getMobile();
            call.param2.appRecord.doctorId = item.queue.getTargetDoctor();
            call.param2.appRecord.appointUser = item.queue.getRequestDoctor();
        }
        // The callee is the requesting doctor, reached by mobile, with urt turned into a string
        // (57 + "" gives "57"). Appoint calls use TYPE_TODAYTODO and all others TYPE_CLOUD, the
        // two types that updateResumeVisibility accepts for showing the return bar.
        VideoCallManager.getInstance().callClient.startCallTo(new EndPoint(item.queue.getReDoc().getMobile(), item.queue.getReDoc().getUrt() + ""), call, item.queue.getClinicType() == TelClinicFlag.Appoint.value() ? ConnectionInfo.BussType.TYPE_TODAYTODO : ConnectionInfo.BussType.TYPE_CLOUD);
        callPending = true;

    }

    /**
     * Receives the client's flag-coded messages. The bits are tested in a fixed order, 8, 0x20, 4,
     * 0x80, 0x800, and only the first one set is handled. The method always returns true.
     */
    private CallListener2 videoCallback = new CallListener2() {
        @Override
        public boolean onError(int msg, String msgBody) {
            // End-of-call handling runs on the UI thread and does nothing without a pending call
            // or a current item. For an Appoint queue whose target is this doctor and whose clinic
            // is not END, it turns video off if the speaker is on, and otherwise asks whether to
            // finish the visit. Online queues are completed at once and the list reloads.
            // callPending is then cleared.
            if ((msg & 8) != 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!callPending) {
                            return;
                        }
                        if (currentItem == null) {
                            return;
                        }
                        if (currentItem.queue.getClinicType() == TelClinicFlag.Appoint.value() && currentItem.queue.getTargetDoctor().intValue() == Integer.parseInt(AppSession.doctorId)) {
                            if (ClinicStatus.END.value() != currentItem.queue.getClinicStatus()) {
                                if (VideoCallManager.getInstance().callClient.isSpeakerOn()){
                                    VideoCallManager.getInstance().callClient.setVideoEnabled(false);
                                }else {
                                    showCompleteClinicDialog();
                                }
                            }

                        }
                        if (currentItem.queue.getClinicType() == TelClinicFlag.Online.value()){
                            completeClinic();
                            loadData(0, false);
                        }
                        callPending = false;
                    }
                });
            } else if ((msg & 0x20) != 0) {
                // A list-change notice triggers a silent reload.
                loadData(0, false);
            } else if ((msg & 4) != 0) {
                // Invite reply. Status 1 stores the returned telClinicId on the queue, where
                // completeClinic later reads it, and opens the video apply screen with both
                // doctors, the patient, the queue and the session id. Any other status resets the
                // client and shows the server's message.
                final InviteRespBean bean = JsonParse.getInstance().getObjectFromJson(msgBody,
                        InviteRespBean.class);
                if (bean.payload.status == 1) {
                    currentItem.queue.setTelClinicId(bean.payload.telClinicId);
                    ARouter.getInstance()
                            .build("/videochat/apply")
                            .withInt("oppDoctorDoctorTokenId", currentItem.queue.getReDoc().getUrt().intValue())
                            .withString("oppDoctorMobile", currentItem.queue.getReDoc().getMobile())
                            .withString("oppDoctorName", currentItem.queue.getReDoc().getName())
                            .withString("source", "CloudClinicMainActivity")
                            .withInt("queueId", currentItem.queue.getId().intValue())
                            .withString("oppDocMobile", currentItem.queue.getReDoc().getMobile())
                            .withString("doctorId", AppSession.doctor.doctorId + "")
                            .withString("doctorMobile", AppSession.doctor.getMobile())
                            .withString("patientMobile", currentItem.queue.getPatient().getMobile())
                            .withString("patientName", currentItem.queue.getPatient().getPatientName())
                            .withString("telClinicId", currentItem.queue.getTelClinicId())
                            .withString("ssId", bean.payload.ssid).navigation();
                } else {
                    //失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoClient.reset();
                            ToastHelper.show(bean.payload.message, Config.longTimeout);
                        }
                    });
                    // Clearing callPending here means a later end-of-call message for this failed
                    // invite is ignored.
                    videoClient.reset();
                    callPending = false;
                }
            } else if ((msg & 0x80) != 0) {
                // Online-state push. The payload is parsed with Integer.parseInt, which throws on
                // non-numeric text. 2 checks both toggles; any other number unchecks them.
                // setChecked fires onCheckedChanged, so updateOnlineStatus also updates the title
                // and backgrounds. Example: payload "2" shows the open-status title.
                String payload = JsonParse.getInstance().getValue(msgBody, "payload");
                int status = Integer.parseInt(payload);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 2) {
                            onlineToggle.setChecked(true);
                            emptyOnlineToggle.setChecked(true);
                        } else {
                            onlineToggle.setChecked(false);
                            emptyOnlineToggle.setChecked(false);
                        }
                    }
                });
            } else if ((msg & 0x800) != 0) {
                // Hides the return-to-video bar on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resumeVideoView.setVisibility(View.GONE);
                    }
                });
            }
            return true;
        }


    };

    /**
     * Asks whether to finish the visit. Cancel leaves the clinic open; the confirm button calls
     * completeClinic. The button colours come from font tags read by Html.fromHtml.
     */
    private void showCompleteClinicDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(
                this);
        builder.setMessage(getResources().getString(
                R.string.ngr_remoteclinic_alert_msg_complete_clinic));
        builder.setNegativeButton(Html.fromHtml("<font color='#7C7C7C'>取消</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(Html.fromHtml("<font color='#26ABFE'>完成就诊</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        completeClinic();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sends the completion signal to the requesting doctor's endpoint with the telClinicId stored
     * from the invite reply. It needs currentItem, which only startCall sets.
     */
    private void completeClinic() {
        EndPoint ep = new EndPoint(
                currentItem.queue.getReDoc().getMobile(),
                currentItem.queue.getReDoc().getUrt() + "");
        CompleteClinicBean.Param p = new CompleteClinicBean.Param();
        p.telClinicId = currentItem.queue.getTelClinicId();
        VideoCallManager.getInstance().callClient.completeClinic(ep, p);
    }

    /**
     * Before a shared request can be accepted, the doctor must have a visiting address with an
     * appointment department code, and the server must confirm the request can still be received.
     * The loading dialog opened here is closed on every path below.
     */
    private void checkAddressAndAccept(final ItemData item) {
        FindEmploymentListByOther addressListByOther = new FindEmploymentListByOther();
        addressListByOther.doctorId = AppSession.doctor.doctorId;
        addressListByOther.oganId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(addressListByOther, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                boolean hasAddress = false;
                AddressListEntity selectedEntity = null;
                // The response is cast to a list of employment address lists. The first entry with
                // a non-empty department code wins; the inner break leaves only the inner loop,
                // and the hasAddress check then stops the outer one. Example: [[a without code, b
                // with code], [c with code]] picks b.
                for (EmploymentAddressList employmentAddressList : (ArrayList<EmploymentAddressList>) response) {
                    List<AddressListEntity> addressListEntities = employmentAddressList.getAddressList();
                    for (AddressListEntity entity : addressListEntities) {
                        if (entity != null && !StringUtils.isEmpty(entity.getAppointDepartCode())) {
                            hasAddress = true;
                            selectedEntity = entity;
                            break;
                        }
                    }
                    if (hasAddress) {
                        break;
                    }
                }
                // No address found: a toast asks the doctor to set one, and the accept stops.
                if (!hasAddress) {
                    ToastHelper.showShort("就诊地点为空，请前往设置中心设置");
                    LoadingDialog.dismiss();
                    return;
                }

                // A final copy, so the anonymous observer below can capture it.
                final AddressListEntity finallySelectedEntity = selectedEntity;
                ApiClient.getInstance().create(AppointSourceApi.class)
                        .canReceive(item.record.record.getTelClinicId(), AppSession.doctor.doctorId)
                        .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new RxObserver() {
                            @Override
                            public void onError(@NonNull Throwable throwable) {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(@NonNull Object o) {
                                response((Boolean) o);
                            }

                            // The loading dialog closes first. Then true accepts with the chosen
                            // address, and false shows a conflict notice with one confirm button.
                            public void response(@NonNull Boolean available) {
                                LoadingDialog.dismiss();
                                if (available) {
                                    acceptVirtual(item, finallySelectedEntity);
                                } else {
                                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
                                    dialogBuilder.setMessage(getString(R.string.ngr_remoteclinic_receive_conflict_hint));
                                    dialogBuilder.setNeutralButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogBuilder.create().show();
                                }
                            }
                        });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errorMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Accepts the shared request using the chosen address's price, source level and department
     * code and name, plus this doctor and organ. Success reloads the list, and completion also
     * posts InformRefreshEvent, which leads to another silent reload through onEventMainThread.
     */
    private void acceptVirtual(final ItemData item, final AddressListEntity selectedEntity) {
        VirtualAccept virtualAccept = new VirtualAccept();
        virtualAccept.doctorId = Integer.parseInt(AppSession.doctorId);
        virtualAccept.telClinicId = item.record.record.getTelClinicId();
        virtualAccept.organId = AppSession.doctor.getOrgan();
        virtualAccept.clinicPrice = selectedEntity.getPrice();
        virtualAccept.sourceLevel = selectedEntity.getSourceLevel();
        virtualAccept.appointDepartId = selectedEntity.getAppointDepartCode();
        virtualAccept.appointDepartName = selectedEntity.getAppointDepartName();

        ApiClient.getInstance().create(AppointSourceApi.class)
                .virtualAccept(virtualAccept)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        response((String) o);
                    }

                    public void response(String data) {
                        LoadingDialog.dismiss();
                        loadData(0, false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String errorMsg = throwable.getMessage();
                        if (!StringUtils.isEmpty(errorMsg)) {
                            // An error message containing "you can" is replaced by a fixed toast
                            // saying the doctor cannot accept a request aimed at themselves. Any
                            // other non-empty message is shown as it is; an empty one shows
                            // nothing.
                            if (errorMsg.contains("you can")) {
                                ToastHelper.showShort("不能接收目标医生为本人的云门诊申请");
                            } else {
                                ToastHelper.showShort(errorMsg);

                            }
                        }
                        LoadingDialog.dismiss();

                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().post(new InformRefreshEvent());
                    }
                });
    }

    private CloudClinicMenu.OnMenuItemListener popupListener = new CloudClinicMenu.OnMenuItemListener() {
        @Override
        public void onItemSelected(int position) {
            // Menu position 0 opens the remote-clinic doctor list with 4; position 1 opens the
            // online-clinic doctor list with 3.
            switch (position) {
                case 0://开通远程门诊
                    DoctorListForRemoteClinicActivity.start(CloudClinicMainActivity.this, 4);
                    break;
                case 1://开通视频门诊
                    DoctorListForOnlineClinicActivity.start(CloudClinicMainActivity.this, 3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds the header toggle. Check changes come both from taps and from setChecked in onClick
     * and videoCallback, and every one of them refreshes the title and background through
     * updateOnlineStatus.
     */
    private void bindOnlineToggle(View view) {
        onlineToggle = (ToggleButton) view.findViewById(R.id.tb_online);
        onlineLayout = (RelativeLayout) view.findViewById(R.id.rl_online);
        onlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onlineStatus) {
                updateOnlineStatus(onlineStatus);
            }
        });
        onlineToggle.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Same binding for the empty-view toggle. emptyView must already be inflated, which onCreate
     * does just before.
     */
    private void bindEmptyToggle() {
        emptyOnlineToggle = (ToggleButton) emptyView.findViewById(R.id.tb_online_empty);
        onlineEmptyLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_online_empty);
        emptyOnlineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onlineStatus) {
                updateOnlineStatus(onlineStatus);
            }
        });
        emptyOnlineToggle.setOnClickListener(mNoDoubleClickListener);
    }


    /**
     * Changes only text and backgrounds, never the checked state, so calling it from
     * onCheckedChanged starts no further change events. Both toggles get the same background
     * whichever one fired.
     */
    private void updateOnlineStatus(boolean onlineStatus) {
        if (onlineStatus) {
            titleText.setText(getString(R.string.ngr_remoteclinic_working_status_open));
        } else {
            titleText.setText(getString(R.string.ngr_remoteclinic_title));
        }
        if (onlineStatus) {
            onlineToggle.setBackgroundResource(R.drawable.toggle_button_open);
            emptyOnlineToggle.setBackgroundResource(R.drawable.toggle_button_open);
        } else {
            onlineToggle.setBackgroundResource(R.drawable.toggle_button_close);
            emptyOnlineToggle.setBackgroundResource(R.drawable.toggle_button_close);
        }
    }

    /**
     * Confirms to the user which working state was just chosen.
     */
    private void showOnlineStatusHint(boolean onlineStatus) {
        if (onlineStatus) {
            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_working_status_open_hint));
        } else {
            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_working_status_close_hint));
        }
    }

    /**
     * Every call from a target row passes through this notice about the meeting time limit. Its
     * only button closes the dialog and then starts the call.
     */
    private void showTimeLimitDialog(final ItemData item) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_remoteclinic_meeting_time_max_limit_hint));
        builder.setNeutralButton(getString(R.string.ngr_remoteclinic_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCall(item);
            }
        });
        builder.create().show();
    }

    /**
     * On each connectivity change the doctor rejoins the room and the return-to-video bar is
     * rechecked, since that bar needs a connected network.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            reportMobile();
            updateResumeVisibility();

        }
    };

    /**
     * On the local connect-change broadcast the doctor rejoins the room.
     */
    private BroadcastReceiver connectChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportMobile();
        }

    };
}
