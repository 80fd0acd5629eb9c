/*
 * Describes a getOnlineClinicRoom call on mc.videoService that sends a patient name and expects a
 * MeetingRoomNumberResponse, the same reply type that GetMeetingRoomNumberRequest uses on that
 * service.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MeetingRoomNumberResponse;

import java.lang.reflect.Type;

public class GetOnlineClinicRoom implements BaseRequest {
    public String patientName;

    @Override
    public Type getResponseClass() {
        return MeetingRoomNumberResponse.class;
    }

    @Override
    public String getMethod() {
        return "getOnlineClinicRoom";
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
