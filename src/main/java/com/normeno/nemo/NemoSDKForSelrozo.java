/*
 * Runs video calls by sending signalling as JSON beans over the SocketConnectionManager websocket,
 * and by joining and leaving the media session through NemoSDK. login opens and registers the
 * signalling link, and each later signal goes through send, which serialises the bean and returns
 * the socket manager's result. The shared ConnectionInfo records the business type of the current
 * call and the business id taken from join or group-call data. sendToEndPoint attaches that id to
 * its messages. release closes the link, hangs up and clears this state, while reset only clears
 * the state.
 */
package com.normeno.nemo;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.lidroid.xutils.util.LogUtils;
import com.normeno.call.CallEngine;
import com.normeno.call.CallListener2;
import com.normeno.nemo.module.AcceptBean;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.CancelCallBean;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.GeneralBean;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.JoinBean;
import com.normeno.nemo.module.LineupBean;
import com.normeno.nemo.module.RejectBean;
import com.normeno.nemo.module.TalkCallBean;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.valvirex.sdk.otf.NemoSDK;

import java.util.ArrayList;

/**
 * 视频呼叫引擎：信令经 SocketConnectionManager 的 websocket 通道收发，音视频经 NemoSDK 入会。
 */
public class NemoSDKForSelrozo extends CallEngine {

    /**
     * Used only to reach the platform audio service for the speaker state.
     */
    public Application application;
    /**
     * The same listener is also handed to the socket manager, so incoming signals reach it.
     */
    public CallListener2 listener;

    /**
     * One instance lives as long as the engine and is only cleared, never replaced, so callers
     * holding the object from getConnectionInfo see later updates.
     */
    private final ConnectionInfo connectionInfo = new ConnectionInfo();
    private String appId;
    private String appKey;
    private String api;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    public NemoSDKForSelrozo(Application application) {
        this.application = application;
    }

    /** An answered call hands the doctor's name, the room's number and its password: joins that room. */
    @Override
    public void setAppInfo(String appId, String appKey, String api) {
        this.appId = appId;
        this.appKey = appKey;
        this.api = api;
        NemoSDK.getInstance().makeCall(appKey, api);
    }

