/*
 * Pages through a doctor's modules via eh.followQueryService's findMyModuleList; the reply is read
 * as a list of ModelMap entries.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.mpi.ModelMap;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId","start","limit"})
public class FindModuleListRequest implements BaseRequest{
    public int doctorId;
    public int start;
    // No default limit, so it is 0 unless set.
    public int limit;

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference keeps the ArrayList<ModelMap> element type that erasure
        // would drop.
        return new TypeReference<ArrayList<ModelMap>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findMyModuleList";
    }

    @Override
    public String getServiceId() {
        return "eh.followQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
