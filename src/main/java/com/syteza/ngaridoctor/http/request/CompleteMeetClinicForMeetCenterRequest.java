/*
 * Describes the call that ends a meeting clinic for the center, with the meeting clinic id and
 * result id as its only data, sent in the order fixed by the annotation; no response type or URL
 * is given.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 完成远程会诊
 */

@JsonPropertyOrder({"meetclinicId", "resultId"})
public class CompleteMeetClinicForMeetCenterRequest implements BaseRequest {
    public int meetclinicId;
    public int  resultId;
    @Override
    public String getServiceId() {
        return "mc.meetClinicResultService";
    }

    @Override
    public String getMethod() {
        return "endMeetClinicForCenter";
    }

    // The return type is narrowed to a Serializable class, but the method still returns null.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
