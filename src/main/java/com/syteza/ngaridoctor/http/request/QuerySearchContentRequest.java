/*
 * Carries doctorId and bussType, written in that order, for the findContentByMpiIdAndBussType call
 * on eh.searchContent, with QuerySearchContentResponse as the declared reply class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Method: findContentByMpiIdAndBussType
 *
 * @param doctorId 医生ID
 * @param bussType 搜索类型 1分组，2开方时的搜索，3转诊时的搜索
 */
@JsonPropertyOrder({"doctorId", "bussType"})
public class QuerySearchContentRequest implements BaseRequest {


    // Both arguments are ints, so an unset value is written as 0 rather than null.
    public int doctorId;
    public int bussType;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QuerySearchContentResponse.class;
    }

    @Override
    public String getMethod() {
        return "findContentByMpiIdAndBussType";
    }

    @Override
    public String getServiceId() {
        return "eh.searchContent";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
