/*
 * Keeps one signalling WebSocket for the whole app in a lazily built singleton and routes each
 * incoming message to a CallListener2 by its "topic" field. connect() starts a SocketConnectThread
 * only when there is no socket and no connection in progress. It remembers the credentials so that
 * sendMessage and reconnect can reuse them. The thread writes the socket field back into this
 * object, and the client's callbacks later clear or replace it. sendMessage returns 0 on success
 * and 1 on any refusal or failure. disconnect and closeSocket close the socket and clear it.
 */
package com.normeno.nemo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.call.CallListener2;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.InComingCallBean;
import com.normeno.nemo.module.InComingConferenceCallBean;
import com.normeno.nemo.module.InComingTalkCallBean;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.MissedCallsBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;
import com.normeno.nemo.module.RTMErrorBean;
import com.normeno.videochat.CheckAliveSchedualService;

import org.java_websocket.client.WebSocketClient;

public class SocketConnectionManager {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance() call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static SocketConnectionManager INSTANCE = new SocketConnectionManager();
    }

    public static SocketConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SocketConnectionManager() {
    }

    /**
     * Written here, by SocketConnectThread and by its client callbacks. Null means there is no
     * usable connection, and connect() relies on that to decide whether to start a thread.
     */
    public WebSocketClient socket;
    /**
     * The socket that closed most recently; the next successful onOpen closes it and sets this
     * field to null.
     */
    public WebSocketClient backupSocket;

    public static String lastMessage;

    /**
     * Static and reset to false by each connection thread before it connects. While it is true,
     * sendMessage refuses to send and reconnect skips connect().
     */
    public static boolean closedByUser;

    public int connectState;
    private CallListener2 listener;
    private NemoSDKForSelrozo sdk;
    /**
     * Credentials from the last connect() call; sendMessage and reconnect reuse them to open a new
     * socket without the caller.
     */
    private String userId;
    private String tokenId;
    private String roleId;

    /**
     * Runs at most one branch, chosen by the topic. Messages without a topic are dropped silently.
     * RTM_ERROR, rtcStatus and ping are matched with contains, so any topic holding that text
     * matches, and the earliest such branch in the chain wins. For example, a topic containing
     * both "rtcStatus" and "ping" is handled as rtcStatus and gets no pong.
     */
    public void handleMessage(final String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        String topic = JsonParse.getInstance().getValue(message, "topic");
        if (StringUtils.isEmpty(topic)) {
            return;
        }
        // Registration success needs no action; the message only reaches the log at the end.
        if (topic.equals("REG_SUCCESS")) {
            //注册成功
        }else if (topic.contains("RTM_ERROR")) {
            RTMErrorBean error = JsonParse.getInstance().getObjectFromJson(message, RTMErrorBean.class);
            // Shows the payload's message text as a toast, posted to the main thread.
            showToast(error.payload.message);
        }else if (topic.equals("CONFERENCE_ACCEPT") || topic.equals("CONFERENCE_REJECT")) {
            if (listener != null) {
                // Accept and reject both report TYPE_UNKNOWN to the listener.
                listener.onBussType(ConnectionInfo.BussType.TYPE_UNKNOWN);
            }
        }else if (topic.equals("CONFERENCE_INVITE")) {
            //声云组会邀请
            InComingCallActivityParam bean = new InComingCallActivityParam();
            InComingConferenceCallBean conferenceCallBean = JsonParse.getInstance().getObjectFromJson(message, InComingConferenceCallBean.class);
            bean.conferenceCallBean = conferenceCallBean;
            if (listener != null) {
                listener.onIncomingCall(bean, ConnectionInfo.BussType.TYPE_MEETCLINIC);
            }
        }else if (topic.equals("reject")) {
            if (listener != null) {
                listener.onUserRejected(message);
            }
            //用户拒绝
        }else if (topic.equals("invite")) {
            //有点对点音视频邀请
            InComingCallBean bean = JsonParse.getInstance().getObjectFromJson(message, InComingCallBean.class);
            if (listener != null) {
                InComingCallActivityParam param = new InComingCallActivityParam();
                param.p2pCallBean = bean;
                // Only APPOINTMENT and ONLINE invite types are forwarded; an invite of any other
                // type reaches no listener method.
                if (bean.payload.type == BussnissType.APPOINTMENT.value()) {
                    //点对点预约
                    listener.onIncomingCall(param, ConnectionInfo.BussType.TYPE_TODAYTODO);
                }else if (bean.payload.type == BussnissType.ONLINE.value()){
                    //点对点会诊
                    listener.onIncomingCall(param, ConnectionInfo.BussType.TYPE_CLOUD);
                }
            }
        }else if (topic.equals("invite_doBack")) {
            if (listener != null) {
                listener.onUserLeft(message);
            }
        }else if (topic.equals("RTC_ACCEPT")) {
            if (listener != null) {
                listener.onCallStarted();
            }
        }else if (topic.equals("QUEUE")) {
            JsonNode payload = JsonParse.getInstance().getNodeValue(message, "payload");
            // A QUEUE message with no payload or no action returns here, before the final log
            // line.
            if(payload == null){
                return;
            }else{
                String action = payload.path("action").asText();
                if(StringUtils.isEmpty(action)){
                    return;
                }
                // queueChange and joined both end up in onDisconnected.
                if(action.equals("queueChange")){
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
                else if (action.equals("joined")) {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }
        }else if (topic.equals("missedCalls")) {
            MissedCallsBean bean = JsonParse.getInstance().getObjectFromJson(message, MissedCallsBean.class);
            if (listener != null) {
                listener.onMissedCalls(bean);
            }
        }else if (topic.equals("cancel")) {
            CancelInformBean bean = JsonParse.getInstance().getObjectFromJson(message, CancelInformBean.class);
            if (listener != null) {
                listener.onCancelInform(bean);
            }
        }else if (topic.equals("RTC")) {
            JsonNode payload = JsonParse.getInstance().getNodeValue(message, "payload");
            // Like QUEUE, an RTC message with no payload or action returns without reaching the
            // final log.
            if(payload == null){
                return;
            }else{
                String action = payload.path("action").asText();
                if(StringUtils.isEmpty(action)){
                    return;
                }
                if(action.equals("otherPeer")){
                    OtherPeerBean bean = JsonParse.getInstance().getObjectFromJson(message, OtherPeerBean.class);
                    if (listener != null) {
                        listener.onOtherPeer(bean);
                    }
                }
                else if (action.equals("peerQuit")) {
                    PeerQuitBean bean = JsonParse.getInstance().getObjectFromJson(message, PeerQuitBean.class);
                    if (listener != null) {
                        listener.onPeerQuit(bean);
                    }
                }
            }
        } else if (topic.contains("rtcStatus")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clears the ping-sent flag kept by CheckAliveSchedualService each time an
                // rtcStatus message arrives.
                CheckAliveSchedualService.pingSent = false;
            }
            if (listener != null) {
                listener.onRtcStatus(message);
            }
        } //ping
        else if (topic.contains("ping")) {
            // The pong goes through sendMessage, so it is skipped while the socket is user-closed,
            // the network is down or there is no socket.
            getInstance().sendMessage("{\"topic\":\"pong\"}");
        }
        else if (topic.equals("CONFERENCE_CALL")) {
            //语音通话
            InComingCallActivityParam bean = new InComingCallActivityParam();
            InComingTalkCallBean conferenceCallBean = JsonParse.getInstance().getObjectFromJson(message, InComingTalkCallBean.class);
            bean.talkCallBean = conferenceCallBean;
            if (listener != null) {
                listener.onIncomingCall(bean, ConnectionInfo.BussType.TYPE_TALK);
            }
        }else if (topic.equals("CONFERENCE_JOINBACK")) {
            ConferenceJoinBackBean bean = JsonParse.getInstance().getObjectFromJson(message, ConferenceJoinBackBean.class);
            if (listener != null) {
                listener.onConferenceJoinBack(bean);
            }
        }
        else if ("RTC_EXPIRED_2H".equals(topic)) {
            MeetingExpiredBean bean = JsonParse.getInstance().getObjectFromJson(message, MeetingExpiredBean.class);
            if (listener != null) {
                listener.onMeetingExpired(bean);
            }
        }
        // Logs every message that reaches this point, including topics no branch matched.
        LogUtils.i("::::::::::::::::" + message);
    }


    /**
     * Stores sdk and credentials even when no thread is started, so later reconnects use the
     * newest values. Example: if socket is null and connecting is false, a thread starts. A second
     * call made while that thread is still connecting only logs.
     */
    public void connect(NemoSDKForSelrozo sdk, String userId, String tokenId, String roleId) {

        this.userId = userId;
        this.tokenId = tokenId;
        this.roleId = roleId;
        this.sdk = sdk;
        boolean started = false;

        if (getInstance().socket == null && !(SocketConnectThread.connecting)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CheckAliveSchedualService.pingSent = false;
            }
            new SocketConnectThread(sdk, userId, tokenId, roleId).start();
            started = true;
        }
        if (!started) {
            LogUtils.i("No new socket is actually created!");
        }
    }


    /**
     * Closes without waiting and clears the reference at once. The client's onClose callback still
     * runs afterwards and calls reconnect, which connects again unless closedByUser is true.
     */
    public void disconnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CheckAliveSchedualService.pingSent = false;
        }
        if (getInstance().socket != null) {
            getInstance().socket.close();
            getInstance().socket = null;
        }
    }

    /**
     * Like disconnect, but waits for the close handshake. An interrupt is only printed, and the
     * reference is still cleared.
     */
    public void closeSocket() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CheckAliveSchedualService.pingSent = false;
        }
        if (getInstance().socket != null) {
            try {
                getInstance().socket.closeBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getInstance().socket = null;
        }
    }


    public void setClosedByUser(boolean closed) {
        closedByUser = closed;
    }

    public boolean isClosedByUser() {
        return closedByUser;
    }


    /**
     * Returns 0 when the payload was handed to the socket and 1 otherwise. Example: with the
     * network up but no socket, it starts connect() and returns 1 without queuing the payload, so
     * the caller must send again.
     */
    protected int sendMessage(String mPayload) {
        if (closedByUser) {
            LogUtils.d("Closed by user already");
            return 1;
        }

        if (!SystemUtils.isNetworkConnected()) {
            LogUtils.d("Network is net connected.");
            return 1;
        }

        if (socket == null) {
            LogUtils.i("Connection has shutdown, reconnect" + userId);
            connect(sdk, userId, tokenId, roleId);
            return 1;
        }

        int result = 0;
        try {
            LogUtils.i("Connection send cmd" + mPayload);
            // getInstance().socket is the same field as socket here, because this object is the
            // singleton.
            getInstance().socket.send(mPayload);
        } catch (Exception ex) {
            result = 1;
            LogUtils.w("Connection exception: " + ex.getMessage());
        }
        return result;
    }

    public void setListener(CallListener2 listener) {
        this.listener = listener;
    }


    /**
     * Requires sdk from an earlier connect(). It gives up when offline, or on Lollipop and later
     * while CheckAliveSchedualService.inCallMode is set. Otherwise it holds a partial wake lock
     * across a one-second sleep and connect(), so the device does not sleep in between. The sleep
     * blocks the calling thread.
     */
    public void reconnect() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SystemUtils.isNetworkConnected() || CheckAliveSchedualService.inCallMode) {
                LogUtils.i("recreateConnection network unavaiable or incall mode.");
                return;
            }

            LogUtils.i("recreateConnection");
            CheckAliveSchedualService.pingSent = false;
        }else {
            if (!SystemUtils.isNetworkConnected()) {
                LogUtils.i("recreateConnection network unavaiable or incall mode.");
                return;
            }
            LogUtils.i("recreateConnection");
        }

        PowerManager pm = (PowerManager) sdk.application.getSystemService(
                Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "rtcconnect");
        wakeLock.acquire();

        // closedByUser is checked before sleeping; if it is set, the wake lock is simply released.
        if (!closedByUser) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.i("recreateConnection after sleep do establish.");
            connect(sdk, userId, tokenId, roleId);
        }
        // Release is guarded by isHeld, so it runs only on a lock that is still held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    /**
     * Posts to the main looper because handleMessage runs on the socket's thread; the toast is
     * shown with a duration argument of 2000.
     */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(message, 2000);
            }
        });
    }

}
