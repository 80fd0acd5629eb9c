/*
 * Jackson writes this ArrayList subclass as a JSON array of appointment-record lists, and that
 * array is the whole body sent to addAppointRecordForCloudClinic on eh.requestAppointService.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.AppointRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddAppointRecordForCloudClinic extends ArrayList<ArrayList<AppointRecord>> implements BaseRequest {

	@Override
	public Type getResponseClass() {
		return null;
	}

	@Override
	public String getMethod() {
		return "addAppointRecordForCloudClinic";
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
