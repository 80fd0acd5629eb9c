/*
 * Describes one call to method getTodayManageMsgSendFlag on service eh.consultSetService, with the
 * doctor id as its only field. It names no URL of its own.
 */
package com.syteza.ngaridoctor.http.response.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder("doctorid")
public class ConsultSetService_GetTodayManageMsgSendFlag implements BaseRequest {
    public int doctorId;

    @Override
    public String getServiceId() {
        return "eh.consultSetService";
    }

    @Override
    public String getMethod() {
        return "getTodayManageMsgSendFlag";
    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * Returns null, so this request names no type for its response.
     */
    @Override
    public Type getResponseClass() {
        return null;
    }
}
