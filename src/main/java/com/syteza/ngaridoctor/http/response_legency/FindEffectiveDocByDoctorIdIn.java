/*
 * Pairs an int status code with a list of Doctor items typed as ArrayList rather than List, so
 * setBody accepts only an ArrayList; the reference is stored unchanged and is null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of findEffectiveDocByDoctorIdIn: the doctors that can still be invited.
 */
public class FindEffectiveDocByDoctorIdIn implements Serializable {

    private static final long serialVersionUID = 3648647070324107080L;

    private int code;
    private ArrayList<Doctor> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<Doctor> getBody() {
        return body;
    }

    public void setBody(ArrayList<Doctor> body) {
        this.body = body;
    }
}
