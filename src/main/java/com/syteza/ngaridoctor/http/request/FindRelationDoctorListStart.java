/*
 * Requests a doctor list from "eh.doctorRelationDoctor" by "findRelationDoctorListStart", sending
 * a doctor id and a start value, with DoctorListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "start"})
public class FindRelationDoctorListStart implements BaseRequest {
    public String doctorId;
    // An int with no preset, so a request that never sets it carries start 0.
    public int start;

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findRelationDoctorListStart";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorRelationDoctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
