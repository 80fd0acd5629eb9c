/*
 * Describes a getMeetclinicDetail call on mc.meetClinicService that sends clinic, doctor, action
 * and flag values and expects a MeetClinicDetailResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes the four fields in exactly this order.
 */
@JsonPropertyOrder({"clinicId", "doctorId", "actionid", "flag"})
public class GetMeetclinicDetailRequest implements BaseRequest {

    public int clinicId;
    public int doctorId;
    // Boxed and null by default so it can be left unset, whereas the int fields default to 0.
    public Integer actionid = null;
    public int flag;

    @Override
    public Type getResponseClass() {
        return MeetClinicDetailResponse.class;
    }

    @Override
    public String getMethod() {
        return "getMeetclinicDetail";
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
