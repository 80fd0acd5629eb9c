/*
 * Fetches real-time examination sources for an organization item, body part, work type and work
 * date, tied to a check appointment, and reads the reply into CheckSourceList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CheckSourceList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * The annotation, not the field declaration order, sets the order that is sent: organItemId comes
 * first even though bodyCode is declared first.
 */
@JsonPropertyOrder({"organItemId", "bodyCode", "bodyName", "worktype", "workDate", "checkAppointId"})
public class ExaminationSourcefindByThree implements BaseRequest {

    public String bodyCode;
    public String bodyName;
    public int checkAppointId;
    public int organItemId;
    public String workDate;
    public int worktype;

    @Override
    public String getServiceId() {
        return "eh.checkSource";
    }

    @Override
    public String getMethod() {
        return "findRealTimeSource";
    }

    @Override
    public Type getResponseClass() {
        return CheckSourceList.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
