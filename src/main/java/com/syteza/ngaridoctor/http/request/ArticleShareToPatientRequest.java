/*
 * Sends shareInformation to eh.informationService with a doctor id, message text, an allFlag
 * switch, a type, a label name, lists of checked and unchecked ids, and an OtherInfoMap, with keys
 * written in the listed order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder(value =
        {"doctorId", "msg", "allFlag", "type", "labelName", "checkList", "unCheckList", "info"})
public class ArticleShareToPatientRequest implements BaseRequest {

    public int doctorId;
    public String msg;
    // allFlag is a primitive boolean, so it is sent as false when it is never set.
    public boolean allFlag;
    public int type;
    public String labelName;
    public ArrayList<String> checkList;
    public ArrayList<String> unCheckList;
    public OtherInfoMap info;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "shareInformation";
    }

    @Override
    public String getServiceId() {
        return "eh.informationService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
