/*
 * Describes a findAllCommonsBuss call on eh.comLanService that sends a doctor id, a business type
 * and paging values and expects a GetPhraseListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetPhraseListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the fields in this order, with the paging values last.
 */
@JsonPropertyOrder({"doctorId", "bussType", "pageIndex", "limit"})
public class GetPhraseListRequest implements BaseRequest {

    public int doctorId;
    public int bussType;
    // A long, unlike the int fields; 0 until set.
    public long pageIndex;
    // Page size used unless the caller changes it.
    public int limit = 10;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetPhraseListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findAllCommonsBuss";
    }

    @Override
    public String getServiceId() {
        return "eh.comLanService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
