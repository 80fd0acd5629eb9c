/*
 * Uses the same fields, key order and method name as CancelAppointRequest but targets
 * mc.cancelCloudAppointService instead of appoint.cancelAppointRecordService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"appointSourceId", "doctorId", "doctorName", "cancelReason", "cancelType"})
public class CancelRemoteAppointRequest implements BaseRequest
{
    public int appointSourceId;
    // As in CancelAppointRequest, cancelType is 1 unless it is set, and appointSourceId is 0 when
    // it is left unset.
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
        return "mc.cancelCloudAppointService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
