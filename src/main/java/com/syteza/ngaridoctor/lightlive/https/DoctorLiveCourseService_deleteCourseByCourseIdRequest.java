/*
 * Deletes a course by id, as method deleteCourseByCourseId of live.doctorLiveCourseService. The
 * reply is read as a String.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import java.lang.reflect.Type;

/**
 * 删除课程 live.doctorLiveCourseService.deleteCourseByCourseId
 */
@JsonPropertyOrder({"doctorId", "courseId"})
public class DoctorLiveCourseService_deleteCourseByCourseIdRequest implements BaseRequest {
    // Same two fields in the same order as the can-delete check, so the ids used there can be
    // reused here.
    public int doctorId;
    public int courseId;

    @Override
    public Type getResponseClass() {
        return String.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "deleteCourseByCourseId";
    }

    @Override
    public String getServiceId() {
        return "live.doctorLiveCourseService";
    }
}
