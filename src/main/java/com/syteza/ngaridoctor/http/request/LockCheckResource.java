/*
 * Describes a call to lockCheckSource on service eh.checkSource for one check source and doctor,
 * with no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"checkSourceId","doctorId"})
public class LockCheckResource implements BaseRequest {

    public int checkSourceId;
    // Held as a String, while checkSourceId is an int, so the two ids serialize as different JSON
    // types.
    public String doctorId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "lockCheckSource";
    }

    @Override
    public String getServiceId() {
        return "eh.checkSource";
    }
}
