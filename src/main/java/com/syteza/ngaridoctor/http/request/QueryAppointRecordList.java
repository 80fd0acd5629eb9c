/*
 * Carries the arguments of an appointment list query to the call named by getServiceId and
 * getMethod, and declares AppointBeanListResponse as its reply type. @JsonPropertyOrder fixes the
 * order in which Jackson writes the nine public fields, from doctorId through organId.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="appointRecord.queryNewAppointRecordListWithMpiId ">
/**
 * Method: queryNewAppointRecordListWithMpiId
 * Description: 查询列表
 */
@JsonPropertyOrder({"doctorId", "flag", "mark", "start", "limit", "mpid", "patientIdCard", "jobNumber", "organId"})
public class QueryAppointRecordList implements BaseRequest {

    /**
     * 预约挂号列表
     */


    /**
     * doctorId : 810229
     * flag : 1
     * mark : 0
     * start : 1
     * limit : 10
     * mpid : 5860dc966c93750ec049f9d6
     */


    public String doctorId;
    public int flag;
    public int mark;
    public int start;
    // Page size defaults to 10, while start is an int and stays 0 unless set.
    public int limit = 10;
    public String mpid;
    // These three default to empty strings rather than null, so an unset value is written as ""
    // instead of null.
    public String patientIdCard = "";
    public String jobNumber = "";
    public String organId = "";


    @Override
    public Class<? extends Serializable> getResponseClass() {
        return AppointBeanListResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryNewAppointRecordListWithMpiId";
    }

    @Override
    public String getServiceId() {
        return "eh.appointRecord";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
