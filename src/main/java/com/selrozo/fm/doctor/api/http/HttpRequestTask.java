/*
 * Sends a form-encoded POST carrying the shared AppConfig token, SDK version and platform headers,
 * and passes the response text to an AuthCallback on the main thread. run() blocks on network I/O,
 * so it belongs on a worker thread such as ExecutorUtil.execute provides. A 200 reply may replace
 * AppConfig.token from its X-User-Token header, so later requests send the new token. Each handled
 * outcome (success, HTTP error or caught IOException) posts exactly one message to the main-thread
 * handler.
 */
package com.selrozo.fm.doctor.api.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selrozo.fm.doctor.api.AppConfig;
import com.selrozo.fm.doctor.api.AuthCallback;
import com.selrozo.fm.doctor.api.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestTask implements Runnable {
    private Map<String, String> params;
    private String url;
    private AuthCallback callback;

    /**
     * callback may be null, in which case results are dropped; params must be non-null and
     * non-empty for the body building below.
     */
    public HttpRequestTask(Map<String, String> params, String url, AuthCallback callback) {
        this.params = params;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Delivers the result on the main thread: what 0 is success, what 1 is failure.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (callback != null) callback.onSuccess((String) msg.obj);
                        break;
                    case 1:
                        if (callback != null) callback.onFailure((String) msg.obj);
                        break;
                }
            }
        };
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) (new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("charset", "UTF-8");
            // Sends whatever token AppConfig holds now, possibly one replaced by an earlier 200
            // response.
            connection.setRequestProperty("X-User-Token", AppConfig.token);
            connection.setRequestProperty("X-Sdk-Version", AppConfig.sdkVersion);
            connection.setRequestProperty("X-Sdk-Plat", AppConfig.plat);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            output = connection.getOutputStream();
            StringBuilder builder = new StringBuilder();
            // Builds key=value& pairs in the map's iteration order, e.g. {a:"1", b:null} gives
            // a=1&b=null&, so a null value is sent as the literal text null.
            for (String key : params.keySet()) {
                String value = params.get(key);
                builder.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(value != null ? URLEncoder.encode(value, "UTF-8") : "null").append("&");
            }
            // Removes the trailing &; with an empty map the builder is empty, deleteCharAt(-1)
            // throws StringIndexOutOfBoundsException, no catch below matches it, and no callback
            // fires.
            builder.deleteCharAt(builder.length() - 1);
            Log.d("body", builder.toString());
            output.write(builder.toString().getBytes("UTF-8"));
            output.flush();
            // Sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            Log.d("code", String.valueOf(code));
            Message msg = Message.obtain();
            // Only 200 counts as success; any other code, even 201, goes to onFailure with the
            // error body.
            if (code == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                msg.what = 0;
                // The token is updated before the message is posted, so onSuccess already sees the
                // new AppConfig.token.
                if (connection.getHeaderField("X-User-Token") != null) AppConfig.token = connection.getHeaderField("X-User-Token");
            } else {
                // getErrorStream can return null when there is no error body; msg.obj then falls
                // back to an empty string.
                input = connection.getErrorStream();
                msg.what = 1;
            }
            // The body is read completely here on the worker thread, so the handler receives a
            // String rather than a stream.
            msg.obj = input != null ? StreamUtil.readStream(input, "UTF-8") : "";
            Log.d("response", String.valueOf(msg.obj));
            handler.sendMessage(msg);
        } catch (MalformedURLException e) {
            // When an exception is caught, onFailure receives its message.
            e.printStackTrace();
            // getMessage may be null; String.valueOf turns that into the text "null" rather than
            // passing null to onFailure.
            handler.obtainMessage(1, String.valueOf(e.getMessage())).sendToTarget();
        } catch (ProtocolException e) {
            e.printStackTrace();
            handler.obtainMessage(1, String.valueOf(e.getMessage())).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(1, String.valueOf(e.getMessage())).sendToTarget();
        } finally {
            if (connection != null) connection.disconnect();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
