/*
 * Sends doctId with modleNum and formNum to eh.followQueryService's
 * findFormAndModuleWithLimitAndCount and parses the reply as FindFormListAndModuleListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindFormListAndModuleListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctId","modleNum","formNum"})
public class FindFormListAndModuleListRequest implements BaseRequest {
    public int doctId;
    public int modleNum;
    // No defaults: each count is 0 unless set, and the JSON names keep the spellings doctId and
    // modleNum.
    public int formNum;

    @Override
    public Type getResponseClass() {
        return FindFormListAndModuleListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findFormAndModuleWithLimitAndCount";
    }

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
