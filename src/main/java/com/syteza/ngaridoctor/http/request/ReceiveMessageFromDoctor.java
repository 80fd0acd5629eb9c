/*
 * Carries a doctor's message for the doctorSendMsgWithConsultId call on eh.consultMessageService,
 * with its five fields written in the listed order and no reply class declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="consultMessageService.doctorSendMsgWithConsultId ">
@JsonPropertyOrder({"uuid", "bussType", "inquireId", "msgType", "msg"})
public class ReceiveMessageFromDoctor implements BaseRequest {


    /**
     * uuid : 2017061416243205
     * bussType : doctor
     * inquireId : 2
     * msgType : 17
     * msg : {"msgType":16,"context":"\u6211\u8bf4\u70b9\u4ec0\u4e48"}
     */


    public String uuid;
    public String bussType;
    public int inquireId;
    public int msgType;
    // msg is a plain String, so a JSON payload like the one in the example must first be turned
    // into text, and Jackson then writes it as an escaped string value.
    public String msg;

    @Override
    public String getMethod() {
        return "doctorSendMsgWithConsultId";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.consultMessageService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
