// Stand-in for the token interceptor of the ytjojo HTTP library (not served by any registry).
package com.ytjojo.http.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the login token on every request under {@link #getHeaderName()}, with the extra headers,
 * and when the answer says the token is no longer valid ({@link #isTokenExpired}) gets a new one
 * through {@link #call()} and sends the request once more with it. Requests made while a new
 * token is being fetched on the same thread are sent as they are.
 */
public abstract class TokenInterceptor implements Interceptor, Callable<String> {

    private final ThreadLocal<Boolean> refreshing = new ThreadLocal<>();

    /**
     * The current token; null or empty when there is none.
     */
    public abstract String getToken();

    /**
     * The name of the header that carries the token.
     */
    public abstract String getHeaderName();

    /**
     * Whether the answer with this HTTP status asks for a new token.
     */
    public abstract boolean isTokenExpired(int statusCode, Response response);

    /**
     * Further headers for every request; may be null.
     */
    public abstract Map<String, String> getExtraHeaders();

    /**
     * Fetches a new token and returns it; null when none could be had.
     */
    @Override
    public abstract String call() throws Exception;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (Boolean.TRUE.equals(refreshing.get())) {
            return chain.proceed(request);
        }
        Response response = chain.proceed(withHeaders(request, getToken()));
        if (!isTokenExpired(response.code(), response)) {
            return response;
        }
        String token;
        refreshing.set(Boolean.TRUE);
        try {
            token = call();
        } catch (Exception e) {
            token = null;
        } finally {
            refreshing.remove();
        }
        if (token == null || token.isEmpty()) {
            return response;
        }
        response.close();
        return chain.proceed(withHeaders(request, token));
    }

    private Request withHeaders(Request request, String token) {
        Request.Builder builder = request.newBuilder();
        if (token != null && !token.isEmpty()) {
            builder.header(getHeaderName(), token);
        }
        Map<String, String> extra = getExtraHeaders();
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder.build();
    }
}
