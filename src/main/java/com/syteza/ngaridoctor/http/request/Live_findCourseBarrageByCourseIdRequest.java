/*
 * Describes a call to findCourseBarrageByCourseId on live.courseMsgService for one course, with
 * index, limit and a date string; the reply maps to Live_findCourseBarrageByCourseIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Live_findCourseBarrageByCourseIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"courseId","index","limit","date"})

public class Live_findCourseBarrageByCourseIdRequest implements BaseRequest{
    public int courseId;
    public  int index;
    public  int limit;
    // A plain String: no date format is checked or applied here, so the caller must supply
    // whatever text the service expects.
    public  String date;

    @Override
    public Type getResponseClass() {
        return Live_findCourseBarrageByCourseIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findCourseBarrageByCourseId";
    }

    @Override
    public String getServiceId() {
        return "live.courseMsgService";
    }
}
