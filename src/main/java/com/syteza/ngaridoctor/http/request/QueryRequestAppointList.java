/*
 * Carries the same six leading fields as QueryAppointRecordList, written in the same order, to the
 * same service, and with the same AppointBeanListResponse reply class. It lacks the patientIdCard,
 * jobNumber and organId fields and calls a different method.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="appointRecord.queryRequestAppointListWithMpiId ">
/**
 * Method: queryRequestAppointListWithMpiId
 * Description: 申请列表
 */

@JsonPropertyOrder({"doctorId", "flag", "mark", "start", "limit", "mpid"})
public class QueryRequestAppointList  implements BaseRequest {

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
    // Page size defaults to 10, while start, flag and mark stay 0 unless the caller sets them.
    public int limit = 10;
    public String mpid;




    @Override
    public Class<? extends Serializable> getResponseClass() {
        return AppointBeanListResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryRequestAppointListWithMpiId";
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
