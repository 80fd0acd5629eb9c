/*
 * Describes an isDoctorSign call on eh.doctorService that sends one int doctor id and expects an
 * IsDoctorSignResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * The name must match the field docId for the order to apply.
 */
@JsonPropertyOrder("docId")
public class IsDoctorSignRequest implements BaseRequest {
    public int docId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return IsDoctorSignResponse.class;
    }

    @Override
    public String getMethod() {
        return "isDoctorSign";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
