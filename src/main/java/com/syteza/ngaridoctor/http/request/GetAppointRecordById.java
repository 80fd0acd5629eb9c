/*
 * Request for "getAppointRecordInfoById" on "eh.appointRecord" with AppointRecordResponse as the
 * reply type; its one payload field is appointRecordId.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointRecordResponse;

import java.lang.reflect.Type;

/**
 * 根据预约id获取详情
 *
 */
public class GetAppointRecordById implements BaseRequest{

    /**
     * An int, so an unset request carries record id 0.
     */
    public int appointRecordId ;

    @Override
    public Type getResponseClass() {
        return AppointRecordResponse.class;
    }

    @Override
    public String getMethod() {
        return "getAppointRecordInfoById";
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
