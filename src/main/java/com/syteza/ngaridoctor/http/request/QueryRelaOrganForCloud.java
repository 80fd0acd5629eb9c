/*
 * Carries the arguments for the queryRelaOrganForCloud call on eh.organ. Jackson writes doctorId,
 * organId, bussType, searchContent and searchArea in that order, and the declared reply class is
 * QueryRelaOrganNewResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="organ.queryRelaOrganForCloud ">
@JsonPropertyOrder({"doctorId", "organId", "bussType", "searchContent", "searchArea"})
public class QueryRelaOrganForCloud implements BaseRequest {
    /**
     * searchContent : 26
     * doctorId : 811146
     * organId : 26
     * bussType : 3
     */


    public String searchContent;
    public int doctorId;
    public int organId;
    // Unlike the int bussType of QueryRelaOrganNew, this one is a String, so it can hold a
    // comma-joined list such as "1,2".
    public String bussType;//查询开通云门诊的医院需要传入0，查询开通转诊的医院需要传入“1,2”，查询开通双向预约的医院需要传入bussType 3  ，查询开通网络会诊的医院需要传入bussType 4
    public String searchArea;//地区编号 开通云门诊的需要传，否则不用传
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryRelaOrganForCloud";
    }

    @Override
    public String getServiceId() {
        return "eh.organ";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
