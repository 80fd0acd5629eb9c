/*
 * Describes a call to findCourseAdminMsgForDoctor on live.courseMsgService for one course, using
 * flag, limit and uuid; the reply maps to Live_findCourseAdminMsgForDoctorResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Live_findCourseAdminMsgForDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes courseId, flag, limit, then uuid; the three ints always appear, as 0 if unset,
 * while uuid is the only field that can be null.
 */
@JsonPropertyOrder({"courseId","flag","limit","uuid"})
public class Live_findCourseAdminMsgForDoctorRequest  implements  BaseRequest {
    public  int courseId;
    public  int flag;
    public  int limit;
    public  String uuid;

    @Override
    public Type getResponseClass() {
        return Live_findCourseAdminMsgForDoctorResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findCourseAdminMsgForDoctor";
    }

    @Override
    public String getServiceId() {
        return "live.courseMsgService";
    }
}
