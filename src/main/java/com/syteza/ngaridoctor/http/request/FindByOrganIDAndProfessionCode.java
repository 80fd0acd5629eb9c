/*
 * Identical in fields, method, service and response type to FindAppointDepartByOrganIdProCode. It
 * asks eh.appointDepart's findByOrganIDAndProfessionCode for departments matching an organ and a
 * profession code.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointDepartListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId","professionCode"})
public class FindByOrganIDAndProfessionCode implements BaseRequest {
    /**
     *  organId : 1
     *  professionCode : 10091
     */

    public int organId;
    // Kept as text, so a code such as the 10091 in the example is passed unchanged.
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
