/*
 * Deletes one entry from a doctor's search history, matched by doctor, search text and business
 * type and sent in that order; nothing is read back.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "searchContent", "bussType"})
public class DeleteSearchContentHistoryRequest implements BaseRequest {
	/**
	 * 该用户所属医生Id
	 */
	public int doctorId;
	/**
	 * 搜索内容
	 */
	public String searchContent;
	/**
	 * 业务类型 16997 管理端;16992 转诊;28803 咨询
	 */
	public int bussType;

	// A separate service from the doctor and group services used elsewhere in this package.
	@Override
	public String getServiceId() {
		return "eh.searchContent";
	}

	@Override
	public String getMethod() {
		return "deleteOneSearchContent";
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
