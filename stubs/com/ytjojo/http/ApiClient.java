// Stand-in for com.ytjojo.http.ApiClient of the ytjojo HTTP library (a Retrofit fork, not served
// by any registry). Retrofit itself rejects the fork's annotations, so this builds the service
// interfaces with java.lang.reflect.Proxy and runs their calls on OkHttp.
package com.ytjojo.http;

import android.util.Log;

import com.syteza.ngaridoctor.converter.JsonBodyFactory;
import com.syteza.ngaridoctor.converter.ParamInfo;
import com.ytjojo.http.interceptor.TokenInterceptor;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Builds the app's service interfaces. A service method is declared with {@code @POST(path)} or
 * {@code @GET(path)} (or {@code @GET} and a {@code @Url} argument) and answers an
 * {@code Observable<T>}; its call is made when the Observable is subscribed to, on the
 * subscribing thread, and cancelled when it is disposed.
 * <ul>
 * <li>With {@code @NgariJsonPost(serviceId, method)} and {@code @ArrayItem} arguments, the
 * {@link JsonBodyFactory} builds the body (the arguments as a JSON array) and the headers that
 * name the call (X-Service-ID, X-Service-Method).</li>
 * <li>A {@code @Body} argument is sent as it is when it is a RequestBody, else as JSON through the
 * converter factory; {@code @Query} arguments go into the URL; {@code @Headers} add headers.</li>
 * <li>Every request carries the headers given to {@link #addHeader}; the token interceptor adds
 * the login token.</li>
 * <li>An HTTP status other than 2xx ends the Observable with a retrofit2.HttpException; else the
 * converter factory reads the answer into T (a ResponseBody T gets the body unread). A null result
 * completes the Observable without a value, as RxJava carries no null.</li>
 * </ul>
 */
public class ApiClient {

    private static final String TAG = "ApiClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private static volatile ApiClient instance;

    private final String baseUrl;
    private final boolean logEnabled;
    private final Converter.Factory converterFactory;
    private final JsonBodyFactory bodyFactory;
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private volatile OkHttpClient okHttpClient;

    private ApiClient(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.logEnabled = builder.logEnabled;
        this.converterFactory = builder.converterFactory;
        this.bodyFactory = builder.bodyFactory;
        OkHttpClient.Builder http = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (builder.cacheDir != null) {
            http.cache(new Cache(builder.cacheDir, 10L * 1024 * 1024));
        }
        this.okHttpClient = http.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Makes the given client the one that {@link #getInstance()} returns.
     */
    public static ApiClient init(ApiClient client) {
        instance = client;
        return client;
    }

    public static ApiClient getInstance() {
        ApiClient client = instance;
        if (client == null) {
            throw new IllegalStateException("ApiClient.init must be called first");
        }
        return client;
    }

    /**
     * Same as {@link #getInstance()}.
     */
    public static ApiClient getDefault() {
        return getInstance();
    }

    /**
     * Same as {@link #getInstance()}.
     */
    public static ApiClient instance() {
        return getInstance();
    }

    /**
     * Adds a token interceptor to this client's requests.
     */
    public ApiClient setTokenInterceptor(TokenInterceptor interceptor) {
        okHttpClient = okHttpClient.newBuilder().addInterceptor(interceptor).build();
        return this;
    }

    /**
     * Sets a header for every later request; a null value removes it.
     */
    public ApiClient addHeader(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Same as {@link #create(Class)}.
     */
    public <T> T createService(Class<T> service) {
        return create(service);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces: " + service);
        }
        // Unlike Retrofit, whose create makes a new proxy on every call, one proxy per interface
        // is kept in services and handed out again.
        Object proxy = services.get(service);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
                @Override
                public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return self == args[0];
                            case "hashCode":
                                return System.identityHashCode(self);
                            default:
                                return service.getName() + "@" + Integer.toHexString(System.identityHashCode(self));
                        }
                    }
                    return call(method, args == null ? new Object[0] : args);
                }
            });
            services.put(service, proxy);
        }
        return (T) proxy;
    }

    private Observable<Object> call(final Method method, final Object[] args) {
        final Type resultType = resultType(method);
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The request is built only at subscription, so a missing @POST or @GET or an
                // unannotated parameter arrives as onError, where Retrofit throws when the method
                // is invoked; a non-Observable return type still throws at invocation, from
                // resultType.
                Request request = buildRequest(method, args);
                final Call call = okHttpClient.newCall(request);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                Object result = execute(call, method, resultType);
                if (emitter.isDisposed()) {
                    return;
                }
                if (result != null) {
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        });
    }

    private Object execute(Call call, Method method, Type resultType) throws IOException {
        Response response = call.execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            ResponseBody errorBody = body == null ? ResponseBody.create(null, new byte[0])
                    : ResponseBody.create(body.contentType(), body.bytes());
            response.close();
            if (logEnabled) {
                Log.d(TAG, "<-- " + response.code() + " " + call.request().url());
            }
            throw new HttpException(retrofit2.Response.error(errorBody, response));
        }
        // A ResponseBody result is handed over unbuffered and still open, as Retrofit does only
        // for @Streaming methods; otherwise Retrofit buffers it.
        if (resultType == ResponseBody.class) {
            return body;
        }
        if (body == null) {
            return null;
        }
        if (logEnabled) {
            ResponseBody copy = ResponseBody.create(body.contentType(), body.bytes());
            String text = copy.source().buffer().clone().readUtf8();
            Log.d(TAG, "<-- " + response.code() + " " + call.request().url() + " " + text);
            body = copy;
        }
        @SuppressWarnings("unchecked")
        Converter<ResponseBody, ?> converter = (Converter<ResponseBody, ?>) converterFactory
                .responseBodyConverter(resultType, method.getAnnotations(), null);
        return converter.convert(body);
    }

    private Request buildRequest(Method method, Object[] args) throws IOException {
        String httpMethod;
        String path;
        POST post = method.getAnnotation(POST.class);
        GET get = method.getAnnotation(GET.class);
        // A method carrying both @POST and @GET is sent as POST, where Retrofit throws because
        // only one HTTP method is allowed.
        if (post != null) {
            httpMethod = "POST";
            path = post.value();
        } else if (get != null) {
            httpMethod = "GET";
            path = get.value();
        } else {
            throw new IllegalArgumentException("No @POST or @GET on " + method);
        }

        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        Type[] paramTypes = method.getGenericParameterTypes();
        ArrayList<Annotation> itemAnnotations = new ArrayList<>();
        ArrayList<ParamInfo<?>> items = new ArrayList<>();
        Object bodyArg = null;
        Type bodyType = null;
        boolean hasBody = false;
        String url = null;
        Map<String, Object> queries = new LinkedHashMap<>();
        // Every supported annotation on a parameter is applied, so one argument can be both @Query
        // and @ArrayItem; Retrofit rejects a parameter with more than one of its annotations.
        for (int i = 0; i < paramAnnotations.length; i++) {
            Annotation found = null;
            for (Annotation a : paramAnnotations[i]) {
                if (a instanceof ArrayItem) {
                    itemAnnotations.add(a);
                    items.add(new ParamInfo<Object>(paramTypes[i], a, i));
                    found = a;
                } else if (a instanceof Body) {
                    bodyArg = args[i];
                    bodyType = paramTypes[i];
                    hasBody = true;
                    found = a;
                } else if (a instanceof Query) {
                    queries.put(((Query) a).value(), args[i]);
                    found = a;
                } else if (a instanceof Url) {
                    url = args[i] == null ? null : String.valueOf(args[i]);
                    found = a;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Parameter " + i + " of " + method + " has no supported annotation");
            }
        }

        // A non-null @Url replaces the path of @GET or @POST, where Retrofit throws when both are
        // given; a null @Url falls back to the path rather than failing.
        HttpUrl httpUrl = resolve(url != null ? url : path);
        if (!queries.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> q : queries.entrySet()) {
                if (q.getValue() != null) {
                    urlBuilder.addQueryParameter(q.getKey(), String.valueOf(q.getValue()));
                }
            }
            httpUrl = urlBuilder.build();
        }

        Request.Builder request = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        retrofit2.http.Headers staticHeaders = method.getAnnotation(retrofit2.http.Headers.class);
        if (staticHeaders != null) {
            for (String line : staticHeaders.value()) {
                int colon = line.indexOf(':');
                // A @Headers entry without a colon, or with the colon first, is skipped silently,
                // where Retrofit throws for a malformed entry.
                if (colon > 0) {
                    request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        NgariJsonPost jsonPost = method.getAnnotation(NgariJsonPost.class);
        if (jsonPost != null && bodyFactory != null) {
            Headers callHeaders = bodyFactory.createHeaders(jsonPost);
            if (callHeaders != null) {
                for (int i = 0; i < callHeaders.size(); i++) {
                    request.header(callHeaders.name(i), callHeaders.value(i));
                }
            }
        }

        RequestBody body = null;
        if (hasBody) {
            body = toRequestBody(bodyArg, bodyType, method);
        } else if (!items.isEmpty()) {
            if (bodyFactory != null) {
                body = bodyFactory.createBody(itemAnnotations, items, args);
            }
            if (body == null) {
                ArrayList<Object> values = new ArrayList<>();
                for (ParamInfo<?> p : items) {
                    values.add(args[p.getIndex()]);
                }
                body = toRequestBody(values, ArrayList.class, method);
            }
        } else if (jsonPost != null) {
            body = RequestBody.create(JSON, "[]");
        }
        if ("POST".equals(httpMethod)) {
            request.post(body != null ? body : RequestBody.create(null, new byte[0]));
        } else {
            // A GET drops any body built above, although a @Body argument was still converted;
            // Retrofit rejects @Body on a method that takes no body.
            request.get();
        }
        Request built = request.build();
        if (logEnabled) {
            Log.d(TAG, "--> " + built.method() + " " + built.url() + " " + describe(built));
        }
        return built;
    }

    private RequestBody toRequestBody(Object value, Type type, Method method) throws IOException {
        if (value instanceof RequestBody) {
            return (RequestBody) value;
        }
        @SuppressWarnings("unchecked")
        Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>) converterFactory
                .requestBodyConverter(type, new Annotation[0], method.getAnnotations(), null);
        if (converter == null) {
            throw new IllegalArgumentException("No converter for the body of " + method);
        }
        return converter.convert(value);
    }

    private HttpUrl resolve(String path) {
        HttpUrl absolute = HttpUrl.parse(path);
        if (absolute != null) {
            return absolute;
        }
        // No base URL is checked when the client is built, unlike Retrofit's builder, which throws
        // without one; only a relative path fails, and only when its request is built.
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base == null) {
            throw new IllegalStateException("No valid base URL (\"" + baseUrl + "\") for " + path);
        }
        HttpUrl resolved = base.resolve(path);
        if (resolved == null) {
            throw new IllegalArgumentException("Cannot resolve " + path + " against " + baseUrl);
        }
        return resolved;
    }

    private static Type resultType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            // Only Observable<T> is accepted, where Retrofit also answers Call<T> and the types of
            // any call adapter it is given.
            throw new IllegalArgumentException("Service methods must answer an Observable<T>: " + method);
        }
        return ((ParameterizedType) returnType).getActualTypeArguments()[0];
    }

    private static String describe(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append(Arrays.toString(new String[]{
                request.header("X-Service-ID"), request.header("X-Service-Method")}));
        RequestBody body = request.body();
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                sb.append(' ').append(buffer.readUtf8());
            } catch (IOException e) {
                sb.append(" <body not readable>");
            }
        }
        return sb.toString();
    }

    public static final class Builder {
        private String baseUrl;
        private File cacheDir;
        private boolean logEnabled;
        private Converter.Factory converterFactory;
        private JsonBodyFactory bodyFactory;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /**
         * Logs every request and answer when true.
         */
        public Builder logEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder converterFactory(Converter.Factory converterFactory) {
            this.converterFactory = converterFactory;
            return this;
        }

        public Builder bodyFactory(JsonBodyFactory bodyFactory) {
            this.bodyFactory = bodyFactory;
            return this;
        }

        public ApiClient build() {
            if (converterFactory == null) {
                throw new IllegalStateException("A converter factory is required");
            }
            return new ApiClient(this);
        }
    }
}
