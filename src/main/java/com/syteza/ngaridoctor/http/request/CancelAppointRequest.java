/*
 * Sends cancelAppointWithCancelType to appoint.cancelAppointRecordService with the appointment
 * source id, the doctor's id and name, a reason and a cancel type, in the listed key order.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"appointSourceId", "doctorId", "doctorName", "cancelReason", "cancelType"})
public class CancelAppointRequest implements BaseRequest
{
    public int appointSourceId;
    // Defaults to 1, so a caller that never sets cancelType sends 1.
    public int cancelType = 1;// 0：正常退号，1：异常申请退号,-1：无约退
    public String doctorId;
    public String doctorName;
    public String cancelReason;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "cancelAppointWithCancelType";
    }

    @Override
    public String getServiceId() {
        return "appoint.cancelAppointRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
