/*
 * Asks eh.checkItem's findByCheckClassIgnoreEmpty for items of one check class at one organ,
 * parsed as FindByCheckClassResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindByCheckClassResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"checkClass","organId"})
public class FindByCheckClass implements BaseRequest {
    /**
     *  checkClass : 4
     *  organId : 1
     */

    public String checkClass;
    // checkClass travels as text while organId is an int, so an unset organId is sent as 0 and is
    // not left out.
    public int organId;

    @Override
    public Type getResponseClass() {
        return FindByCheckClassResponse.class;
    }

    @Override
    public String getMethod() {
        return "findByCheckClassIgnoreEmpty";
    }

    @Override
    public String getServiceId() {
        return "eh.checkItem";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
