/*
 * Wraps a reply in two levels: an int status code outside and a BodyBean inside that carries its
 * own String code and String message, each set and read through plain accessors.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * Answer of saving labels: body.code is "success" or "fail", body.msg the reason.
 */
public class SaveTagResponse implements Serializable {

    private static final long serialVersionUID = 1166969009632574925L;

    private int code;
    private BodyBean body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Its code is a String apart from the outer int code, so a reply can carry a non-failure outer
     * code while the inner code still reports a failure; the two are checked separately.
     */
    public static class BodyBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
