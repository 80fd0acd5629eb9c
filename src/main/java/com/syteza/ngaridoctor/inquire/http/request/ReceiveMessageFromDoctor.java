/*
 * Request for the doctorSendMsgWithConsultId method of consult.consultMessageService, carrying a
 * message's uuid, business type, inquiry id, message type and body.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"uuid", "bussType", "inquireId", "msgType", "msg"})
public class ReceiveMessageFromDoctor implements BaseRequest {
    public String uuid;
    public String bussType;
    public int inquireId;
    public int msgType;
    public String msg;
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "doctorSendMsgWithConsultId";
    }

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    // The narrower Class return type is a legal override of getResponseClass, since Class
    // implements Type. Returning null declares no response type.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

}
