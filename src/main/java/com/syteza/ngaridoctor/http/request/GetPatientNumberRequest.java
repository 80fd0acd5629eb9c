/*
 * Describes a getPatientNum call on eh.relationDoctor that sends one doctor id and expects a
 * GetPatientNumberResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetPatientNumberResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * A single name is given as a plain string rather than an array, which the annotation accepts.
 */
@JsonPropertyOrder("doctorId")
public class GetPatientNumberRequest implements BaseRequest {
    /**
     * Int id, 0 until set.
     */
    public int doctorId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetPatientNumberResponse.class;
    }

    @Override
    public String getMethod() {
        return "getPatientNum";
    }

    @Override
    public String getServiceId() {
        return "eh.relationDoctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
