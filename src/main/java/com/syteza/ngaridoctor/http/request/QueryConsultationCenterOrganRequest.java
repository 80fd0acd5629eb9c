/*
 * Carries searchContent and area, written by Jackson in that order, for the call named by
 * getServiceId and getMethod. It declares QueryRelaOrganNewResponse as the reply class, which
 * QueryRelaOrganNew and QueryRelaOrganForCloud also use.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="queryOrganService.queryOrganForMeetCenter ">
@JsonPropertyOrder({"searchContent", "area"})
public class QueryConsultationCenterOrganRequest implements BaseRequest {


    /**
     * searchContent : 26
     * area : 330326
     */


    public String searchContent;
    // Defaults to "33" unless the caller overwrites it; searchContent has no default and stays
    // null.
    public String area = "33";

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryOrganForMeetCenter";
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
