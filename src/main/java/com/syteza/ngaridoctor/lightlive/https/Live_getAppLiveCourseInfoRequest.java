/*
 * Requests one course's details, as method getAppLiveCourseInfo of live.liveCourseService. The
 * reply holds the course with its share link and invitation-card link.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import java.lang.reflect.Type;

/**
 * 课程详情 live.liveCourseService.getAppLiveCourseInfo
 */
@JsonPropertyOrder({"courseId"})
public class Live_getAppLiveCourseInfoRequest implements BaseRequest {
    public int courseId;

    @Override
    public Type getResponseClass() {
        // This response class sits in the same package, so it needs no import.
        return Live_getAppLiveCourseInfoResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getAppLiveCourseInfo";
    }

    @Override
    public String getServiceId() {
        return "live.liveCourseService";
    }
}
