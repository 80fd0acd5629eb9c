/*
 * Sends one AddAppointRecordForOnlineCloudClinicBean, as the public apprecord field and the only
 * serialized property, to addAppointRecordForOnlineCloudClinic on eh.appointRecord; no response
 * type or URL is set.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.AddAppointRecordForOnlineCloudClinicBean;

import java.lang.reflect.Type;

public class AddAppointRecordForOnlineCloudClinic implements BaseRequest {

	public AddAppointRecordForOnlineCloudClinicBean apprecord;

	@Override
	public Type getResponseClass() {
		return null;
	}

    @Override
    public String getMethod() {
        return "addAppointRecordForOnlineCloudClinic";
    }

	@Override
	public String getServiceId() {
		return "eh.appointRecord";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
