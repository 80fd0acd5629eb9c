/*
 * Requests one page of a course's sign-ups, as method getCourseMemberByCourseId of
 * live.courseMemberService. The reply is read into CourseMember, a list of MemberBean.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.bean.CourseMember;
import java.lang.reflect.Type;

/**
 * 课程报名人员列表 live.courseMemberService.getCourseMemberByCourseId
 */
@JsonPropertyOrder({"courseId", "index", "limit"})
public class CourseMemberService_getCourseMemberByCourseIdRequest implements BaseRequest {
    // courseId, index and limit are written in this order; index and limit are sent as given, with
    // no check here.
    public int courseId;
    public int index;
    public int limit;

    @Override
    public Type getResponseClass() {
        return CourseMember.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getCourseMemberByCourseId";
    }

    @Override
    public String getServiceId() {
        return "live.courseMemberService";
    }
}
