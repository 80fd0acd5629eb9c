/*
 * Sends signRecordId and doctorId, both ints, to hasSign on eh.acceptSignService; no response type
 * or URL is supplied.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"signRecordId", "doctorId"})
public class ClickCompSignRequest implements BaseRequest {
    public int signRecordId;
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "hasSign";
    }

    @Override
    public String getServiceId() {
        return "eh.acceptSignService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
