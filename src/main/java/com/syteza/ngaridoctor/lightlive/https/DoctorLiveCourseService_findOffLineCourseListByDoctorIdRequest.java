/*
 * Requests one page of a doctor's offline courses, as method findOffLineCourseListByDoctorId of
 * live.doctorLiveCourseService.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.Live_findAppCourseListResponse;
import java.lang.reflect.Type;

/**
 * 医生的线下课程列表 live.doctorLiveCourseService.findOffLineCourseListByDoctorId
 */
@JsonPropertyOrder({"doctorId", "index", "limit"})
public class DoctorLiveCourseService_findOffLineCourseListByDoctorIdRequest implements BaseRequest {
    // doctorId, index and limit are written in this order and sent as given.
    public int doctorId;
    public int index;
    public int limit;

    @Override
    public Type getResponseClass() {
        // Shares its reply type with the live course list request, so both lists are read into
        // Live_findAppCourseListResponse.
        return Live_findAppCourseListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findOffLineCourseListByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "live.doctorLiveCourseService";
    }
}
