/*
 * Wraps a nested Entry under the property map and calls getDefaultAssessParameters on
 * eh.healthAssessService, expecting a String.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 获取患者评估问卷
 */

@JsonPropertyOrder("map")
public class GetDefaultAssessForPatient implements BaseRequest {

    /**
     * Null until the caller assigns an Entry; the nested object is serialized as the value of map.
     */
    public Entry map;

    @Override
    public Type getResponseClass() {
        // A TypeReference of the non-generic String resolves to String.class.
        return new TypeReference<String>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "getDefaultAssessParameters";
    }

    @Override
    public String getServiceId() {
        return "eh.healthAssessService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * A plain Serializable holder whose four string fields travel inside map.
     */
    public static class Entry implements Serializable {
        public String assessId;  //问卷ID
        public String url;  //问卷URL
        public String doctorId;
        public String mpiId;
    }
}
