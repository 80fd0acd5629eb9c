// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the media side of a call. There is no media engine:
// joining a room reports CONNECTING then CONNECTED with one remote source, hanging up reports DISCONNECTED.
package com.valvirex.sdk.otf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NemoSDK {
    private static final NemoSDK INSTANCE = new NemoSDK();

    private NemoSDKListener listener;
    private boolean inCall;
    private boolean micMuted;
    private boolean speakerMuted;
    private int cameraIndex = 1;
    private String roomNumber;
    private String roomPassword;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public synchronized NemoSDKListener getNemoSDKListener() {
        return listener;
    }

    /** Joins the meeting room with the given number; the room is "connected" at once. */
    public void makeCall(String number, String password) {
        NemoSDKListener l;
        synchronized (this) {
            roomNumber = number;
            roomPassword = password;
            inCall = true;
            l = listener;
        }
        if (l != null) {
            l.onCallStateChange(NemoSDKListener.CallState.CONNECTING, "");
            l.onCallStateChange(NemoSDKListener.CallState.CONNECTED, "");
            List<VideoInfo> sources = new ArrayList<>();
            sources.add(new VideoInfo(1, number));
            l.onVideoDataSourceChange(sources);
            l.onRosterChange(new RosterWrapper(2));
        }
    }

    public void hangup() {
        NemoSDKListener l;
        synchronized (this) {
            if (!inCall) {
                return;
            }
            inCall = false;
            roomNumber = null;
            roomPassword = null;
            l = listener;
        }
        if (l != null) {
            l.onVideoDataSourceChange(Collections.<VideoInfo>emptyList());
            l.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED, "hangup");
        }
    }

    public synchronized boolean isInCall() {
        return inCall;
    }

    public synchronized String getRoomNumber() {
        return roomNumber;
    }

    public synchronized String getRoomPassword() {
        return roomPassword;
    }

    /** Mutes or unmutes the microphone; the second flag is the SDK's "by host" flag. */
    public synchronized void enableMic(boolean mute, boolean byHost) {
        micMuted = mute;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized void enableSpeaker(boolean mute) {
        speakerMuted = mute;
    }

    public synchronized boolean isSpeakerMuted() {
        return speakerMuted;
    }

    public synchronized void switchCamera(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public synchronized int getCameraIndex() {
        return cameraIndex;
    }
}
