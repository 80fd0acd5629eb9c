/*
 * Request for requestCheck on eh.checkRequest whose body is the list itself. The class extends
 * ArrayList of CheckRequest, so callers add items and Jackson writes the request as a JSON array;
 * no response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.CheckRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :申请检查
 */

public class SubmitRequestCheck extends ArrayList<CheckRequest> implements BaseRequest {
    @Override
    public String getMethod() {
        return "requestCheck";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.checkRequest";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
