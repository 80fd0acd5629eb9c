/*
 * Builds a paged request to method findRelationPatientsWithPage on service eh.relationDoctor for
 * the patients linked to one doctor. The reply is read as FindConcernPatientsResponse. The fields
 * are written in the order doctorId, start, limit, which matches the names in the annotation.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response.FindConcernPatientsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 查询与医生建立好友关系的用户列表(分页)
 */
@JsonPropertyOrder({"doctorId", "start", "limit"})
public class FindRelationPatientsWithPage implements BaseRequest {
    /**
     * 医生工号
     */
    public String doctorId;
    // Page size, 10 unless the caller changes it.
    public int limit = 10;
    // Offset of the first row; it starts at 0, so the first page needs no setting. For the second
    // page at the default size, set it to 10.
    public int start;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        // The class the reply is bound to; changing it changes how every caller reads the result.
        return FindConcernPatientsResponse.class;
    }

    @Override
    public String getMethod() {
        return "findRelationPatientsWithPage";

    }

    @Override
    public String getServiceId() {
        return "eh.relationDoctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
