/*
 * Pairs an int status code with a List of ProTitle items; the setter keeps the given list
 * reference and the getter returns it unchanged, so body is null until set.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.ProTitle;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the professional title dictionary: its items.
 */
public class GetProTitleResponse implements Serializable {

    private static final long serialVersionUID = 570287961503867569L;

    private int code;
    private List<ProTitle> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ProTitle> getBody() {
        return body;
    }

    public void setBody(List<ProTitle> body) {
        this.body = body;
    }
}
