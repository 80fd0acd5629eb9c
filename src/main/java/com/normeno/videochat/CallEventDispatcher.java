/*
 * Receives each callback from the call SDK's CallManager and fans it out to registered
 * CallListener2 listeners as an integer event code plus an optional message, always through
 * onError. Most callbacks first act on the shared CallManager held by VideoCallManager: they
 * record the business type or busId in its connection info, reset it, open or finish activities,
 * show toasts or send broadcasts. Then they forward one code. A listener receives a code only when
 * its mask shares at least one bit with that code. The listener list is guarded by its own
 * monitor, so registration from other threads waits while a dispatch runs.
 */
package com.normeno.videochat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.R;
import com.normeno.call.CallListener2;
import com.normeno.call.CallManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.MissedCallsBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * SDK事件分发的中心枢纽。
 * </p>
 * CallEventDispatcher作为一个监听者，对sdk各事件类型进行响应，并按事件掩码将事件分发给其他监听者。
 *
 * @see CallListener2
 * @see ListenerEntry
 * @see CallManager
 */
public class CallEventDispatcher extends CallListener2 {

    /**
     * 统一存储所有CallListener2 事件监听者
     */
    private final ArrayList<ListenerEntry> listeners = new ArrayList<>();

    /**
     * Pairs a listener with the bit mask of event codes it wants. Entries are kept in registration
     * order, and the same listener may appear more than once.
     */
    private static class ListenerEntry {
        CallListener2 listener;
        int eventMask;
    }

    /**
     * 添加事件监听者
     *
     * @param listener 事件监听者
     * @param mask     监听者关注事件掩码
     */
    public void addListener(CallListener2 listener, int mask) {
        // Appends a new entry without looking for an existing one. A listener registered twice
        // therefore receives each matching event twice until both entries are removed.
        ListenerEntry entry = new ListenerEntry();
        entry.listener = listener;
        entry.eventMask = mask;
        synchronized (listeners) {
            listeners.add(entry);
        }
    }

