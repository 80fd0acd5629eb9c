/*
 * Sends bussId and doctorId to videoCallIsValid on mc.videoService and names no response type.
 * VideoCallMeetClinicRequest sends the same two fields to another method of that service.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * @description 视频通话   业务id是否有效
 */
@JsonPropertyOrder(value = {"bussId","doctorId"})
public class VideoCallIsValidRequest implements BaseRequest{
    public int bussId;
    public int doctorId;

    @Override
    public String getMethod() {
        return "videoCallIsValid";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.videoService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
