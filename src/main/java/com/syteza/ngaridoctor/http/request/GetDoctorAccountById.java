/*
 * Requests a DoctorAccount through getAccountByDoctorId on eh.doctorAccount for the given
 * doctorId.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.DoctorAccount;

import java.lang.reflect.Type;

public class GetDoctorAccountById implements BaseRequest {
    /**
     * Held as a String, unlike the int doctorId of GetDoctorRequest, and null if unset.
     */
    public String doctorId;

    @Override
    public Type getResponseClass() {
        return DoctorAccount.class;
    }

    @Override
    public String getMethod() {
        return "getAccountByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorAccount";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
