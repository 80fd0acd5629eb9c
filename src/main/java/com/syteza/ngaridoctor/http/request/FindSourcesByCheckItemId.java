/*
 * Asks "eh.checkSource" through "findSourcesByCheckItemId2for31" for date sources of one check
 * item, sending checkItemId, an area code and orginId, with ExaminationDateSourceList as the reply
 * type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ExaminationDateSourceList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"checkItemId", "areaAddr", "orginId"})
public class FindSourcesByCheckItemId implements BaseRequest {
    public int checkItemId;
    // Preset so a caller that skips it still sends an area code.
    public String areaAddr = "33010";  //默认传杭州
    // An int left at 0 when unset; written after areaAddr.
    public int orginId;

    @Override
    public Type getResponseClass() {
        return ExaminationDateSourceList.class;
    }

    @Override
    public String getMethod() {
        return "findSourcesByCheckItemId2for31";
    }

    @Override
    public String getServiceId() {
        return "eh.checkSource";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
