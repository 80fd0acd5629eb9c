/*
 * Facade for calling: the constructor builds a NemoSDKForSelrozo engine from the Application, and
 * most methods pass their arguments unchanged to that engine and return its result. A second group
 * of methods (call, send, startMeeting, joinMeeting, the six-argument startCall, joinCall) renames
 * engine operations in meeting terms. These pass the password as the engine's token and the
 * meeting number as its address. The flags offHook and calling are only stored here and set by the
 * caller, while isOnline reads the shared socket singleton.
 */
package com.normeno.call;

import android.app.Application;

import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.NemoSDKForSelrozo;
import com.normeno.nemo.SocketConnectionManager;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.CancelCallBean;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.JoinBean;
import com.normeno.nemo.module.LineupBean;
import com.normeno.nemo.module.RejectBean;

import java.util.ArrayList;

public class CallManager {


    /**
     * Protected, so a subclass can swap in another engine; every forwarding method relies on it
     * being non-null, which the constructor ensures.
     */
    protected CallEngine engine;
    /**
     * Chooses the branch in setListener; it starts at 1 and no method here changes it.
     */
    private int callMode = 1;
    private Application application;
    private CallListener2 listener;
    /**
     * Changed only through setOffHook; no engine event updates it here, so it reflects whatever
     * the caller last set.
     */
    private boolean offHook;
    /**
     * Like offHook, it is written only by setCalling and never derived from engine state.
     */
    private boolean calling;

    public CallManager(Application application) {
        this.application = application;
        // The concrete engine is fixed at construction, so every CallManager talks to this one
        // implementation.
        engine = new NemoSDKForSelrozo(this.application);
    }

    //设置监听器
    public void setListener(CallListener2 listener) {
        // The listener is kept here as well as given to the engine, but only the engine's copy
        // receives events.
        this.listener = listener;
        // Both branches pass the same listener; a callMode other than 0 or 1 would leave the
        // engine without one.
        if (callMode == 0) {
            engine.setListener(this.listener);
        } else if (callMode == 1) {
            engine.setListener(this.listener);
        }
    }

    public boolean isConnected() {
        // Asks the engine, unlike isOnline, which checks the signalling socket singleton directly.
        return engine.isConnected();
    }

    public void setAudioEnabled(boolean enabled) {
        engine.setAudioEnabled(enabled);
    }


    public boolean isInCall() {
        return engine.isInCall();
    }

    @Deprecated
    public int callPeer(String peerloginName, String server) {
        return engine.callPeer(peerloginName, server);
    }

    public int bindUser(String userId) {

        return engine.bindUser(userId);
    }

    public int sendToEndPoint(EndPoint endPoint, String message) {
        return engine.sendToEndPoint(endPoint, message);
    }


    public int startCallToEndPoint(String userId, String token, String address, EndPoint peer, ConnectionInfo.BussType bussType) {
        return engine.startCallToEndPoint(userId, token, address, peer, bussType);
    }

    /**
     * Four-argument overload; the six-argument startCall further down has a different target,
     * startGroupCall.
     */
    public int startCall(String userId, String token, String address, ConnectionInfo.BussType bussType) {
        return engine.startCall(userId, token, address, bussType);
    }

    public int inviteGroup(String userId, String token, String address, ArrayList<EndPoint> peers, InviteBean.InviteData data, ConnectionInfo.BussType bussType) {

        return engine.inviteGroup(userId, token, address, peers, data, bussType);
    }

    public int inviteEndPoints(ArrayList<EndPoint> peers, InviteBean.InviteData data) {
        return engine.inviteEndPoints(peers, data);
    }

    public int getCallCount() {
        return engine.getCallCount();

    }

    public void login(String userId, String appId, String sign) {
        engine.login(userId, appId, sign);
    }

    public void release() {
        engine.release();
    }


    public ConnectionInfo getConnectionInfo() {
        return engine.getConnectionInfo();
    }

    public void reset() {
        engine.reset();
    }

    /**
     * Passes the int id through unchanged; the returned state code comes from the engine.
     */
    public int getCallState(int doctorId) {
        return engine.getCallState(doctorId);
    }

    public int startCallTo(EndPoint endPoint, CallBean.CallData callData, ConnectionInfo.BussType bussType) {
        return engine.startCallTo(endPoint, callData, bussType);
    }

    public int rejectCall(EndPoint otherPeer, RejectBean.RejectData rejectData) {
        return engine.rejectCall(otherPeer, rejectData);

    }


