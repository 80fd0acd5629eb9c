/*
 * Describes a getRecommendedLabels call on eh.relationLabel that has no fields of its own and
 * expects a LabelList in reply; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.LabelList;

import java.io.Serializable;

public class GetRecommendedLabels implements BaseRequest {
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return LabelList.class;
    }

    @Override
    public String getMethod() {
        return "getRecommendedLabels";
    }

    @Override
    public String getServiceId() {
        return "eh.relationLabel";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
