/*
 * Pairs an int status code with a List of DoctorAccountDetail entries, kept by reference and in
 * the order given; nothing here filters or sorts them, and body stays null until setBody is
 * called.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.DoctorAccountDetail;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findByDoctorIdAndInout: the doctor's account entries of one direction (in or out).
 */
public class FindByDoctorIdAndInoutResponse implements Serializable {

    private static final long serialVersionUID = 2153628175809741277L;

    private int code;
    private List<DoctorAccountDetail> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DoctorAccountDetail> getBody() {
        return body;
    }

    public void setBody(List<DoctorAccountDetail> body) {
        this.body = body;
    }
}
