/*
 * Asks whether a course may be edited, as method confirmCourseCanEdit of
 * live.doctorLiveCourseService. Unlike the delete check, its reply is read into
 * DoctorLiveCourseService_confirmCourseCanEditResponse.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.DoctorLiveCourseService_confirmCourseCanEditResponse;
import java.lang.reflect.Type;

/**
 * 确认课程能否编辑 live.doctorLiveCourseService.confirmCourseCanEdit
 */
@JsonPropertyOrder({"doctorId", "courseId"})
public class DoctorLiveCourseService_confirmCourseCanEditRequest implements BaseRequest {
    // doctorId is written first, then courseId; unset ids go as 0.
    public int doctorId;
    public int courseId;

    @Override
    public Type getResponseClass() {
        return DoctorLiveCourseService_confirmCourseCanEditResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "confirmCourseCanEdit";
    }

    @Override
    public String getServiceId() {
        return "live.doctorLiveCourseService";
    }
}
