/*
 * Stands in for the app's customised copy of xUtils 2's com.lidroid.xutils.HttpUtils: sends a
 * request (send) or fetches a file (download) over OkHttp on a background thread and reports to
 * the RequestCallBack on the main thread: onStart, onLoading, then onSuccess or onFailure (or
 * onCancelled after HttpHandler.cancel()). Answers with status 300 and above are failures with
 * HttpException(status, reason). The customised send with a Jackson JavaType also reads the answer
 * into that type (ResponseInfo.resonseEntry).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Every request goes straight to the network with one attempt in this stub, unlike public xUtils 2
 * HttpUtils, which can serve GET answers from its HttpCache and retries failed requests
 * (configRequestRetryCount, three times by default).
 */
public class HttpUtils {

    public static final int DEFAULT_CONN_TIMEOUT = 1000 * 15;

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Runs every request at once on an unbounded cached pool in this stub, unlike public xUtils 2,
     * which queues requests on a priority executor of three threads by default
     * (configRequestThreadPoolSize).
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private static Handler mainHandler;

    private OkHttpClient client;

    public HttpUtils() {
        this(DEFAULT_CONN_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        client = BASE_CLIENT.newBuilder()
                .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public HttpUtils configTimeout(int timeout) {
        client = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        client = client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /** Runs r on the main thread, after what is already queued there. */
    public static void runOnMain(Runnable r) {
        synchronized (HttpUtils.class) {
            if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    // ------------------------------------------------------------------ send

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, null, callBack);
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        return send(method, url, params, null, callBack);
    }

    /**
     * As send, and the answer text is also read into type (when given and the answer is a success)
     * and handed over in ResponseInfo.resonseEntry.
     */
    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                                    final JavaType type, final RequestCallBack<String> callBack) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        final HttpHandler<String> handler = new HttpHandler<String>(callBack);
        notifyStart(handler);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    Request request = buildRequest(method, url, params, handler);
                    Call call = client.newCall(request);
                    handler.setCall(call);
                    if (handler.isCancelled()) {
                        return;
                    }
                    response = call.execute();
                    int status = response.code();
                    String reason = response.message();
                    ResponseBody body = response.body();
                    String charset = params != null ? params.getCharset() : "UTF-8";
                    byte[] bytes = body != null ? body.bytes() : new byte[0];
                    String text = new String(bytes, charsetOf(body, charset));
                    if (status >= 300) {
                        deliverFailure(handler, new HttpException(status, reason), reason);
                        return;
                    }
                    final ResponseInfo<String> info = new ResponseInfo<String>(status, reason, bytes.length,
                            response.header("Content-Type"), text, false);
                    readCodeAndMsg(info, text);
                    if (type != null) {
                        try {
                            info.resonseEntry = MAPPER.readValue(text, type);
                        } catch (Exception e) {
                            LogUtils.w("answer of " + url + " does not read as " + type, e);
                        }
                    }
                    deliverSuccess(handler, info);
                } catch (IOException e) {
                    deliverFailure(handler, new HttpException(e), e.getMessage());
                } catch (RuntimeException e) {
                    deliverFailure(handler, new HttpException(e), e.getMessage());
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
        return handler;
    }

    // -------------------------------------------------------------- download

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, null, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        return download(HttpRequest.HttpMethod.GET, url, target, params, autoResume, autoRename, callback);
    }

