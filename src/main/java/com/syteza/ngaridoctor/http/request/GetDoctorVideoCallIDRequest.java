/*
 * Sends doctorId and domain, in that order, to getDoctorVideoCallID on mc.videoService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","domain"})
public class GetDoctorVideoCallIDRequest implements BaseRequest {
    public int doctorId;
    public String domain;
    @Override
    public String getMethod() {
        return "getDoctorVideoCallID";
    }

    @Override
    public Type getResponseClass() {
        // No response type is declared here, unlike most requests in this package.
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
