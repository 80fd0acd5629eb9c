/*
 * Requests a course's sign-up fields, as method findLiveCoursePropsByCourseId of
 * live.liveCoursePropsService. The reply is read into FindLiveCoursePropsByCourseIdResponse.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.FindLiveCoursePropsByCourseIdResponse;
import java.lang.reflect.Type;

/**
 * 课程的报名信息项 live.liveCoursePropsService.findLiveCoursePropsByCourseId
 */
@JsonPropertyOrder({"courseId"})
public class LiveCoursePropsService_findLiveCoursePropsByCourseIdRequest implements BaseRequest {
    // The only field sent; left unset, it goes as 0.
    public int courseId;

    @Override
    public Type getResponseClass() {
        return FindLiveCoursePropsByCourseIdResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findLiveCoursePropsByCourseId";
    }

    @Override
    public String getServiceId() {
        return "live.liveCoursePropsService";
    }
}
