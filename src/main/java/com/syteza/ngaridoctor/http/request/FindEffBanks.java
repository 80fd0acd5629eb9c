/*
 * Parameterless request to eh.bankService's findEffBanks, parsed as FindEffBanksResponse; it has
 * no fields, so there is nothing to order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindEffBanksResponse;

import java.lang.reflect.Type;

public class FindEffBanks implements BaseRequest {

    @Override
    public Type getResponseClass() {
        return FindEffBanksResponse.class;
    }

    @Override
    public String getMethod() {
        return "findEffBanks";
    }

    @Override
    public String getServiceId() {
        return "eh.bankService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
