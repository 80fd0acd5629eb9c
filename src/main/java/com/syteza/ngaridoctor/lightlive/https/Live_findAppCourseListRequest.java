/*
 * Requests one page of a doctor's live courses, as method findAppCourseList of
 * live.liveCourseService.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.Live_findAppCourseListResponse;
import java.lang.reflect.Type;

/**
 * 医生的直播课程列表 live.liveCourseService.findAppCourseList
 */
@JsonPropertyOrder({"doctorId", "index", "limit"})
public class Live_findAppCourseListRequest implements BaseRequest {
    // doctorId, index and limit are written in this order and sent as given.
    public int doctorId;
    public int index;
    public int limit;

    @Override
    public Type getResponseClass() {
        // The offline course list request reads its reply into this same type.
        return Live_findAppCourseListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findAppCourseList";
    }

    @Override
    public String getServiceId() {
        return "live.liveCourseService";
    }
}
