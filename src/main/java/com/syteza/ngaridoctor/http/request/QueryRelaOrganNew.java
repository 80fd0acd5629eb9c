/*
 * Carries organId, bussType and area, written in that order, for the queryRelaOrganNew call on
 * eh.organ, and declares QueryRelaOrganNewResponse as the reply class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Method: queryRelaOrganNew
 * Description: 跟某个医生有转诊关系的所有医院
 *
 * @param organId 机构id
 */
@JsonPropertyOrder({"organId", "bussType", "area"})
public class QueryRelaOrganNew implements BaseRequest {

    /**
     * organId : 650
     * bussType : 1
     */


    public int organId;
    public int bussType;
    // Defaults to "33", the same default that QueryConsultationCenterOrganRequest gives its area;
    // both int fields start at 0.
    public String area = "33";

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryRelaOrganNew";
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
