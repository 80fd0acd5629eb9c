/*
 * Sends one Advice object, under the key adviceType, to saveDrugAdvice on eh.adviceService; no
 * response type or URL is set.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.Advice;

import java.lang.reflect.Type;

public class AdviceService_SaveDrugAdvice implements BaseRequest {

	public Advice adviceType;

	@Override
	public Type getResponseClass() {
		return null;
	}

	@Override
	public String getMethod() {
		return "saveDrugAdvice";
	}

	@Override
	public String getServiceId() {
		return "eh.adviceService";
	}

	@Override
	public String getUrl()
	{
		return null;
	}
}
