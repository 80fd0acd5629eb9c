/*
 * Describes a call to doctorFinishLiveCourse on live.liveCourseService, identified only by
 * courseId; no response type or URL is given.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class Live_doctorFinishLiveCourseRequest implements BaseRequest {
    /**
     * A primitive int, so a request built without setting it sends course id 0.
     */
    public int courseId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "doctorFinishLiveCourse";
    }

    @Override
    public String getServiceId() {
        return "live.liveCourseService";
    }
}
