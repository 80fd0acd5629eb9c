/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest; only its HttpMethod enum
 * is used by the app.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET("GET"), POST("POST"), PUT("PUT"), HEAD("HEAD"), MOVE("MOVE"), COPY("COPY"),
        DELETE("DELETE"), OPTIONS("OPTIONS"), TRACE("TRACE"), CONNECT("CONNECT");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
