/*
 * Queries whether a doctor's prescriptions go through review, sending only the lowercase-named
 * doctorid field; no response type or URL is named.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

/**
 * 查询处方审方情况
 */

public class DoctorService_auditPrescriptionOrNotrRequest implements BaseRequest {

    public int doctorid;

    @Override
    public String getServiceId() {
        return "eh.doctorService";
    }

    @Override
    public String getMethod() {
        return "auditPrescriptionOrNot";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
