/*
 * Describes a call to findCourseAssistantList on live.courseMemberService for one doctor and
 * course, with index and limit fields; the reply maps to Live_courseMemberServiceResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Live_courseMemberServiceResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes the properties in this listed order, which here matches the order of declaration.
 */
@JsonPropertyOrder({"doctorId","courseId","index","limit"})
public class Live_courseMemberServiceRequest implements BaseRequest {
    public int doctorId;
    public int courseId;
    public int index;
    // All four fields are primitive ints, so an unset field is sent as 0 rather than omitted.
    public int limit;
    @Override
    public Type getResponseClass() {
        return Live_courseMemberServiceResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findCourseAssistantList";
    }

    @Override
    public String getServiceId() {
        return "live.courseMemberService";
    }
}
