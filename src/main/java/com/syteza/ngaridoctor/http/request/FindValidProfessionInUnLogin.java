/*
 * Sends organId and professionType to "findValidProfessionInUnLogin" on "eh.unLoginSevice" and
 * pairs the call with VilidProfessionListResponse; unlike its logged-in siblings it carries no
 * flag field.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType"})
public class FindValidProfessionInUnLogin implements BaseRequest {

    public int organId;
    // Preset to 1, so setting organId alone fills the request.
    public int professionType = 1;

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidProfessionInUnLogin";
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
