/*
 * Sends organID, drugType and parentKey to eh.drugList's findChildByDrugClass and parses the reply
 * as CityAreaAddressListPost.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organID","drugType","parentKey"})
public class FindChildByDrugClass implements BaseRequest {
    /**
     *  organID : 1
     *  drugType : 1
     *  parentKey : 0
     */

    public int organID;
    public int drugType; // 1.西药 2.中成药
    // parentKey is text and the example above starts from "0"; the property name organID keeps its
    // upper-case ending in the JSON.
    public String parentKey;

    @Override
    public Type getResponseClass() {
        return CityAreaAddressListPost.class;
    }

    @Override
    public String getMethod() {
        return "findChildByDrugClass";
    }

    @Override
    public String getServiceId() {
        return "eh.drugList";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
