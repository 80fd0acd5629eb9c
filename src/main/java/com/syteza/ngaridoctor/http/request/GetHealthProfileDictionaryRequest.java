/*
 * Calls getHealthProfileDictionary on eh.houseKeeperService with a key and a moduleId, in that
 * order, expecting a GetHealthProfileDictionaryResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetHealthProfileDictionaryResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"key", "moduleId"})
public class GetHealthProfileDictionaryRequest implements BaseRequest {
    // With defaults of an empty key and moduleId 0, an untouched request sends those values
    // instead of null.
    public String key = "";
    public int moduleId = 0;

    @Override
    public Type getResponseClass() {
        return GetHealthProfileDictionaryResponse.class;
    }

    @Override
    public String getMethod() {
        return "getHealthProfileDictionary";
    }

    @Override
    public String getServiceId() {
        return "eh.houseKeeperService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
