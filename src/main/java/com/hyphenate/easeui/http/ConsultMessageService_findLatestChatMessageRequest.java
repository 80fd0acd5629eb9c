package com.hyphenate.easeui.http;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes these four properties in this order, ahead of any others.
 */
@JsonPropertyOrder({"requestMode", "sessionId", "index", "limit"})
public class ConsultMessageService_findLatestChatMessageRequest implements BaseRequest {

    // This service name, together with getMethod(), names the remote call. The reply parses into
    // the matching Response class. It names the call and is not one of its arguments.
    @JsonIgnore
    public String ServiceId = "consult.consultMessageService";

    @Override
    public String getServiceId() {
        return ServiceId;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return ConsultMessageService_findLatestChatMessageResponse.class;
    }

    @Override
    public String getMethod() {
        return "findLatestChatMessage";
    }

    @Override
    public String getUrl() {
        return null;
    }

    public String sessionId; /*本地会话Id*/
    public int index;    /*消息页码，从第0页开始*/
    public int limit;   /*分页大小*/
    public int requestMode;
}
