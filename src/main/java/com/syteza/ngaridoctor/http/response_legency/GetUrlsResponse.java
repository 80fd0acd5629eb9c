/*
 * Holds an int code plus a body of configuration strings. These are all public fields of
 * GetUrlsResponseBody that callers read directly, and an absent entry leaves its field null.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

public class GetUrlsResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private int code;

    private GetUrlsResponseBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetUrlsResponseBody getBody() {
        return body;
    }

    public void setBody(GetUrlsResponseBody body) {
        this.body = body;
    }

    public static class GetUrlsResponseBody implements Serializable {
        /**
         * Because this id is fixed, adding or removing public fields keeps Java serialization
         * compatible with instances written before the change.
         */
        private static final long serialVersionUID = -5096379031503666672L;


        public String vsUrl;
        public String pacsUrl;
        public String videoUrl;
        public String imgUrl;
        public String assessUrl;
        public String teachUrl;
        public String doctorEasemobPrefix;
        public String recipeCheckUrl;
        public String fetalHeartReadUrl;
        public String customerTel;
        public String xiaoNaWechat;

    }
}
