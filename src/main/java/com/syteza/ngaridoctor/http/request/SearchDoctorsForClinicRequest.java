/*
 * Request for the clinic doctor search, method searchDoctorsForClinic on
 * eh.queryDoctorListService, returning a DoctorListResponse. The outer public fields form the body
 * in the annotated order. The nested Item carries the same fields and the same fixed limit.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Description : 门诊搜索医生列表
 */
@JsonPropertyOrder(value = {"doctorName", "organId", "depId", "date", "start", "limit"})
public class SearchDoctorsForClinicRequest implements BaseRequest {

    // Item has the same shape as the outer request: limit is fixed at 20 and start keeps its int
    // default of 0.
    public static class Item{
        final public int limit = 20;
        public String doctorName;
        public int organId;
        public int depId;
        public String date;
        public int start;
    }
    final public int limit = 20;
    public String doctorName;
    public int organId;
    public int depId;
    public String date;
    public int start = 0;

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "searchDoctorsForClinic";
    }

    @Override
    public String getServiceId() {
        return "eh.queryDoctorListService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
