/*
 * Sends the user's authorisation JSON to the family-doctor service with OkHttp and hands the
 * outcome back on the main thread. A token in a successful reply is stored in AppConfig.token
 * before the callback runs, and the stored token is left unchanged when the reply has none.
 */
package com.selrozo.fm.doctor.api;

import android.os.Handler;
import android.os.Looper;

import com.selrozo.fm.doctor.api.util.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the family-doctor service.
 */
public class ApiManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single shared instance, so every call goes through one OkHttpClient.
     */
    private static final ApiManager INSTANCE = new ApiManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though OkHttp answers on a
     * background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the user's authorisation (JSON from the web page) to the service. A token in the answer
     * becomes AppConfig.token. The callback runs on the main thread.
     */
    public void authenticate(String json, final AuthCallback callback) {
        // A null json is sent as an empty object "{}".
        Request request = new Request.Builder()
                .url(UrlBuilder.AUTH_URL)
                .post(RequestBody.create(JSON, json == null ? "{}" : json))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, because OkHttp's string()
                // consumes it.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx reply fails with its code, for example "HTTP 404", and keeps the
                    // old token.
                    deliver(callback, false, "HTTP " + response.code());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(body);
                    // A null default means a reply without a "token" key keeps the old token.
                    String token = object.optString("token", null);
                    if (token != null) {
                        AppConfig.token = token;
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON carries no token.
                }
                // Success is reported for any 2xx reply, even one that is not JSON, and the raw
                // body is passed on.
                deliver(callback, true, body);
            }
        });
    }

    private void deliver(final AuthCallback callback, final boolean success, final String text) {
        // With no callback the result is dropped, but a received token has already been stored.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }
}
