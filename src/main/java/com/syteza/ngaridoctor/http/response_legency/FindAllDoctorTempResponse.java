/*
 * Pairs an int status code with a List of Doctortemp items; the setter keeps the given list object
 * itself, so later changes to that list show through getBody, and body is null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctortemp;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of findAllDoctorTemp: the doctor's phrase templates.
 */
public class FindAllDoctorTempResponse implements Serializable {

    private static final long serialVersionUID = 356414137092105561L;

    private int code;
    private List<Doctortemp> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Doctortemp> getBody() {
        return body;
    }

    public void setBody(List<Doctortemp> body) {
        this.body = body;
    }
}
