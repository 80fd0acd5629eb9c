/*
 * Requests the material a doctor's course form needs, keyed by organ id. It is sent as method
 * getCourseParamForDoctor of live.courseConfigService.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.CourseConfigService_getCourseParamForDoctorResponse;
import java.lang.reflect.Type;

/**
 * 医生课程录入所需要的材料 live.courseConfigService.getCourseParamForDoctor
 */
@JsonPropertyOrder({"organId"})
public class CourseConfigService_getCourseParamForDoctorRequest implements BaseRequest {
    // An Integer, so it can be left null, unlike the int fields of the other requests, which
    // default to 0.
    public Integer organId;

    @Override
    public Type getResponseClass() {
        // The reply is read into this response type.
        return CourseConfigService_getCourseParamForDoctorResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getCourseParamForDoctor";
    }

    @Override
    public String getServiceId() {
        return "live.courseConfigService";
    }
}