    @Override
    public void setListener(CallListener2 callListener) {
        this.listener = callListener;
        SocketConnectionManager.getInstance().setListener(callListener);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        NemoSDK.getInstance().enableMic(!enabled, false);
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /** 是否在视频通话中 */
    @Override
    public boolean isConnected() {
        // Reports the media call through NemoSDK, not the signalling link; isSignalConnected
        // covers the link.
        return NemoSDK.getInstance().isInCall();
    }

    @Override
    public boolean isInCall() {
        return NemoSDK.getInstance().isInCall();
    }

    /** 建立信令连接并注册 */
    @Override
    public void login(String userId, String tokenId, String roleId) {
        // Clears the user-closed flag that release sets, before opening a new connection.
        SocketConnectionManager.getInstance().setClosedByUser(false);
        SocketConnectionManager.getInstance().connect(this, userId, tokenId, roleId);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public int bindUser(String userId) {
        return send(new com.normeno.nemo.module.SubscribeBean("BIND", userId));
    }

    @Override
    public int sendToEndPoint(EndPoint endPoint, String message) {
        // The text travels in data.type, together with the busId recorded by joinConference or
        // startGroupCall. A null endPoint leaves destTopic null.
        GeneralBean bean = new GeneralBean();
        bean.topic = "MESSAGE";
        bean.destTopic = endPoint == null ? null : endPoint.userId;
        CommonDataBean data = new CommonDataBean();
        data.busId = connectionInfo.busId;
        data.type = message;
        bean.data = data;
        return send(bean);
    }

    @Override
    public void release() {
        // First marks the link as closed by the user, then disconnects it, ends any media call,
        // and finally clears the call state.
        SocketConnectionManager.getInstance().setClosedByUser(true);
        SocketConnectionManager.getInstance().disconnect();
        NemoSDK.getInstance().hangup();
        connectionInfo.reset();
    }

    @Override
    public void reset() {
        // Leaves the socket and any media call untouched.
        connectionInfo.reset();
    }

    /** 0：空闲；1：通话中 */
    @Override
    public int getCallState(int doctorId) {
        // The result does not depend on doctorId: 1 whenever NemoSDK reports any call, otherwise
        // 0.
        return isInCall() ? 1 : 0;
    }

    @Override
    public int startCall(String userId, String token, String address, ConnectionInfo.BussType bussType) {
        // The business type is recorded before the media call starts. The method returns 0
        // whatever makeCall does.
        connectionInfo.bussType = bussType;
        NemoSDK.getInstance().makeCall(address, token);
        return 0;
    }

    @Override
    public int startCallTo(EndPoint endPoint, CallBean.CallData callData, ConnectionInfo.BussType bussType) {
        connectionInfo.bussType = bussType;
        CallBean bean = new CallBean();
        // The RTC signals differ only in action ("call", "reject", "cancel", "completeClinic",
        // "join") and in the type of data they carry.
        bean.topic = "RTC";
        bean.action = "call";
        bean.endPoint = endPoint;
        bean.data = callData;
        return send(bean);
    }

    @Override
    public int rejectCall(EndPoint otherPeer, RejectBean.RejectData rejectData) {
        RejectBean bean = new RejectBean();
        bean.topic = "RTC";
        bean.action = "reject";
        bean.endPoint = otherPeer;
        bean.data = rejectData;
        return send(bean);
    }

    @Override
    public int cancelCall(EndPoint otherPeer, CancelCallBean.CancelCallData callData) {
        CancelCallBean bean = new CancelCallBean();
        bean.topic = "RTC";
        bean.action = "cancel";
        bean.endPoint = otherPeer;
        bean.data = callData;
        return send(bean);
    }

    @Override
    public int completeClinic(EndPoint otherPeer, CompleteClinicBean.Param param) {
        CompleteClinicBean bean = new CompleteClinicBean();
        bean.topic = "RTC";
        bean.action = "completeClinic";
        bean.endPoint = otherPeer;
        bean.data = param;
        return send(bean);
    }

    @Override
    public int callEndPoint(EndPoint peer) {
        // Sends the same RTC call as startCallTo, but with no data and without changing the
        // recorded business type.
        CallBean bean = new CallBean();
        bean.topic = "RTC";
        bean.action = "call";
        bean.endPoint = peer;
        return send(bean);
    }

    @Override
    public int callPeer(String peerloginName, String server) {
        EndPoint endPoint = new EndPoint(peerloginName, server);
        return callEndPoint(endPoint);
    }

    @Override
    public int joinConference(JoinBean.JoinData data) {
        JoinBean bean = new JoinBean();
        bean.topic = "RTC";
        bean.action = "join";
        bean.data = data;
        if (data != null) {
            // The room's ssid becomes the business id that later sendToEndPoint messages carry.
            // Null data leaves the previous id in place.
            connectionInfo.busId = data.ssid;
        }
        return send(bean);
    }

    @Override
    public int joinRoom(String networkAddress) {
        // Joins the media room with a null second argument and always returns 0.
        NemoSDK.getInstance().makeCall(networkAddress, null);
        return 0;
    }

    @Override
    public int lineup(String address, LineupBean.LineupData lineupData, String deviceName) {
        LineupBean bean = new LineupBean();
        bean.topic = "QUEUE";
        // A queue request reuses fields: queueId holds the address and action holds the device
        // name.
        bean.queueId = address;
        bean.action = deviceName;
        bean.data = lineupData;
        return send(bean);
    }

    @Override
    public int startCallToEndPoint(String userId, String token, String address, EndPoint peer, ConnectionInfo.BussType bussType) {
        startCall(userId, token, address, bussType);
        // The 0 from startCall is discarded, so the result is that of the signal send.
        return callEndPoint(peer);
    }

    @Override
    public int startCallToEndPointWithData(String userId, String token, String address, EndPoint peer, CommonDataBean data, ConnectionInfo.BussType bussType) {
        startCall(userId, token, address, bussType);
        AcceptBean bean = new AcceptBean();
        // Addressed to the peer's userId on the CONFERENCE_CALL topic. Unlike startGroupCall, it
        // does not record data.busId.
        bean.topic = "CONFERENCE_CALL";
        bean.destTopic = peer == null ? null : peer.userId;
        bean.endPoint = peer;
        bean.data = data;
        return send(bean);
    }

    @Override
    public int startCallWithData(String userId, String token, String address, CommonDataBean data, ConnectionInfo.BussType bussType) {
        startCall(userId, token, address, bussType);
        return sendCommonData(data);
    }

    @Override
    public int startGroupCall(String userId, String token, String address, ArrayList<EndPoint> peers, CommonDataBean data, ConnectionInfo.BussType bussType) {
        startCall(userId, token, address, bussType);
        // The business id is recorded before sending, so later sendToEndPoint messages carry it.
        if (data != null) {
            connectionInfo.busId = data.busId;
        }
        TalkCallBean bean = new TalkCallBean();
        bean.topic = "CONFERENCE_CALL";
        bean.destTopic = "CONFERENCE_CALL";
        bean.endPoint = peers;
        bean.data = data;
        return send(bean);
    }

    @Override
    public int inviteGroup(String userId, String token, String address, ArrayList<EndPoint> peers, InviteBean.InviteData data, ConnectionInfo.BussType bussType) {
        startCall(userId, token, address, bussType);
        return inviteEndPoints(peers, data);
    }

    @Override
    public int inviteEndPoints(ArrayList<EndPoint> peers, InviteBean.InviteData data) {
        InviteBean bean = new InviteBean();
        bean.topic = "CONFERENCE_INVITE";
        bean.destTopic = "CONFERENCE_INVITE";
        bean.endPoint = peers;
        bean.data = data;
        return send(bean);
    }

    @Override
    public int sendCommonData(CommonDataBean data) {
        GeneralBean bean = new GeneralBean();
        // Unlike the calls to single peers, this sets CONFERENCE_CALL as both topic and
        // destination and names no peer.
        bean.topic = "CONFERENCE_CALL";
        bean.destTopic = "CONFERENCE_CALL";
        bean.data = data;
        return send(bean);
    }

    @Override
    public boolean isSpeakerOn() {
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // False when the audio service is unavailable.
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    @Override
    public int getCallCount() {
        return isInCall() ? 1 : 0;
    }

    public boolean isSignalConnected() {
        // Counts the link as up whenever the manager holds a socket object.
        return SocketConnectionManager.getInstance().socket != null;
    }

    private int send(Object bean) {
        // Every signal is logged in full before it is sent.
        String json = JsonParse.getInstance().getJsonFromObject(bean);
        LogUtils.d("signal send: " + json);
        return SocketConnectionManager.getInstance().sendMessage(json);
    }
}
