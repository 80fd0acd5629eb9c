/*
 * Fetches a Doctor through getByUID on eh.doctorService, sending the value stored in doctorId.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.Doctor;

import java.lang.reflect.Type;

public class GetDoctorByUID implements BaseRequest {
    //uid
    public String doctorId;
    @Override
    public Type getResponseClass() {
        // Declares the same Doctor result type as GetDoctorRequest, though this call keys on a
        // String field.
        return Doctor.class;
    }

    @Override
    public String getMethod() {
        return "getByUID";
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
