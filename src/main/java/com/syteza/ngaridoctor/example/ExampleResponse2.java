/*
 * A Serializable response made of an int code and a body holding four public URL strings. The body
 * is a static nested class, so it can be created and serialized without an outer ExampleResponse2.
 */
package com.syteza.ngaridoctor.example;

import java.io.Serializable;

public class ExampleResponse2 implements Serializable {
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
        private static final long serialVersionUID = -5096379031503666672L;


        public String pacsUrl;
        // 影片
        public String videoUrl;
        public String imgUrl;
        // 示教
        public String teachUrl;


    }
}
