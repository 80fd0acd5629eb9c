/*
 * Creates or updates a course, as method createOrUpdateCourse of live.liveCourseService. The whole
 * course goes as one nested object under the key "bean".
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.response.Live_createOrUpdateCourseResponse;
import java.lang.reflect.Type;

/**
 * 创建或更新课程 live.liveCourseService.createOrUpdateCourse
 */
@JsonPropertyOrder({"bean"})
public class Live_createOrUpdateCourseRequest implements BaseRequest {
    // The CourseBean is written as a nested object, so changes to its public fields change what is
    // sent.
    public CourseBean bean;

    @Override
    public Type getResponseClass() {
        return Live_createOrUpdateCourseResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "createOrUpdateCourse";
    }

    @Override
    public String getServiceId() {
        return "live.liveCourseService";
    }
}
