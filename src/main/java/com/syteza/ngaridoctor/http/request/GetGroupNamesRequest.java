/*
 * Sends several group ids at once to getByGroupIds on mc.groupService and expects a
 * GetGroupNamesResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetGroupNamesResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder("groupIds")
public class GetGroupNamesRequest implements BaseRequest {
    /**
     * Serialized as a JSON array in list order; it stays null unless the caller assigns a list.
     */
    public ArrayList<String> groupIds;
    @Override
    public Type getResponseClass() {
        return GetGroupNamesResponse.class;
    }

    @Override
    public String getMethod() {
        return "getByGroupIds";
    }

    @Override
    public String getServiceId() {
        return "mc.groupService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
