/*
 * Requests the patients a doctor can share a course to, as method
 * findUnfinishedConsultForShareLiveCourse of service consult.consultService. ShareListActivity
 * adds the reply, read into the response type below, to its list.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.ConsultService_findUnfinishedConsultForShareLiveCourseResponse;
import java.lang.reflect.Type;

/**
 * 可分享课程的患者 consult.consultService.findUnfinishedConsultForShareLiveCourse; type 0 咨询, 1 随访
 */
@JsonPropertyOrder({"doctorId", "type"})
public class ConsultService_findUnfinishedConsultForShareLiveCourseRequest implements BaseRequest {
    // Jackson writes public fields under their own names in the order the annotation fixes, so
    // renaming or reordering them changes what is sent.
    public int doctorId;
    // 0 or 1, as passed in from ShareListActivity.
    public int type;

    @Override
    public Type getResponseClass() {
        return ConsultService_findUnfinishedConsultForShareLiveCourseResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findUnfinishedConsultForShareLiveCourse";
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }
}
