/*
 * Ends a consult by its id through the doctor finish-consult service; only inqrieId is sent, and
 * nothing is read back.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

/**
 * 结束会诊
 */

public class EndInquireRequest implements BaseRequest {

    /**
     * 会诊单号
     */
    public int inqrieId;

    @Override
    public String getServiceId() {
        return "consult.doctorFinishConsultService";
    }

    @Override
    public String getMethod() {
        return "endConsultByConsultId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }


}
