/*
 * Sends doctorId and key, both strings, to getIfCanSign on eh.requestSignRecordService;
 * getResponseClass and getUrl return null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "key"})
public class CanBeSignedRequest implements BaseRequest {

    // Both fields are strings and stay null when they are unset.
    public String doctorId;
    public String key;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getIfCanSign";
    }

    @Override
    public String getServiceId() {
        return "eh.requestSignRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
