/*
 * Carries searchContent, searchArea and type, written in that order, and returns
 * QueryOrganByDetailTypeResponse as a reflective Type. It shares the eh.queryOrganService id with
 * QueryConsultationCenterOrganRequest but calls a different method.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

//<editor-fold desc="queryOrganService.queryOrganByDetailType ">
@JsonPropertyOrder({"searchContent", "searchArea", "type"})
public class QueryOrganByDetailTypeRequest implements BaseRequest {


    /**
     * searchContent :
     * searchArea :
     * type :
     */

    public String searchContent = "";
    // Both strings start as "" rather than null, and type is 0 until set.
    public String searchArea = "";
    public int type;

    @Override
    public Type getResponseClass() {
        return QueryOrganByDetailTypeResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryOrganByDetailType";
    }

    @Override
    public String getServiceId() {
        return "eh.queryOrganService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
