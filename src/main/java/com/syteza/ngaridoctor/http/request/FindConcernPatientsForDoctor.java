/*
 * Paged request to eh.patientService's findConcernPatientsForDoctor, parsed as
 * FindConcernPatientsResponse. FindHistoryPatientsForDoctor has the same fields and response type
 * but calls another method.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindConcernPatientsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","start","limit"})
public class FindConcernPatientsForDoctor implements BaseRequest {

    public String doctorId;
    public int start;
    // Page size defaults to 10 and start to 0, so a fresh request asks for 10 entries from offset
    // 0.
    public int limit=10;

    @Override
    public Type getResponseClass() {
        return FindConcernPatientsResponse.class;
    }

    @Override
    public String getMethod() {
        return "findConcernPatientsForDoctor";
    }

    @Override
    public String getServiceId() {
        return "eh.patientService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
