/*
 * Fetches a Doctor by numeric id through getByDoctorId on eh.doctor.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.base.Doctor;

import java.lang.reflect.Type;

@JsonPropertyOrder("doctorId")
public class GetDoctorRequest implements BaseRequest {
    /**
     * The only property in the annotation's order; as an int it is 0 when unset.
     */
    public int doctorId;
    @Override
    public Type getResponseClass() {
        return Doctor.class;
    }

    @Override
    public String getMethod() {
        return "getByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
