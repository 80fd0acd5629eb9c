/*
 * Sends one organid to "getApplyReferralDateNum" on "ts.transfer"; it names no response type and
 * has no JsonPropertyOrder.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

/**
 * 判断多少天内不能申请
 */
public class GetApplyReferralDateNumRequest implements BaseRequest {
    /**
     * The whole payload, keyed with the lowercase spelling organid.
     */
    public int organid;

    @Override
    public String getMethod() {
        return "getApplyReferralDateNum";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ts.transfer";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
