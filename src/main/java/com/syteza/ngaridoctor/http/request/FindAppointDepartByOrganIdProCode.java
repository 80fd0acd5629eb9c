/*
 * Asks eh.appointDepart's findByOrganIDAndProfessionCode for appointment departments of one organ
 * and profession code, parsed as AppointDepartListResponse. FindByOrganIDAndProfessionCode sends
 * the same method, service and fields.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointDepartListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId","professionCode"})
public class FindAppointDepartByOrganIdProCode implements BaseRequest{
    public int organId;
    // Sent as text, so leading zeros in a code survive.
    public String professionCode;

    @Override
    public Type getResponseClass() {
        return AppointDepartListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findByOrganIDAndProfessionCode";
    }

    @Override
    public String getServiceId() {
        return "eh.appointDepart";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
