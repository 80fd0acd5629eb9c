/*
 * Calls "getNewAppointRecordInfoDoctorSign" on "eh.appointRecord" with an appointment id, doctor
 * id, isNotOnline, jobNumber and organId, expecting an AppointRecordResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * @brief 通过预约单id获取预约单详情
 */
@JsonPropertyOrder({"appointRecordId", "doctorId"})
public class GetAppointRecordInfoDoctorSignRequest implements BaseRequest {

    public int appointRecordId;
    public int doctorId;
    /**
     * 是否带号,默认0
     */
    public int isNotOnline = 0;

    // Not named in the property order, so jobNumber, isNotOnline and organId follow the two listed
    // properties in Jackson's default order; jobNumber is null until set.
    public String jobNumber;

    public int organId;
    @Override
    public Type getResponseClass() {
        return AppointRecordResponse.class;
    }

    @Override
    public String getMethod() {
        return "getNewAppointRecordInfoDoctorSign";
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
