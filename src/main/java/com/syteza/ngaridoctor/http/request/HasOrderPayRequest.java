/*
 * Describes a hasOrderPay call on mc.cloudAppointRecordService that sends an int doctor id;
 * getResponseClass and getUrl both return null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

/**
 * 获取是否有待支付的电话问诊
 */

public class HasOrderPayRequest implements BaseRequest {
    public int doctorId;
    @Override
    public String getMethod() {
        return "hasOrderPay";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
