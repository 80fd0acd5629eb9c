/*
 * Sends a coordinate pair, lat then lon, to getLocationInfo on eh.unLoginSevice and expects a
 * LocationResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.LocationResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"lat", "lon"})
public class GetLocationInfo_UnLoginSevice implements BaseRequest {
    // Both doubles default to 0.0, so an unset request sends the point 0,0.
    public double  lat;//纬度
    public double lon;//经度
    @Override
    public Type getResponseClass() {
        return LocationResponse.class;
    }

    @Override
    public String getMethod() {
        return "getLocationInfo";
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
