/*
 * Sends the int doctorId to canQueue on mc.cloudClinicSetService, a service id with the mc prefix,
 * unlike the eh.cloudClinicSetService id in CanCallRequest.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId"})
public class CanQueueRequest implements BaseRequest {

    public int doctorId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "canQueue";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicSetService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
