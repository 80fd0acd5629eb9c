/*
 * The body is this ArrayList of appointment-record lists, written by Jackson as a nested JSON
 * array and sent to addCloudClinicOrderPay on mc.cloudAppointApplyService; no response type or URL
 * is given.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.AppointRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddCloudClinicOrderPayRequest extends ArrayList<ArrayList<AppointRecord>> implements BaseRequest {

	@Override
	public Type getResponseClass() {
		return null;
	}

	@Override
	public String getMethod() {
		return "addCloudClinicOrderPay";
	}

	@Override
	public String getServiceId() {
		return "mc.cloudAppointApplyService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
