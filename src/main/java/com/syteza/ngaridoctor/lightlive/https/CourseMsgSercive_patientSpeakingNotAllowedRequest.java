/*
 * Bars a patient from speaking in a course, as method patientSpeakingNotAllowed of
 * live.courseMsgService. The reply is read as a String.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import java.lang.reflect.Type;

/**
 * 禁止患者在课程中发言，返回 true/false 文本 live.courseMsgService.patientSpeakingNotAllowed
 */
@JsonPropertyOrder({"courseId", "mpiid", "role", "userId"})
public class CourseMsgSercive_patientSpeakingNotAllowedRequest implements BaseRequest {
    public int courseId;
    // Jackson uses the field name as written, so the key sent is "mpiid" in lower case; renaming
    // the field changes the key.
    public String mpiid;
    public String role;
    public String userId;

    @Override
    public Type getResponseClass() {
        return String.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "patientSpeakingNotAllowed";
    }

    @Override
    public String getServiceId() {
        return "live.courseMsgService";
    }
}
