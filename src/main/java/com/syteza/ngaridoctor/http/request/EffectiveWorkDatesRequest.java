/*
 * Asks for the effective work dates of one department in an organization, and reads the reply into
 * EffectiveWorkDatesResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.EffectiveWorkDatesResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"department", "organId"})
public class EffectiveWorkDatesRequest implements BaseRequest {
    public int department;
    public int organId;

    // The request that lists doctors by date uses this same service; only the method name differs.
    @Override
    public String getServiceId() {
        return "eh.queryDoctorList";
    }

    @Override
    public String getMethod() {
        return "effectiveWorkDates";
    }

    @Override
    public Type getResponseClass() {
        return EffectiveWorkDatesResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
