/*
 * Declares the contract a call backend must meet: app setup, login and connection queries, call
 * setup to one peer or to many, invitations, queueing, data messages, and audio and video
 * switches. CallManager holds one instance, built as NemoSDKForSelrozo, and passes most of its
 * calls straight through to it. Events come back through the CallListener2 given to setListener.
 * Most operations return an int, and its meaning is left to each implementation.
 */
package com.normeno.call;

import com.normeno.nemo.ConnectionInfo;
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

public abstract class CallEngine {


    public abstract void setAppInfo(String appId, String appKey, String api);

    /**
     * CallManager hands its own listener over here each time its setListener runs, so this is the
     * only route by which an engine learns of it.
     */
    public abstract void setListener(CallListener2 callListener);

    public abstract void setAudioEnabled(boolean enabled);

    public abstract boolean isConnected();

    public abstract boolean isInCall();

    public abstract void login(String userId, String appId, String sign);

    public abstract ConnectionInfo getConnectionInfo();

    public abstract int bindUser(String userId);

    public abstract int sendToEndPoint(EndPoint endPoint, String message);

    public abstract void release();

    public abstract void reset();

    public abstract int getCallState(int doctorId);


    /**
     * CallManager.joinMeeting also lands here, with its password in the token slot and its meeting
     * number as the address.
     */
    public abstract int startCall(String userId, String token, String address, ConnectionInfo.BussType bussType);

    public abstract int startCallTo(EndPoint endPoint, CallBean.CallData callData, ConnectionInfo.BussType bussType);

    public abstract int rejectCall(EndPoint otherPeer, RejectBean.RejectData rejectData);

    public abstract int cancelCall(EndPoint otherPeer, CancelCallBean.CancelCallData callData);

    public abstract int completeClinic(EndPoint otherPeer, CompleteClinicBean.Param bean);

    //呼叫一个EndPoint.
    public abstract int callEndPoint(EndPoint peer);

    public abstract int callPeer(String peerloginName, String server);

    public abstract int joinConference(JoinBean.JoinData data);

    //加入房间
    public abstract int joinRoom(String networkAddress);

    //lineup 排队
    public abstract int lineup(String address, LineupBean.LineupData lineupData, String deviceName);


    public abstract int startCallToEndPoint(String userId, String token, String address, EndPoint peer, ConnectionInfo.BussType bussType);


    //呼叫其他用户将同时发送数据
    public abstract int startCallToEndPointWithData(String userId, String token, String address, EndPoint peer, CommonDataBean data, ConnectionInfo.BussType bussType);

    /**
     * CallManager.joinCall maps onto this with the same swap: password as token, meeting number as
     * address.
     */
    public abstract int startCallWithData(String userId, String token, String address, CommonDataBean data, ConnectionInfo.BussType bussType);

    /**
     * CallManager's six-argument startCall maps here, with the password as token and the meeting
     * number as address.
     */
    public abstract int startGroupCall(String userId, String token, String address, ArrayList<EndPoint> peers, CommonDataBean data, ConnectionInfo.BussType bussType);

    /**
     * CallManager.startMeeting reaches this with the meeting number as address and the password as
     * token.
     */
    public abstract int inviteGroup(String userId, String token, String address, ArrayList<EndPoint> peers, InviteBean.InviteData data, ConnectionInfo.BussType bussType);

    public abstract int inviteEndPoints(ArrayList<EndPoint> peers, InviteBean.InviteData data);

    public abstract int sendCommonData(CommonDataBean data);

    public abstract boolean isSpeakerOn();

    public abstract int getCallCount();

    public abstract void setVideoEnabled(boolean enabled);

}
