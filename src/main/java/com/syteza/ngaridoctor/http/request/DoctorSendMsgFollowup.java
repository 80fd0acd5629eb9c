/*
 * Sends a follow-up chat message from a doctor, carrying the doctor id, message uuid, target chat
 * user name, message type and a JSON payload string, in the fixed order the annotation gives.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 医生端发起跟随问诊单和疾病聊天
 */
@JsonPropertyOrder({"doctorId", "uuid", "toChatUsername", "msgType", "json"})
public class DoctorSendMsgFollowup implements BaseRequest {

	public int doctorId;

	public String uuid;

	public String toChatUsername;

	/**
	 * 消息类型(疾病:disease、会诊单:followInquiry)
	 */
	public String msgType;

	// Held as a raw string, so it is sent as a single string value rather than as a nested object.
	public String json;

	@Override
	public String getServiceId() {
		return "eh.followChatService";
	}

	@Override
	public String getMethod() {
		return "doctorSendMessage";
	}

	@Override
	public Type getResponseClass() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

}
