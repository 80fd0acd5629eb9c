/*
 * Sends doctorId and bussType, in that key order, to deleteAllSearchContents on eh.searchContent;
 * both are ints and read 0 if they are not set.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "bussType"})
public class ClearSearchContentHistoryRequest implements BaseRequest {

    public int doctorId;
    public int bussType;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "deleteAllSearchContents";
    }

    @Override
    public String getServiceId() {
        return "eh.searchContent";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
