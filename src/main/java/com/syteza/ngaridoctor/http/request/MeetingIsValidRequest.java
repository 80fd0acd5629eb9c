/*
 * Describes a call to meetingIsValid on mc.videoService for a single meetclinic id; the reply maps
 * to MeetingIsValidResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;

import java.io.Serializable;

public class MeetingIsValidRequest implements BaseRequest {

    /**
     * The only field, so it is the whole payload; left unset, it sends 0.
     */
    public int meetclinicId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return MeetingIsValidResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "meetingIsValid";
    }

    @Override
    public String getServiceId() {
        return "mc.videoService";
    }
}
