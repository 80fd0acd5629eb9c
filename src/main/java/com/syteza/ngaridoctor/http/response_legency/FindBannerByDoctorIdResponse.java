/*
 * Pairs an int status code with a List of Banner items, stored by reference by the setter and
 * returned as is by the getter; body is null until set and may be empty.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.msg.Banner;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findBannerByDoctorId: the banners to show.
 */
public class FindBannerByDoctorIdResponse implements Serializable {

    private static final long serialVersionUID = 1301217889607745879L;

    private int code;
    private List<Banner> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Banner> getBody() {
        return body;
    }

    public void setBody(List<Banner> body) {
        this.body = body;
    }
}
