/*
 * Twin of FindConcernPatientsForDoctor, with the same fields, service and
 * FindConcernPatientsResponse type, but it calls findHistoryPatientsForDoctor on
 * eh.patientService.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindConcernPatientsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","start","limit"})
public class FindHistoryPatientsForDoctor implements BaseRequest {

    public String doctorId ;
    public int start;
    // start defaults to 0 and limit to 10, so only doctorId needs setting for the default page.
    public int limit=10;

    @Override
    public Type getResponseClass() {
        return FindConcernPatientsResponse.class;
    }

    @Override
    public String getMethod() {
        return "findHistoryPatientsForDoctor";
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
