/*
 * Describes a getAppointMeetingRoomToMap call on mc.videoService that sends a tel clinic id and a
 * platform and expects a MeetingRoomNumberResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MeetingRoomNumberResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 会议室编号
 */

@JsonPropertyOrder({"telClinicId", "platform"})
public class GetMeetingRoomNumberRequest implements BaseRequest {

    // Both fields are strings and stay null until set.
    public String telClinicId;
    public String platform;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return MeetingRoomNumberResponse.class;
    }

    @Override
    public String getMethod() {
        return "getAppointMeetingRoomToMap";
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
