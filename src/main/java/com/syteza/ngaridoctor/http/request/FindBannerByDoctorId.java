/*
 * Asks eh.bannerService's findBannerByDoctorId for a doctor's banners, parsed as BannerList.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.BannerList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","type"})
public class FindBannerByDoctorId implements BaseRequest {
    public String doctorId; // 用户ID
    // Held as the string "1" and not a number, and defaults to it, so callers only set doctorId.
    // FindBannerByDoctorIdFollowup calls the same method with a bannerType field in its place.
    public String type = "1"; //类型 1医生端

    @Override
    public Type getResponseClass() {
        return BannerList.class;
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
