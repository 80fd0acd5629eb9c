/*
 * Deletes one article by articleId on behalf of a doctor, sending the String doctorId first and
 * the int articleId second; no response type or URL is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 根据id删除咨询
 */
@JsonPropertyOrder({"doctorId", "articleId"})
public class DeleteInformation implements BaseRequest {
	/**
	 * 当前医生ID
	 */
	public String doctorId;

	/**
	 * 咨询ID
	 */
	public int articleId;

	@Override
	public String getServiceId() {
		return "eh.informationService";
	}

	@Override
	public String getMethod() {
		return "deleteInformation";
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