    /**
     * Writes the answer to target. With autoResume an existing partial file is continued with a
     * Range request; with autoRename the file takes the name the server gives in
     * Content-Disposition. Progress is reported through onLoading(total, current, false).
     */
    public HttpHandler<File> download(final HttpRequest.HttpMethod method, final String url, final String target,
                                      final RequestParams params, final boolean autoResume, final boolean autoRename,
                                      final RequestCallBack<File> callback) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("target may not be null");
        }
        final HttpHandler<File> handler = new HttpHandler<File>(callback);
        notifyStart(handler);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    File file = new File(target);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    Request request = buildRequest(method, url, params, handler);
                    if (existing > 0) {
                        request = request.newBuilder().header("RANGE", "bytes=" + existing + "-").build();
                    }
                    Call call = client.newCall(request);
                    handler.setCall(call);
                    if (handler.isCancelled()) {
                        return;
                    }
                    response = call.execute();
                    int status = response.code();
                    String reason = response.message();
                    if (status == 416 && existing > 0) {
                        // The file is already whole.
                        deliverSuccess(handler, new ResponseInfo<File>(status, reason, existing,
                                response.header("Content-Type"), file, false));
                        return;
                    }
                    if (status >= 300) {
                        deliverFailure(handler, new HttpException(status, reason), reason);
                        return;
                    }
                    boolean append = existing > 0 && status == 206;
                    ResponseBody body = response.body();
                    long length = body != null ? body.contentLength() : -1;
                    long total = length < 0 ? -1 : (append ? existing + length : length);
                    long current = append ? existing : 0;
                    long lastReport = 0;
                    InputStream in = body != null ? body.byteStream() : null;
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        if (in != null) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                if (handler.isCancelled()) {
                                    return;
                                }
                                out.write(buf, 0, n);
                                current += n;
                                long now = System.currentTimeMillis();
                                if (callback != null && now - lastReport >= callback.getRate()) {
                                    lastReport = now;
                                    notifyLoading(handler, total, current, false);
                                }
                            }
                        }
                    } finally {
                        out.close();
                    }
                    notifyLoading(handler, total < 0 ? current : total, current, false);
                    if (autoRename) {
                        String name = fileNameOf(response.header("Content-Disposition"));
                        if (!TextUtils.isEmpty(name)) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    deliverSuccess(handler, new ResponseInfo<File>(status, reason, current,
                            response.header("Content-Type"), file, false));
                } catch (IOException e) {
                    deliverFailure(handler, new HttpException(e), e.getMessage());
                } catch (RuntimeException e) {
                    deliverFailure(handler, new HttpException(e), e.getMessage());
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
        return handler;
    }

    // --------------------------------------------------------------- helpers

    private Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
                                 final HttpHandler<?> handler) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("not an http url: " + url);
        }
        Request.Builder builder = new Request.Builder();
        String contentType = null;
        if (params != null) {
            if (!params.getQueryStringParams().isEmpty()) {
                HttpUrl.Builder urlBuilder = parsed.newBuilder();
                for (String[] p : params.getQueryStringParams()) {
                    urlBuilder.addQueryParameter(p[0], p[1]);
                }
                parsed = urlBuilder.build();
            }
            for (RequestParams.HeaderItem h : params.getHeaders()) {
                if (h.name == null || h.value == null) {
                    continue;
                }
                if ("Content-Type".equalsIgnoreCase(h.name)) {
                    contentType = h.value;
                }
                if (h.overwrite) {
                    builder.header(h.name, h.value);
                } else {
                    builder.addHeader(h.name, h.value);
                }
            }
        }
        builder.url(parsed);
        RequestBody body = null;
        boolean permitsBody = method != HttpRequest.HttpMethod.GET && method != HttpRequest.HttpMethod.HEAD;
        if (params != null && permitsBody) {
            HttpEntity entity = params.getBodyEntity();
            if (entity != null) {
                if (contentType == null) {
                    Header h = entity.getContentType();
                    contentType = h != null ? h.getValue() : null;
                }
                body = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null,
                        EntityUtils.toByteArray(entity));
            } else if (!params.getFileParams().isEmpty()) {
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                    mb.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                    File f = e.getValue();
                    mb.addFormDataPart(e.getKey(), f.getName(),
                            RequestBody.create(MediaType.parse(mimeOf(f.getName())), f));
                }
                body = mb.build();
            } else if (!params.getBodyParams().isEmpty()) {
                FormBody.Builder fb = new FormBody.Builder(Charset.forName(params.getCharset()));
                for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
                    fb.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                body = fb.build();
            }
        }
        if (body == null && permitsBody && method != HttpRequest.HttpMethod.DELETE
                && method != HttpRequest.HttpMethod.OPTIONS && method != HttpRequest.HttpMethod.TRACE) {
            body = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, new byte[0]);
        }
        if (body != null) {
            body = new ProgressBody(body, handler);
        }
        builder.method(method.toString(), body);
        return builder.build();
    }

    private static String mimeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".amr")) return "audio/amr";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".txt") || lower.endsWith(".log")) return "text/plain";
        return "application/octet-stream";
    }

    private static Charset charsetOf(ResponseBody body, String fallback) {
        MediaType type = body != null ? body.contentType() : null;
        Charset cs = type != null ? type.charset(null) : null;
        return cs != null ? cs : Charset.forName(fallback);
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("filename=")) {
                String name = p.substring("filename=".length()).trim();
                if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                    name = name.substring(1, name.length() - 1);
                }
                name = new File(name).getName();
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    /** Fills code and msg from the "code" and "msg" fields of a JSON object answer. */
    private static void readCodeAndMsg(ResponseInfo<String> info, String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return;
        }
        try {
            JsonNode node = MAPPER.readTree(text);
            JsonNode code = node.get("code");
            if (code != null && code.canConvertToInt()) {
                info.code = code.asInt();
            }
            JsonNode msg = node.get("msg");
            if (msg != null && !msg.isNull()) {
                info.msg = msg.asText();
            }
        } catch (IOException e) {
            // not JSON: code stays the HTTP status
        }
    }

    private static <T> void notifyStart(final HttpHandler<T> handler) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = handler.getRequestCallBack();
                if (!handler.isCancelled() && cb != null) {
                    handler.setState(HttpHandler.State.STARTED);
                    cb.onStart();
                }
            }
        });
    }

    private static <T> void notifyLoading(final HttpHandler<T> handler, final long total, final long current,
                                          final boolean uploading) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = handler.getRequestCallBack();
                if (!handler.isCancelled() && cb != null) {
                    handler.setState(HttpHandler.State.LOADING);
                    cb.onLoading(total, current, uploading);
                }
            }
        });
    }

    private static <T> void deliverSuccess(final HttpHandler<T> handler, final ResponseInfo<T> info) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = handler.getRequestCallBack();
                if (!handler.isCancelled() && cb != null) {
                    handler.setState(HttpHandler.State.SUCCESS);
                    cb.onSuccess(info);
                }
            }
        });
    }

    private static <T> void deliverFailure(final HttpHandler<T> handler, final HttpException error, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = handler.getRequestCallBack();
                if (!handler.isCancelled() && cb != null) {
                    handler.setState(HttpHandler.State.FAILURE);
                    cb.onFailure(error, msg);
                }
            }
        });
    }

    /** Reports upload progress of a request body through onLoading(total, current, true). */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final HttpHandler<?> handler;

        ProgressBody(RequestBody delegate, HttpHandler<?> handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final RequestCallBack<?> cb = handler.getRequestCallBack();
            final int rate = cb != null ? cb.getRate() : 1000;
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= rate || written == total) {
                        lastReport = now;
                        notifyLoading(handler, total, written, true);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
