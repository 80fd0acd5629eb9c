package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the calendar queries: the days that have an entry, as "yyyy-MM-dd HH:mm:ss" texts.
 */
public class CalendarResponse implements Serializable {

    private static final long serialVersionUID = 4431553040197129039L;

    private int code;
    private List<String> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<String> getBody() {
        return body;
    }

    public void setBody(List<String> body) {
        this.body = body;
    }
}
