/*
 * Marks a doctor's supplementary message as read, found by its uuid within an inquiry; it names
 * the same service as the consult status check but a different method.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 医生补充资料已读
 */
@JsonPropertyOrder({"uuid","inquireId"})
public class ConsultMessage_updateAdditionalMessStatusRequset implements BaseRequest {
    /**
     * message唯一的关键字  uuid
     */
    public String uuid;
    /**
     * 问诊单号
     */
    public int inquireId;

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    @Override
    public String getMethod() {
        return "updateAdditionalMessStatus";
    }

    // Null here means no type is named for reading a reply to this call.
    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
