/*
 * Posts bank cards to addBankCard on eh.doctorBankCardService; the request object is the list of
 * card entries, so Jackson writes it as a JSON array of AddBakCardEntity objects.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddBankCard extends ArrayList<AddBankCard.AddBakCardEntity> implements BaseRequest
{

    @Override
    public Type getResponseClass()
    {
        return null;
    }

    @Override
    public String getMethod()
    {
        return "addBankCard";
    }

    @Override
    public String getServiceId()
    {
        return "eh.doctorBankCardService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }

    /**
     * Card entry with public fields that this class never checks, so unset strings stay null and
     * id stays 0.
     */
    public static class AddBakCardEntity implements Serializable
    {
        public int id;
        public String cardNo;
        public String doctorId;
        public String cardName;
        public String bankName;
        public String subBank;
    }
}
