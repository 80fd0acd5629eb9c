/*
 * Describes a findTodayUnDoRecordListByPlatform call on eh.appointService that sends a doctor id,
 * a platform string and paging values and expects a GetTodayTodoListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetTodayTodoListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the fields in this order.
 */
@JsonPropertyOrder({"doctorId", "platform", "pageIndex", "limit"})
public class GetTodayTodoListRequest implements BaseRequest {

    public int doctorId;
    public String platform;
    public long pageIndex;
    // Page size of 10 unless the caller changes it; pageIndex starts at 0.
    public int limit = 10;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetTodayTodoListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findTodayUnDoRecordListByPlatform";
    }

    @Override
    public String getServiceId() {
        return "eh.appointService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
