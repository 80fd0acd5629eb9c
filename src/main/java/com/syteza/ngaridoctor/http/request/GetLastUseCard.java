/*
 * Asks getLastUseCard on eh.doctorBankCardService for a doctor's DoctorBankCard.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.DoctorBankCard;

import java.io.Serializable;

public class GetLastUseCard implements BaseRequest {
    public String doctorId;

    /**
     * Narrows the declared return to a Class of a Serializable type, which Java allows because
     * Class implements Type.
     */
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DoctorBankCard.class;
    }

    @Override
    public String getMethod() {
        return "getLastUseCard";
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
