/*
 * Request descriptor that asks whether a consult has ended; consultId is its only parameter, and
 * the reply is read into ConsultMessageService_checkConsultStatusResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ConsultMessageService_checkConsultStatusResponse;

import java.lang.reflect.Type;

/**
 * check当前会诊是否已经结束
 */

public class ConsultMessageService_checkConsultStatusRequset implements BaseRequest {

    /**
     * 会诊单号
     */
    public int consultId;

    @Override
    public String getServiceId() {
        return "consult.consultMessageService";
    }

    @Override
    public String getMethod() {
        return "checkConsultStatus";
    }

    @Override
    public Type getResponseClass() {
        return ConsultMessageService_checkConsultStatusResponse.class;
    }

    /**
     * No URL is given, so only the service id and method name identify this call.
     */
    @Override
    public String getUrl() {
        return null;
    }


}