    /**
     * 移除事件监听
     *
     * @param listener 事件监听者实例
     */
    public void removeListener(CallListener2 listener) {
        // Removes only the first entry holding this exact instance, compared by identity and not
        // by equals. The loop stops right after the removal, so the shifted indices and the old
        // count are never used again. An unknown listener leaves the list unchanged.
        synchronized (listeners) {
            int count = listeners.size();
            for (int i = 0; i < count; ++i) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 将事件分发给关注该事件掩码的监听者
     *
     * @param code 事件掩码
     * @param msg  事件附带的消息
     * @return 始终为true
     */
    @Override
    public boolean onError(int code, String msg) {
        // Listeners are called while the lock is held, so they run in registration order, and an
        // add or remove from another thread waits until every matching listener has run. Example:
        // a listener with mask 8|64 = 72 receives code 8 and code 64 but not code 16.
        synchronized (listeners) {
            for (ListenerEntry entry : listeners) {
                if ((entry.eventMask & code) != 0) {
                    entry.listener.onError(code, msg);
                }
            }
        }
        // The result does not depend on whether any listener matched.
        return true;
    }

    /**
     * 链路启动成功
     */
    @Override
    public void onReady() {
        // Forwards code 256 with no message.
        onError(256, null);
    }

    /**
     * 收到呼入指令
     */
    @Override
    public void onIncomingCall(InComingCallActivityParam payload, ConnectionInfo.BussType bussType) {
        CallManager callClient = VideoCallManager.getInstance().callClient;
        LogUtils.d("onInviteIncoming");
        callClient.getConnectionInfo().bussType = bussType;
        // The business type is stored before the connected check, so it is updated even when the
        // invitation is ignored below. busId is taken from the talk payload only for TYPE_TALK.
        if (bussType == ConnectionInfo.BussType.TYPE_TALK)
            callClient.getConnectionInfo().busId = payload.talkCallBean.payload.session.id;

        // While a call is already connected, an incoming invitation shows no UI.
        if (callClient.isConnected()) {
            return;
        }

        // Skipping when an IncomingCallActivity is already in the stack keeps a second invitation
        // from opening another ringing screen. The payload is stored in the connection info, where
        // onMessage later reads it for cloud clinic calls.
        if (!(ActivityStack.hasActivity(IncomingCallActivity.class))) {
            //有人呼叫我
            callClient.getConnectionInfo().inComingCallParam = payload;
            callClient.setAudioEnabled(true);
            IncomingCallActivity.start(payload);
        }
    }

    @Override
    public void onOtherPeer(final OtherPeerBean bean) {
        LogUtils.d("onOtherPeer");

        final CallManager callClient = VideoCallManager.getInstance().callClient;

        //设置协商的busid
        callClient.getConnectionInfo().busId = bean.payload.ssid;

        // The video activity is started in a new task from the top activity. Room number and
        // password are applied only in the activity's onReady callback, while code 1024 below is
        // dispatched right away without waiting for it.
        NemoVideoActivity.start(ActivityStack.getTopActivity(), Intent.FLAG_ACTIVITY_NEW_TASK, new NemoVideoActivity.ActivityCallback() {
            @Override
            public void onReady() {
                callClient.setAppInfo(AppSession.doctor.getName(), bean.payload.roomNumber, bean.payload.roompwd);
            }
        });

        onError(1024, null);
    }

    @Override
    public void onMissedCalls(MissedCallsBean payload) {
        showToast(AppBootstrap.getResources2().getString(R.string.ngr_video_videochat_invite_hangup_cause_other_exist));
    }

    @Override
    public void onCancelInform(CancelInformBean payload) {
        // The toast is posted to the main Looper, which runs the toast's messages.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShortResource(R.string.ngr_video_video_remote_cancelcall);
            }
        });
        // After the main-thread toast is queued, the client is reset and code 1 is dispatched.
        // Only a cancel whose action is exactly "pushCancel" also navigates to the remote clinic
        // main route.
        VideoCallManager.getInstance().callClient.reset();
        onError(1, null);
        if (("pushCancel").equals(payload.payload.action)) {
            ARouter.getInstance().build("/remoteclinic/main").navigation();

        }
    }

    @Override
    public void onUserJoined(String userId) {
        LogUtils.d("onRtcReject");
        // The client is reset before code 2 is dispatched.
        VideoCallManager.getInstance().callClient.reset();
        onError(2, null);
    }

    @Override
    public void onBussType(final ConnectionInfo.BussType bussType) {

        LogUtils.d("onInviteAcceptByOtherTeminal");

        CallManager callClient = VideoCallManager.getInstance().callClient;

        // Stores the type, finishes any ringing screen and resets a connected client. Nothing is
        // dispatched to listeners here.
        callClient.getConnectionInfo().bussType = bussType;

        ActivityStack.finishInstances(IncomingCallActivity.class);
        if (callClient.isConnected()) {
            callClient.reset();
            return;
        }
    }

    /**
     * Forwards code 2048 with no message; the payload is not read.
     */
    @Override
    public void onPeerQuit(final PeerQuitBean payload) {
        //对方已结束视频会诊
        onError(2048, null);
    }

    @Override
    public void onCallEnded() {
        // Forwards code 64 with no message.
        onError(64, null);
    }

    @Override
    public void onConnected() {
        CallManager callClient = VideoCallManager.getInstance().callClient;
        LogUtils.d("onInviteConnected");
        //广播判断呼叫环境接通监听
        Intent intent = new Intent("android.intent.action.VIDEOCHAT_CONNECTION_ESTABLISHED");
        AppBootstrap.getInstance().getContext().sendBroadcast(intent);
    }

    @Override
    public void onMessage(String msg) {

        CallManager callProvider = VideoCallManager.getInstance().callClient;

        // Clears the stored video task id before the end of the call is handled.
        NemoVideoActivity.taskId = -1;

        // The branches read the business type, busId and incoming payload from the connection
        // info, so they must run before reset() at the end. TYPE_CLOUD calls completeClinicCall
        // only when the current doctor is the payload's top doctor. A business type matching no
        // branch shows no toast but still goes through the common steps below.
        if (callProvider.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TODAYTODO) {
            callProvider.bindUser(callProvider.getConnectionInfo().busId);
            showResToast(R.string.ngr_video_videochat_toadytodo_invite_end);
        } else if (callProvider.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_CLOUD) {
            callProvider.bindUser(callProvider.getConnectionInfo().busId);
            if (callProvider.getConnectionInfo().inComingCallParam != null
                    && callProvider.getConnectionInfo().inComingCallParam.p2pCallBean.payload.outDoc.topDoctorId != null
                    && callProvider.getConnectionInfo().inComingCallParam.p2pCallBean.payload.outDoc.topDoctorId.equals(AppSession.doctorId)) {
                completeClinicCall(callProvider);
            }
            showResToast(R.string.ngr_video_cloudclinic_videochat_invite_end);
        } else if (callProvider.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            callProvider.getCallCount();
            showResToast(R.string.ngr_video_videochat_invite_end);
        } else if (callProvider.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
            callProvider.sendCommonData(new CommonDataBean());
            showResToast(R.string.ngr_video_video_talk_end);
        }

        // Code 8 goes to listeners first, then an InformRefreshEvent is posted on EventBus, then
        // the client is reset and the destroyed-connection broadcast is sent.
        onError(8, null);
        EventBus.getDefault().post(new InformRefreshEvent());
        callProvider.reset();
        LogUtils.d("onInviteClosed");
        Intent intent = new Intent("android.intent.action.VIDEOCHAT_CONNECTION_DESTROYED");
        AppBootstrap.getInstance().getContext().sendBroadcast(intent);
    }

    @Override
    public void onDisconnected() {
        LogUtils.d("onQueueChange");
        CallManager callClient = VideoCallManager.getInstance().callClient;

        // Forwards code 32 with no message.
        onError(32, null);

    }

    @Override
    public void onUserRejected(String userId) {
        // The user id is passed on as the message.
        onError(128, userId);
    }

    @Override
    public void onUserLeft(String userId) {
        onError(4, userId);
    }

    @Override
    public void onCallStarted() {
        // Audio is disabled before code 16 is dispatched.
        VideoCallManager.getInstance().callClient.setAudioEnabled(false);
        onError(16, null);
    }

    /**
     * Both toast helpers post to the main looper, so callbacks arriving on any thread can use
     * them. The same 2000 value is passed to ToastHelper in both.
     */
    private void showResToast(final int resid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showResource(resid, 2000);
            }
        });
    }

    private void showToast(final String txt) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(txt, 2000);
            }
        });
    }

    /**
     * 专家方完成云门诊
     */
    private void completeClinicCall(CallManager callProvider) {
        // Builds the endpoint from the out-doctor's userId and tokenId, with tokenId turned into a
        // string by concatenation, and sends the clinic id from the same payload. The caller must
        // already have checked that inComingCallParam is non-null.
        EndPoint endPoint = new EndPoint(callProvider.getConnectionInfo().inComingCallParam.p2pCallBean.payload.outDoc.userId, callProvider.getConnectionInfo().inComingCallParam.p2pCallBean.payload.outDoc.tokenId + "");
        CompleteClinicBean.Param param = new CompleteClinicBean.Param();
        param.telClinicId = callProvider.getConnectionInfo().inComingCallParam.p2pCallBean.payload.telClinicId;
        VideoCallManager.getInstance().callClient.completeClinic(endPoint, param);
    }

    /**
     * 会议加入会议的响应
     */
    @Override
    public void onConferenceJoinBack(ConferenceJoinBackBean backBean) {
        // Only a status of 0 with a non-empty message is forwarded. Code 1536 is bits 512 and 1024
        // together, so a listener whose mask has either bit receives it.
        if (backBean.payload.status == 0) {
            String message = backBean.payload.message;
            if (!StringUtils.isEmpty(message)) {
                onError(1536, message);
            }
        }
    }

    /**
     * 视频会议过期
     */
    @Override
    public void onMeetingExpired(MeetingExpiredBean meetingExpiredBean) {
        // Video is enabled before code 8192 carries the expiry message to listeners.
        VideoCallManager.getInstance().callClient.setVideoEnabled(true);
        onError(8192, meetingExpiredBean.payload.message);
    }
}
