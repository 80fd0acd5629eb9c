/*
 * Sends bussId and then doctorId to videoCallMeetClinic on mc.videoService and expects a
 * VideoCallMeetClinicResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VideoCallMeetClinicResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * @description 会诊音视频通话
 * */
@JsonPropertyOrder(value = {"bussId", "doctorId"})
public class VideoCallMeetClinicRequest implements BaseRequest{

    // These are the same fields, in the same order, as VideoCallIsValidRequest. Only the method
    // name and response type differ, so one filled pair of ids fits both calls.
    public int bussId;
    public int doctorId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return VideoCallMeetClinicResponse.class;
    }

    @Override
    public String getMethod() {
        return "videoCallMeetClinic";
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
