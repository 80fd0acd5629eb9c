/*
 * Calls the same findBannerByDoctorId method as FindBannerByDoctorId, but with a bannerType field
 * defaulting to "9", and reads the reply as a plain list of Banner.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import eh.entity.msg.Banner;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId","bannerType"})
public class FindBannerByDoctorIdFollowup implements BaseRequest {
    public String doctorId;
    public String bannerType="9";//轮播图类型 9随访

    @Override
    public Type getResponseClass() {
        // The anonymous TypeReference subclass keeps the full generic type ArrayList<Banner>; a
        // class literal would lose the element type to erasure.
        return new TypeReference<ArrayList<Banner>>() {
        }.getType();
    }

    @Override
    public String getMethod() {
        return "findBannerByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.bannerService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
