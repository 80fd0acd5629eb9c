/*
 * Base class for engine event callbacks; onError is its only abstract method, so a subclass must
 * handle errors and may override any other hook, each of which does nothing by default.
 */
package com.normeno.call;

import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.MissedCallsBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;

public abstract class CallListener2 {

    /**
     * A subclass must implement this one; the boolean it returns goes back to the engine that
     * raised the error.
     */
    public abstract boolean onError(int errorCode, String description);

    public void onConnected() {

    }

    public void onMessage(String message) {

    }

    public void onPeerQuit(PeerQuitBean msg) {

    }

    public void onDisconnected() {

    }

    public void onUserJoined(String userName) {

    }

    public void onCallStarted() {

    }

    public void onUserLeft(String userName) {

    }

    public void onCallEnded() {

    }

    public void onUserRejected(String userName) {

    }

    public void onReady() {

    }


    /**
     * Empty by default; it receives the business type as a separate event, while onIncomingCall
     * also carries one with each incoming call.
     */
    public void onBussType(ConnectionInfo.BussType bt) {

    }


    /**
     * Delivers the incoming call's details and its business type together, so a subclass needs no
     * earlier onBussType call to tell call kinds apart.
     */
    public void onIncomingCall(InComingCallActivityParam incomingCallInfo, ConnectionInfo.BussType bt) {
    }

    public void onCancelInform(CancelInformBean msg) {

    }

    public void onMeetingExpired(MeetingExpiredBean msg) {

    }

    public void onMissedCalls(MissedCallsBean msg) {

    }

    public void onOtherPeer(OtherPeerBean msg) {

    }

    /**
     * Left empty, so a subclass that does not override it drops the reply to a conference join.
     */
    public void onConferenceJoinBack(ConferenceJoinBackBean bean) {

    }

    public void onRtcStatus(String message) {

    }
}
