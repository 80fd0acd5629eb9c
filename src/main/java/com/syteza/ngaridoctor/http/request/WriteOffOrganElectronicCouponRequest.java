/*
 * Sends an OffElectronicCoupon under coupon to writeOffOrganElectronicCoupon on
 * eh.commonHisMiddleService, matching the service and method in the class doc, and names no
 * response type.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 核销电子券
 * @method eh.commonHisMiddleService.writeOffOrganElectronicCoupon
 */
public class WriteOffOrganElectronicCouponRequest implements BaseRequest {

    public OffElectronicCoupon coupon;

    @Override
    public String getMethod() {
        return "writeOffOrganElectronicCoupon";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.commonHisMiddleService";
    }

    @Override
    public String getUrl() {
        return null;
    }


    /**
     * Nested payload type: its int ids default to 0 and vcode stays null until set.
     */
    public static class OffElectronicCoupon implements Serializable{

        public String vcode;//合作机构医生ID
        public int doctorId;//医生ID
        public int organId;//机构ID
        public int departmentId;//科室ID
    }
}
