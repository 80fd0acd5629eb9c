/*
 * Describes a call to getDetailByMeetClinicIdWithResultId on mc.meetClinicService, keyed by
 * meetclinic, doctor and result ids; the reply maps to MeetClinicDetailResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes meetclinicId, doctorId, then resultId; all three are ints and default to 0 if
 * unset.
 */
@JsonPropertyOrder({"meetclinicId","doctorId","resultId"})
public class MeetClinicServiceGetDetailByMeetClinicIdRequest implements BaseRequest {

    public int meetclinicId;
    public int doctorId;
    public int resultId;

    // Returns the Class of the response type, which also fits the narrowed Serializable bound.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return MeetClinicDetailResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getDetailByMeetClinicIdWithResultId";
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicService";
    }
}
