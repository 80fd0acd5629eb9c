/*
 * Carries a meeting number, its password and a share link as three strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 医生内部会议
 */
public class MeetingRoomNumberResponse implements Serializable {

    /**
     * meetingNumber :DTKT会议ID
     * password :密码
     */
    public String meetingNumber;
    public String password;
    public String shareUrl;

}
