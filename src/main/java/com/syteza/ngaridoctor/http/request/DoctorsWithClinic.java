/*
 * Pages through doctor contacts for one business type; start marks where the page begins, each
 * request asks for 20 rows, and the reply is read into DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 医生联系人
 */
@JsonPropertyOrder({"buss", "start", "limit"})
public class DoctorsWithClinic implements BaseRequest {

    public int buss;

    public int start;

    // Because it is final and set to 20, every instance sends a limit of 20; Jackson still writes
    // it because it is a public field.
    public final int limit =20;


    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public String getMethod() {
        return "doctorsWithClinic";
    }

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }


}
