/*
 * Asks whether a course may be deleted, as method confirmCourseCanDelete of
 * live.doctorLiveCourseService.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import java.lang.reflect.Type;

/**
 * 确认课程能否删除，不能删除时返回 609 live.doctorLiveCourseService.confirmCourseCanDelete
 */
@JsonPropertyOrder({"doctorId", "courseId"})
public class DoctorLiveCourseService_confirmCourseCanDeleteRequest implements BaseRequest {
    // doctorId is written first, then courseId, as the annotation orders.
    public int doctorId;
    public int courseId;

    @Override
    public Type getResponseClass() {
        // Read as plain String text rather than into a response class.
        return String.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "confirmCourseCanDelete";
    }

    @Override
    public String getServiceId() {
        return "live.doctorLiveCourseService";
    }
}
