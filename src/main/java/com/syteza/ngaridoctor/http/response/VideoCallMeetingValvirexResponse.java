/*
 * Carries whether the meeting is new, its number, password and share link in Detail, and the
 * invited targets as Param entries holding a mobile number, a token id and a doctor id.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查看邀请医生是否合法
 */
public class VideoCallMeetingValvirexResponse implements Serializable {
    /**
     * 是否是新发起的会议
     */
    public boolean isNew;
    /**
     * 会议信息
     */
    public Detail detail;
    public ArrayList<Param> targets;

    public static class Detail implements Serializable {
        public String meetingNumber;
        public String password;
        public String shareUrl;
    }

    public static class Param implements Serializable {
        public String mobile;
        public int tokenId;
        public int doctorId;
    }

}
