/*
 * Calls findEmploymentList on eh.queryEmploymentService rather than eh.employment, with an int
 * doctorId and oganId, and reads the same FindEmploymentListResponse as FindEmploymentList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","oganId"})
public class FindEmploymentListByOther implements BaseRequest{
    // 0为获取所有关联机构信息， 1为获取除了医生所在医院外的关联机构
     public int oganId;
     // The annotation puts doctorId ahead of oganId when Jackson writes them, though the fields
     // are declared the other way round.
     public int doctorId;

    public FindEmploymentListByOther(){

    }

    @Override
    public Type getResponseClass() {
        return FindEmploymentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findEmploymentList";
    }

    @Override
    public String getServiceId() {
        return "eh.queryEmploymentService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
