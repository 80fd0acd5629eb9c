/*
 * Sends a flat list of AppointRecord entries to addAppointRecordNew on eh.requestAppointService;
 * Jackson writes the body as a JSON array because the class is itself an ArrayList.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.AppointRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddAppointRecordNew extends ArrayList<AppointRecord> implements BaseRequest {

	@Override
	public Type getResponseClass() {
		return null;
	}

    @Override
    public String getMethod() {
        return "addAppointRecordNew";
    }

	@Override
	public String getServiceId() {
		return "eh.requestAppointService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
