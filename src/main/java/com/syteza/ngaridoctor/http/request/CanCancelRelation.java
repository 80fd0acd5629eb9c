/*
 * Sends the string fields doctorId and mpiId, in that key order, to canCancelRelation on
 * eh.followChatService; the response type and URL are null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "mpiId"})
public class CanCancelRelation implements BaseRequest {

    public String doctorId;
    public String mpiId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "canCancelRelation";
    }

    @Override
    public String getServiceId() {
        return "eh.followChatService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
