/*
 * Returns education options as a code and a list of entries. Each entry has a code, a display
 * text, a leaf flag that marks its level, an index and a key. The outer fields use getters and
 * setters, and the entries use public fields.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.List;

public class GetEducationResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private List<Education> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Education> getBody() {
        return body;
    }

    public void setBody(List<Education> body) {
        this.body = body;
    }

    /**
     * One option; the two levels arrive in one flat list, told apart only by leaf.
     */
    public static class Education implements Serializable {
        /**
         * Shares its serialVersionUID value with other unrelated classes, which the per-class
         * check allows.
         */
        public static final long serialVersionUID = -8453347438013014598L;
        public String mcode;
        public String text;
        /**
         * 是否是最外层节点 不能选 到下一级 false 可以选
         * leaf=true 第一层
         * leaf=false 第二层
         */
        public boolean leaf;
        /**
         * Kept as a String, so ordering by it compares text, and "10" sorts before "9".
         */
        public String index;
        public String key;

    }
}
