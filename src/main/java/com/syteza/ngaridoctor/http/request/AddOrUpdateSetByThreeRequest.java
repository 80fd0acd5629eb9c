/*
 * Sends doctorId, source and onlineStatus, in that key order, to addOrUpdateSetByThree on
 * eh.cloudClinicSetService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "source", "onlineStatus"})
public class AddOrUpdateSetByThreeRequest implements BaseRequest {

	// The two int fields default to 0 when they are not assigned, while source stays null.
	public int doctorId;
	public String source;
	public int onlineStatus;

	@Override
	public Type getResponseClass() {
		return null;
	}

	@Override
	public String getMethod() {
		return "addOrUpdateSetByThree";
	}

	@Override
	public String getServiceId() {
		return "eh.cloudClinicSetService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
