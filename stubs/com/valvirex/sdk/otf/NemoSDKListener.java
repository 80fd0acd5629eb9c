// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the callbacks the SDK reports a call's events through.
package com.valvirex.sdk.otf;

import android.graphics.Bitmap;

import java.util.List;

public interface NemoSDKListener {

    enum CallState {CONNECTING, CONNECTED, DISCONNECTED}

    enum ContentState {ON_START, ON_STOP}

    enum NemoDualState {NEMO_DUAL_STAT_IDLE, NEMO_DUAL_STATE_RECEIVING, NEMO_DUAL_STATE_NOBANDWIDTH, NEMO_DUAL_STATE_WRONGSTATE}

    void onConfMgmtStateChanged(int callIndex, String operation, boolean isBasicMode);

    void onVideoStatusChange(int videoStatus);

    void onCallStateChange(CallState state, String reason);

    /**
     * NemoSDK in these stubs never calls this: makeCall always reports CONNECTING then CONNECTED,
     * so a failed join cannot be produced.
     */
    void onCallFailed(int errorCode);

    void onRecordStatusNotification(int callIndex, boolean isStart, String displayName);

    void onContentStateChanged(ContentState contentState);

    void onNewContentReceive(Bitmap bitmap);

    void onDualStreamStateChange(int callIndex, NemoDualState state, int reason, String message);

    void onIMNotification(int callIndex, String type, String values);

    void onVideoDataSourceChange(List<VideoInfo> videoInfos);

    void onRosterChange(RosterWrapper rosterWrapper);

    void onKickOut(int code, int reason);

    void onCallReceive(String name, String number, int callIndex);

    void onNetworkIndicatorLevel(int level);
}
