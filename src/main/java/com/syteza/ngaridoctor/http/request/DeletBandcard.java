/*
 * Deletes a bank card by its bankId; no response type or URL is given, so only the service and
 * method names describe the call.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

//根据银行卡ID删除银行卡

public class DeletBandcard implements BaseRequest {

    //id
    public int bankId;

    @Override
    public String getServiceId() {
        return "eh.doctorBankCardService";
    }

    @Override
    public String getMethod() {
        return "delBankCard";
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
