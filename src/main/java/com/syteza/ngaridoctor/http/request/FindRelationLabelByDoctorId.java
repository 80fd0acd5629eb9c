/*
 * Sends one doctor id to "findRelationLabelByDoctorId" on "eh.relationLabel"; it has no
 * JsonPropertyOrder and its getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

/**
 * 查询医生的关系分类
 *
 */
public class FindRelationLabelByDoctorId implements BaseRequest {

    /**
     * The only field, so it forms the whole payload.
     */
    public String doctorId;

    @Override
    public String getMethod() {
        return "findRelationLabelByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.relationLabel";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
