/*
 * Paged form-list query to eh.followQueryService's findAndCountMyFormList, filtered by doctor,
 * assessType, writeType and a date, with the reply parsed as FindMyFormList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindMyFormList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.Date;

@JsonPropertyOrder({"doctId","assessType","writeType","date","start","limit"})
public class FindFormListRequest implements BaseRequest{

    public int doctId;
    public int assessType;
    public int writeType;
    public Date date;
    public int start;
    // Unlike the patient list requests, limit has no default, so it is 0 unless set; date stays
    // null when unset.
    public int limit;

    @Override
    public Type getResponseClass() {
        return  FindMyFormList.class;
    }

    @Override
    public String getMethod() {
        return "findAndCountMyFormList";
    }

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
