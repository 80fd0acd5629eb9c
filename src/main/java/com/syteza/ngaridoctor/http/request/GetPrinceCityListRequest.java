/*
 * Describes a getAddrArea call on eh.unLoginSevice that sends a string argument and an area code
 * and expects a CityAreaAddressListPost.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes arg first, then areeCode.
 */
@JsonPropertyOrder({"arg", "areeCode"})
public class GetPrinceCityListRequest implements BaseRequest {

    public String arg;
    // Explicitly 0, the same as the int default, so an untouched request carries 0.
    public int areeCode = 0;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return CityAreaAddressListPost.class;
    }

    @Override
    public String getMethod() {
        return "getAddrArea";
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
