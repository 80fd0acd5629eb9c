/*
 * Sends sessionId and then doctorId to updateDoctorHasRead on eh.followChatService, naming no
 * response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value = {"sessionId","doctorId"})
public class UpdateDoctorHasRead implements BaseRequest {
    public String sessionId;
    // doctorId is a String here, unlike the int doctorId of the video call requests.
    public String doctorId;

    @Override
    public String getMethod() {
        return "updateDoctorHasRead";
    }

    @Override
    public Type getResponseClass() {
        return null;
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
