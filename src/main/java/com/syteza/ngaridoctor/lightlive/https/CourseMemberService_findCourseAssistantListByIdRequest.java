/*
 * Requests a course's assistant list, as method findCourseAssistantListById of
 * live.courseMemberService. The reply is read into PatientList.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.PatientList;
import java.lang.reflect.Type;

/**
 * 课程助理列表 live.courseMemberService.findCourseAssistantListById
 */
@JsonPropertyOrder({"doctorId", "courseId"})
public class CourseMemberService_findCourseAssistantListByIdRequest implements BaseRequest {
    // Both ids are ints, written in the annotated order; unset, they go as 0.
    public int doctorId;
    public int courseId;

    @Override
    public Type getResponseClass() {
        return PatientList.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findCourseAssistantListById";
    }

    @Override
    public String getServiceId() {
        return "live.courseMemberService";
    }
}
