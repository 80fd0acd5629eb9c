/*
 * Request for a doctor's bank cards. It names the service id and method to call, and
 * DocterBankCardListResponse as the type its reply decodes into.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.Serializable;

public class FindBankCards implements BaseRequest{
    public String doctorId;

    /**
     * doctorId is stored as given, so a null is kept without a check.
     */
    public FindBankCards(String doctorId) {
        this.doctorId = doctorId;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DocterBankCardListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findBankCards";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorBankCardService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
