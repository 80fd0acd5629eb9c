/*
 * Describes a joinChat call on eh.followChatService that sends a doctor id, an mpiId, an open flag
 * and a session id, and expects a JoinFollowChatResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the four fields in this order.
 */
@JsonPropertyOrder({"doctorId", "mpiId", "toOpen", "sessionId"})
public class JoinFollowChat implements BaseRequest {
    public String doctorId;
    public String mpiId;
    // Primitive, so it is false unless set.
    public boolean toOpen;
    public String sessionId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return JoinFollowChatResponse.class;
    }

    @Override
    public String getMethod() {
        return "joinChat";
    }

    @Override
    public String getServiceId() {
        return "eh.followChatService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