    //加入视频会议
    public int joinConference(JoinBean.JoinData data) {
        return engine.joinConference(data);

    }

    public int cancelCall(EndPoint otherPeer, CancelCallBean.CancelCallData callData) {
        return engine.cancelCall(otherPeer, callData);
    }

    //初始化参数 appId api;
    public void setAppInfo(String appId, String appKey, String api) {
        engine.setAppInfo(appId, appKey, api);
    }


    //加入房间
    public int joinRoom(String networkAddress) {
        return engine.joinRoom(networkAddress);
    }


    public int lineup(String address, LineupBean.LineupData lineupData, String deviceName) {
        return engine.lineup(address, lineupData, deviceName);
    }

    public int completeClinic(EndPoint otherPeer, CompleteClinicBean.Param bean) {
        return engine.completeClinic(otherPeer, bean);
    }

    //呼叫一个EndPoint.
    public int callEndPoint(EndPoint peer) {
        return engine.callEndPoint(peer);
    }

    //呼叫其他用户将同时发送数据
    public int startGroupCall(String userId, String token, String address, ArrayList<EndPoint> peers, CommonDataBean data, ConnectionInfo.BussType bussType) {

        return engine.startGroupCall(userId, token, address, peers, data, bussType);
    }

    public int sendCommonData(CommonDataBean data) {
        return engine.sendCommonData(data);

    }


    //呼叫其他用户将同时发送数据
    public int startCallToEndPointWithData(String userId, String token, String address, EndPoint peer, CommonDataBean data, ConnectionInfo.BussType bussType) {

        return engine.startCallToEndPointWithData(userId, token, address, peer, data, bussType);
    }


    public int startCallWithData(String userId, String token, String address, CommonDataBean data, ConnectionInfo.BussType bussType) {

        return engine.startCallWithData(userId, token, address, data, bussType);
    }

    public boolean isSpeakerOn() {
        return engine.isSpeakerOn();
    }


    public void setVideoEnabled(boolean enabled) {
        engine.setVideoEnabled(enabled);

    }

    //会诊视频是否已接通
    public boolean isOffHook() {
        return offHook;
    }

    public void setOffHook(boolean offHook) {
        this.offHook = offHook;
    }

    //语音通话是否进行中
    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    //信令通道是否在线
    public boolean isOnline() {
        // Counts as online whenever the singleton's public socket field is non-null; it does not
        // check whether that socket is still open.
        return SocketConnectionManager.getInstance().socket != null;
    }

    public int call(EndPoint peer) {
        // Same engine call as callEndPoint, under a shorter name.
        return engine.callEndPoint(peer);
    }

    //排队信令：address 为队列号，action 为动作
    public int send(String address, LineupBean.LineupData lineupData, String action) {
        // The action string is passed in the engine's deviceName slot.
        return engine.lineup(address, lineupData, action);
    }

    //发起会诊视频并邀请其他医生
    public int startMeeting(String userName, String meetingNumber, String password, ArrayList<EndPoint> peers, InviteBean.InviteData data, ConnectionInfo.BussType bussType) {
        // Arguments are reordered: startMeeting("u1", "8001", "pw", ...) becomes inviteGroup("u1",
        // "pw", "8001", ...), so the password acts as token and the meeting number as address.
        return engine.inviteGroup(userName, password, meetingNumber, peers, data, bussType);
    }

    //加入会诊视频
    public int joinMeeting(String userName, String meetingNumber, String password, ConnectionInfo.BussType bussType) {
        // Joining reuses the four-argument engine startCall with the same password/number swap,
        // e.g. joinMeeting("u1", "8001", "pw", bt) reaches startCall("u1", "pw", "8001", bt).
        return engine.startCall(userName, password, meetingNumber, bussType);
    }

    //发起语音通话
    public int startCall(String userName, String meetingNumber, String password, ArrayList<EndPoint> peers, CommonDataBean data, ConnectionInfo.BussType bussType) {
        // Overloads the four-argument startCall but calls startGroupCall, again with password as
        // token and meeting number as address.
        return engine.startGroupCall(userName, password, meetingNumber, peers, data, bussType);
    }

    //加入语音通话
    public int joinCall(String userName, String meetingNumber, String password, CommonDataBean data, ConnectionInfo.BussType bussType) {
        // Maps onto startCallWithData, swapping password and meeting number into the token and
        // address slots.
        return engine.startCallWithData(userName, password, meetingNumber, data, bussType);
    }
}
