/*
 * Updates bank cards via updateBankCard on eh.doctorBankCardService and names no response type.
 * The request is itself an ArrayList of AddBankCard.AddBakCardEntity, reusing the add request's
 * entry type.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :修改银行卡信息
 */

public class UpdateBankCard extends ArrayList<AddBankCard.AddBakCardEntity> implements BaseRequest {
    @Override
    public String getMethod() {
        return "updateBankCard";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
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
