/*
 * Lists the doctors in one department of an organization that have effective sources on a given
 * date, twenty at a time from start, and reads the reply into DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"department", "organId", "date", "start", "limit"})
public class EffectiveSourceDoctorsRequest implements BaseRequest {
    public int department;
    public int organId;
    // The date goes out as a plain string, and this class imposes no format on it.
    public String date;
    public int start;
    // A fixed page size of 20, the same as in the doctor contact request.
    public final int limit = 20;

    @Override
    public String getServiceId() {
        return "eh.queryDoctorList";
    }

    @Override
    public String getMethod() {
        return "effectiveSourceDoctors";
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
