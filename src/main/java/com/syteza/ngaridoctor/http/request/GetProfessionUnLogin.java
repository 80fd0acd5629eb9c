/*
 * Describes a getProfession call on eh.unLoginSevice that sends a profession code string and
 * expects a DictItemList; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DictItemList;

import java.io.Serializable;

public class GetProfessionUnLogin implements BaseRequest {
    /**
     * Null until set.
     */
    public String professionCode;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DictItemList.class;
    }

    @Override
    public String getMethod() {
        return "getProfession";
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
