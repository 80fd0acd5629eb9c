/*
 * Paged search, through eh.patientService's findLabelPatient, of a doctor's patients under one
 * label, narrowed by key; the reply is PatientListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"labelName","doctorId","key","index","limit"})
public class FindLabelPatient implements BaseRequest {

    /**
     * labelName :测试
     * doctorId : 1
     * key : ""
     * index :1
     * limit : 10
     */

    public String labelName;
    public String doctorId;
    public String key;
    // The offset is named index here rather than start; it defaults to 0 and limit to 10.
    public int index;
    public int limit=10;

    @Override
    public Type getResponseClass() {
        return PatientListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findLabelPatient";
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
