/*
 * Describes one call to method updateTodayManageMsgSendFlag on service eh.consultSetService, with
 * a doctor id and a boolean flag as its fields. It names no URL and no response type; both getters
 * return null.
 */
package com.syteza.ngaridoctor.http.response.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"flag", "doctorid"})
public class ConsultSetService_UpdateTodayManageMsgSendFlag implements BaseRequest {
    public int doctorId;
    // The new value to send for the doctor; when it is not set it stays false, as Java fields do
    // by default.
    public boolean flag;

    @Override
    public String getServiceId() {
        return "eh.consultSetService";
    }

    @Override
    public String getMethod() {
        return "updateTodayManageMsgSendFlag";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
