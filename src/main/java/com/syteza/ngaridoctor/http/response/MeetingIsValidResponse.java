package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * Same three fields as MeetingRoomNumberResponse and VideoCallMeetingValvirexResponse.Detail.
 */
public class MeetingIsValidResponse implements Serializable {

	/**
	 * meetingNumber :DTKT会议ID
	 * password :密码
	 */
	public String meetingNumber;
	public String password;
	public String shareUrl;

}
