/*
 * Carries a chat list query, with type written before doctorId, for the querySessionList call on
 * eh.session, and declares QuerySessionListResponse as the reply class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QuerySessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="session.querySessionList ">

/**
 * Method: querySessionList
 * Description: 聊天列表
 *
 * sessionService
 */
@JsonPropertyOrder({"type", "doctorId"})
public class QuerySessionList implements BaseRequest {


    /**
     * type : 1
     * doctorId : 810229
     */


    public int type;
    public String doctorId;

    // Presets type to 1, so callers only need to fill doctorId; type stays public and non-final
    // and can still be changed.
    public QuerySessionList() {
        type = 1;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QuerySessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "querySessionList";
    }

    @Override
    public String getServiceId() {
        return "eh.session";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
