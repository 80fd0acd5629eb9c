/*
 * Request for addmessageForPhoneConsult on consult.consultMessageService, holding an id and
 * message content. Its BaseRequest overrides supply the method and service names and declare no
 * URL or response type.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 询问消息发送
 */
@JsonPropertyOrder({"id", "content"})
public class ConsultMessageService_addmessageForPhoneConsultResquest implements BaseRequest {

    // Serialized before content, as the JsonPropertyOrder annotation fixes.
    public int    id;
    public String content;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "addmessageForPhoneConsult";
    }

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
