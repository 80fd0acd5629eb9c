/*
 * Sends meetclinicId and doctorid to videoCallMeetingValvirex on mc.videoService, expecting a
 * VideoCallMeetingValvirexResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VideoCallMeetingValvirexResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * @desc 会诊电话会议
 * */
@JsonPropertyOrder(value = {"meetclinicId", "doctorid"})
public class VideoCallMeetingValvirex implements BaseRequest{
    public int meetclinicId;
    // doctorid is lower-case here, unlike doctorId elsewhere. The JSON name follows the field and
    // the annotation, so renaming it changes the key that is sent.
    public int doctorid;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return VideoCallMeetingValvirexResponse.class;
    }

    @Override
    public String getMethod() {
        return "videoCallMeetingValvirex";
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
