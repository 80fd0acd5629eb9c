/*
 * Asks eh.drugListService, not the eh.drugList used by the other drug requests, for
 * findHotAndFirstDrugList with organId, medicationType and a key, parsed as
 * FindHotAndFirstDrugListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindHotAndFirstDrugListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId","medicationType","key"})
public class FindHotAndFirstDrugList implements BaseRequest {
    /**
     *  organId : 1
     *  medicationType : 1
     *  key :
     */

    public int organId;
    public int medicationType; //药物类型
    // The example above leaves key blank, and nothing in the request checks it.
    public String key; //查询关键字

    @Override
    public Type getResponseClass() {
        return FindHotAndFirstDrugListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findHotAndFirstDrugList";
    }

    @Override
    public String getServiceId() {
        return "eh.drugListService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
