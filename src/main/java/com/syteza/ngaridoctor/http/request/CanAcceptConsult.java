/*
 * Sends inquireId and doctorID to canAcceptConsultInfo on consult.startConsultService, with the
 * reply typed as ConsultInfo.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Key names match the public field names as written, including the capital ID in doctorID, because
 * Jackson takes public field names unchanged.
 */
@JsonPropertyOrder(value =
        {"inquireId", "doctorID"})
public class CanAcceptConsult implements BaseRequest {

    public int inquireId;
    public String doctorID;

    @Override
    public Type getResponseClass() {
        return ConsultInfo.class;
    }

    @Override
    public String getMethod() {
        return "canAcceptConsultInfo";
    }

    @Override
    public String getServiceId() {
        return "consult.startConsultService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
