package com.normeno.nemo;

import com.normeno.nemo.module.InComingCallActivityParam;

/**
 * State of the current video-call link: which business the call serves, the negotiated business id
 * and the incoming-call parameters, kept by the call engine.
 */
public class ConnectionInfo {

    /**
     * 当前会诊单号，由聊天页面或邀请弹窗设置
     */
    public static int sequence;

    public enum BussType {
        TYPE_UNKNOWN, TYPE_MEETCLINIC, TYPE_TODAYTODO, TYPE_CLOUD, TYPE_TALK
    }

    public BussType bussType = BussType.TYPE_UNKNOWN;

    public String busId;

    public InComingCallActivityParam inComingCallParam;

    public void reset() {
        bussType = BussType.TYPE_UNKNOWN;
        busId = null;
        inComingCallParam = null;
    }
}
