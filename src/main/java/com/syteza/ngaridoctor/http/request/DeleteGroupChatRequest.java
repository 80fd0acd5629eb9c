/*
 * Deletes a group chat, sending the String group id first and the int doctor id second; no
 * response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"groupId", "doctorId"})
public class DeleteGroupChatRequest implements BaseRequest {
	/**
	 * 群 id
	 */
	public String groupId;
	/**
	 * 退群的医生 Id
	 */
	public int doctorId;

	// Chat creation uses this same group service, with a different method.
	@Override
	public String getServiceId() {
		return "eh.groupService";
	}

	@Override
	public String getMethod() {
		return "deleteChatGroup";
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
