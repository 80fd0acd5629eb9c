/*
 * Describes a getVideoUser call on eh.videoInfo that sends a room id and a doctor id and expects a
 * GetVideoUserResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetVideoUserResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes roomId before doctorId, the reverse of their declaration order.
 */
@JsonPropertyOrder({"roomId", "doctorId"})
public class GetVideoUserRequest implements BaseRequest {
    public int doctorId;
    public String roomId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetVideoUserResponse.class;
    }

    @Override
    public String getMethod() {
        return "getVideoUser";
    }

    @Override
    public String getServiceId() {
        return "eh.videoInfo";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
