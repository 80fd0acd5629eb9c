/*
 * Describes a call to getLiveCourseDetail on live.liveCourseService by course id, type and doctor;
 * the reply maps to Live_getLiveCourseDetailResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Live_getLiveCourseDetailResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"courseId", "type", "doctorId"})
public class Live_getLiveCourseDetailRequest implements  BaseRequest {

    public  int courseId;
    public  int type;
    // Unlike the int fields beside it, doctorId is a String, so it is written as JSON text and can
    // be null.
    public  String doctorId;

    @Override
    public Type getResponseClass() {
        return Live_getLiveCourseDetailResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getLiveCourseDetail";
    }

    @Override
    public String getServiceId() {
        return "live.liveCourseService";
    }
}
