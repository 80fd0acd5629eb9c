/*
 * Sends one RequestBean under the key bean to checkPatientIdCard on consult.commonConsultService,
 * so the consult id, mpiId, doctor id and request mode travel as a nested object.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value = {"bean"})
public class CommonConsultService_CheckPatientIdCard implements BaseRequest
{

    public RequestBean bean;

    @Override
    public Type getResponseClass()
    {
        return null;
    }

    @Override
    public String getMethod()
    {
        return "checkPatientIdCard";
    }

    @Override
    public String getServiceId()
    {
        return "consult.commonConsultService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }

    // Nested payload in which the three int fields read 0 when unset and mpiId stays null.
    public static class RequestBean
    {
        public int consultId;
        public String mpiId;
        public int doctorId;
        public int requestMode;
    }
}
