/*
 * Describes a call to findSysCourseMaterial on live.courseMaterialService with no fields at all,
 * so the request carries no properties of its own; the reply maps to
 * Live_findSysCourseMaterialResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Live_findSysCourseMaterialResponse;

import java.lang.reflect.Type;

public class Live_findSysCourseMaterialRequest implements BaseRequest {
    @Override
    public Type getResponseClass() {
        return Live_findSysCourseMaterialResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "findSysCourseMaterial";
    }

    @Override
    public String getServiceId() {
        return "live.courseMaterialService";
    }
}
