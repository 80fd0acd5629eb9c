/*
 * Queries "findScratchableByPlatform" on "eh.scratchableService" with three string settings that
 * each start with a fixed preset, and expects a list of ActionItem in reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"configType", "configId", "tempId"})
public class FindScratchableByPlatform implements BaseRequest {
    public String configType = "doctorapp";
    public String configId = "0";
    public String tempId = "0";

    @Override
    public Type getResponseClass() {
        // An anonymous TypeReference subclass keeps the generic argument, so getType yields
        // ArrayList<ActionItem> rather than a raw ArrayList, which no class literal can express.
        return new TypeReference<ArrayList<ActionItem>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findScratchableByPlatform";
    }

    @Override
    public String getServiceId() {
        return "eh.scratchableService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
