/*
 * Request descriptor for a doctor message tied to a consult. Its fields are written in the fixed
 * order uuid, bussType, inquireId, msgType, msg. getResponseClass returns null, so no response
 * type is declared.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * consult.consultMessageService#doctorSendMsgWithConsultId
 */
@JsonPropertyOrder({"uuid", "bussType", "inquireId", "msgType", "msg"})
public class ReceiveMessageFromDoctor implements BaseRequest {
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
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


    public String uuid; //医生端手机消息唯一id
    public String bussType;//业务类型 string类型
    // An int, so it is 0 until set.
    public int inquireId;//问诊单编号
    public int msgType;//消息类型
    public String msg;//消息内容
}
