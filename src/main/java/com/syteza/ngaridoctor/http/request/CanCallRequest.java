/*
 * Sends doctorId, clinicType and platform to canCall on eh.cloudClinicSetService, the same service
 * id used by AddOrUpdateSetByThreeRequest; no response type is given.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "clinicType", "platform"})
public class CanCallRequest implements BaseRequest {

    // The int fields read 0 when unset, while platform stays null.
    public int doctorId;
    public int clinicType;
    public String platform;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "canCall";
    }

    @Override
    public String getServiceId() {
        return "eh.cloudClinicSetService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
