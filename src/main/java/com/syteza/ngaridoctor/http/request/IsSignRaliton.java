/*
 * Describes an isSignRaliton call on eh.houseKeeperService that sends an mpiId and a doctor id,
 * both strings, and expects a Boolean reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes mpiId before doctorId.
 */
@JsonPropertyOrder({"mpiId", "doctorId"})
public class IsSignRaliton implements BaseRequest {
    public String mpiId;
    public String doctorId;

    @Override
    public Type getResponseClass() {
        return Boolean.class;
    }

    @Override
    public String getMethod() {
        return "isSignRaliton";
    }

    @Override
    public String getServiceId() {
        return "eh.houseKeeperService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
