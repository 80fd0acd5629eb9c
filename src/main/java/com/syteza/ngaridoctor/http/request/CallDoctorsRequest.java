/*
 * Sends the int clinicId to callDoctors on mc.meetClinicResultService and names
 * CallDoctorsResponse as the type for the reply; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CallDoctorsResponse;

import java.lang.reflect.Type;

public class CallDoctorsRequest implements BaseRequest {

	public int clinicId;

	@Override
	public Type getResponseClass() {
        return CallDoctorsResponse.class;
	}

	@Override
	public String getMethod() {
        return "callDoctors";
	}

	@Override
	public String getServiceId() {
        return "mc.meetClinicResultService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
