/*
 * Sends doctorId and appointType to convertTotalForIOS on eh.appointSource, and getResponseClass
 * names AppointGroupResourcelist as the type for the reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId",""})
public class AppointResourceRequest implements BaseRequest {

	public String doctorId;
	// appointType starts at 2, so it is sent as 2 unless a caller overwrites it.
	public int appointType=2;
	@Override
	public Type getResponseClass() {
		return AppointGroupResourcelist.class;
	}

	@Override
	public String getMethod() {
		return "convertTotalForIOS";
	}

	@Override
	public String getServiceId() {
		return "eh.appointSource";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
