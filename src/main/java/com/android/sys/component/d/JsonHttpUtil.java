/*
 * Sends BaseRequest objects to the server and hands the outcome to success, string or fail
 * callbacks. sendRequest serializes the request, wraps it as a service call envelope, posts it
 * through Retrofit and RxJava, and maps the reply's "body" to the request's response type.
 * getWithCallbacks issues a plain GET with xUtils when the request has a URL and routes on the
 * reply's "code" field. getCached does the same with an If-None-Match mark and falls back to a
 * locally stored copy through DictionaryUtil. The other public methods only forward to one of
 * these three.
 */
package com.android.sys.component.d;

import android.text.TextUtils;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.utils.DictionaryUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ytjojo.http.ApiClient;
import com.ytjojo.http.exception.JsonException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送当前请求的工具。
 *
 */
@Deprecated
public class JsonHttpUtil {
    /**
     * Content type for every body built by createJsonBody, and so for each service call that
     * sendRequest posts.
     */
    public static final MediaType JSON_MEDIA_TYPE
        = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createJsonBody(String json) {
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    /**
     * A new JsonApi proxy is built from ApiClient on each call; the returned Observable sends
     * nothing until it is subscribed, as sendRequest does.
     */
    public static Observable<JsonNode> postJson(RequestBody body) {
        return ApiClient.getInstance().create(JsonApi.class).postJson(body);
    }

    /**
     * Turns a JSON object into an array of its field values in field order, so the server gets
     * positional arguments; for example {"id":5,"name":"x","tags":[1]} becomes [5,"x",[1]]. A root
     * with no fields, such as an array, gives []. On a parse error it returns an empty string, and
     * sendRequest goes on to parse that.
     */
    private static String toJsonArrayString(String json) {
        try {
            ObjectMapper objectMapper = JsonParse.getInstance().jsonMapper();
            JsonNode rootNode = objectMapper.readTree(json);
            Iterator<String> keys = rootNode.fieldNames();
            JSONArray arr = new JSONArray();
            while (keys.hasNext()) {
                final JsonNode node = rootNode.get(keys.next());
                // Each branch keeps the value's JSON kind, so numbers stay numbers and booleans
                // stay booleans in the array.
                if (node.isNumber()) {
                    arr.put(node.numberValue());
                } else if (node.isTextual()) {
                    arr.put(node.asText());
                } else if (node.isBoolean()) {
                    arr.put(node.booleanValue());
                } else if (node.isArray()) {
                    arr.put(new JSONArray(node.toString()));
                } else if (node.isNull()) {
                    arr.put(null);
                } else {
                    // Nested objects, and any other node kind, are written back to JSON and
                    // reparsed; if that fails, a null still fills the slot so later arguments keep
                    // their positions.
                    try {
                        arr.put(new JSONObject(JsonParse.getInstance().getJsonFromObject(node)));
                    } catch (JSONException e) {
                        arr.put(null);
                    }

                }
            }
            return arr.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the request as a service call through sendRequest; the timeout argument is forwarded
     * unchanged.
     */
    public static void postRequest(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback, Integer timeout) {
        sendRequest(request, successCallback, null, failCallback, timeout);
    }

    /**
     * Same service call without a timeout; the parsed result reaches successCallback.
     */
    public static void postRequest(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback) {
        sendRequest(request, successCallback, null, failCallback, null);
    }

    /**
     * Service call whose result reaches stringCallback, so the request's response class should be
     * String or null.
     */
    public static void postRequest(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        sendRequest(request, null, stringCallback, failCallback, null);
    }

    /**
     * Builds {"serviceId": ..., "method": ..., "body": ...} from the request, posts it, and
     * delivers the outcome asynchronously. Either result callback may be null. The request must
     * not be null, since its service id, method and response class are all read.
     */
    public static void sendRequest(final BaseRequest request, final SuccessCallback successCallback, final StringCallback stringCallback, final FailCallback failCallback, Integer timeout) {
        String json = JsonParse.getInstance().getJsonFromObject(request);
        // 非集合请求按字段值转成参数数组
        if (!(request instanceof Collection) && !(request instanceof Map)) {
            json = toJsonArrayString(json);
        }
        try {
            // With service id s, method m and a request serialized as {"id":5}, the posted text is
            // {"serviceId":"s","method":"m","body":[5]}.
            JsonNode node = null;
            node = JsonParse.getInstance().jsonMapper().readTree(json);
            final StringWriter sw = new StringWriter();
            final JsonGenerator jg = JsonParse.getInstance().getJsonFactory().createGenerator(sw);
            jg.writeStartObject(); // Start object
            jg.writeStringField("serviceId", request.getServiceId());
            jg.writeStringField("method", request.getMethod());
            jg.writeFieldName("body");
            jg.writeTree(node);
            jg.writeEndObject();// end
            jg.close();
            json = sw.toString();
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String j = json;
        postJson(createJsonBody(j)).map(new Function() {
            @Override public Object apply(Object t) throws Exception {
                return parseResponse((JsonNode) t);

            }

            // Picks the result from the reply's "body". A reply with no body yields the whole
            // node, which onNext turns into a null result. For a String or null response class, a
            // text body gives its text and any other body gives its JSON text. Otherwise the body
            // is bound to the response class. Every failure ends in JsonException, which reaches
            // onError.
            public Object parseResponse(JsonNode node) throws Exception {

                ObjectMapper mapper = JsonParse.getInstance().jsonMapper();
                Type responseClass = request.getResponseClass();
                JsonNode body = node.get("body");
                if (body == null) {
                    return node;
                }
                // A null response class takes this branch. If writing the body fails, it falls
                // past the typed branch and ends in JsonException.
                if (responseClass == String.class || responseClass == null) {
                    if (body.isTextual()) {
                        return body.asText();
                    }
                    try {
                        return mapper.writeValueAsString(body);
                    } catch (Exception e) {
                    }
                }
                if (responseClass != null) {
                    try {
                        // The body is written to text and read back so the mapper can bind it to a
                        // generic Type. A result that is not Serializable fails the cast and also
                        // ends in JsonException.
                        String fromValue = mapper.writeValueAsString(body);
                        JavaType type = mapper.constructType(responseClass);
                        return (Serializable)mapper.readValue(mapper.getFactory().createParser(fromValue), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                throw new JsonException("服务器数据解析异常");
            }

        }).compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver<Object>() {
            // Only ExceptionHandle.ResponeThrowable errors are passed to failCallback, with their
            // code and message; any other throwable calls no callback here.
            @Override public void onError(Throwable t) {
                if (t instanceof ExceptionHandle.ResponeThrowable) {
                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable)t;
                    if (failCallback != null) {
                        failCallback.onFail(responeThrowable.code, responeThrowable.getMessage());
                    }
                }

            }

            // A JsonNode here means the reply had no "body", so both callbacks get null. Otherwise
            // the result is cast to Serializable for successCallback and to String for
            // stringCallback.
            @Override public void onNext(Object body) {
                if (successCallback != null) {
                    if (body instanceof JsonNode) {
                        successCallback.onSuccess(null);
                    } else {
                        successCallback.onSuccess((Serializable)body);
                    }

                }
                if (stringCallback != null) {
                    if (body instanceof JsonNode) {
                        stringCallback.onResult(null);
                    } else {
                        stringCallback.onResult((String)body);
                    }

                }

            }
        });

    }

    /**
     * 不加入缓存，不加入请求队列
     * @param request
     * @param stringCallback
     */
    public static void getRequest(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        // Sends a GET, or a service call when the request has no URL; the raw reply text reaches
        // stringCallback.
        getWithCallbacks(request, null, stringCallback, failCallback);
    }

    /**
     * 不加入队列
     * @param request
     * @param failCallback
     * @param successCallback
     */
    public static void getRequest(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback) {
        // Same GET path, but the parsed response object reaches successCallback.
        getWithCallbacks(request, successCallback, null, failCallback);
    }

    /**
     * Alias of the two-callback service call in sendRequest.
     */
    public static void request(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback) {
        sendRequest(request, successCallback, null, failCallback, null);
    }

    /**
     * Alias that delivers the service call result as a String.
     */
    public static void request(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        sendRequest(request, null, stringCallback, failCallback, null);
    }

    /**
     * Another alias of the service call with a SuccessCallback.
     */
    public static void send(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback) {
        sendRequest(request, successCallback, null, failCallback, null);
    }

    public static void postStringRequest(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        sendRequest(request, null, stringCallback, failCallback, null);
    }

    public static void postWithStringCallback(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        sendRequest(request, null, stringCallback, failCallback, null);
    }

    public static void postRequestForString(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        sendRequest(request, null, stringCallback, failCallback, null);
    }

    /**
     * The StringCallback form of the GET path.
     */
    public static void getWithCallbacks(final BaseRequest request, final StringCallback stringCallback, final FailCallback failCallback) {
        getWithCallbacks(request, null, stringCallback, failCallback);
    }

    /**
     * The SuccessCallback form of the GET path.
     */
    public static void getWithCallbacks(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback) {
        getWithCallbacks(request, successCallback, null, failCallback);
    }

    /**
     * 发送GET请求，响应类型必须继承ResponseWraper。
     */
    public static void getWithCallbacks(final BaseRequest request, final SuccessCallback successCallback, final StringCallback stringCallback, final FailCallback failCallback) {

        RequestParams entity = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        // The access token is read from AppSession when the request is built, so a token changed
        // later does not affect a request already sent.
        entity.addHeader("X-Access-Token", AppSession.accessToken);
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            // A request without a URL names a service and method: it goes as a service call.
            sendRequest(request, successCallback, stringCallback, failCallback, null);
            return;
        }
        LogUtils.i("get : conn..." + url);
        // A non-null response type must be ResponseWraper or a subtype. Otherwise
        // IllegalArgumentException is thrown before anything is sent. A null type means the reply
        // is not bound, and only the raw text is used.
        Type responseType = request.getResponseClass();
        JavaType type = null;
        if (responseType != null) {
            type = JsonParse.getInstance().jsonMapper().getTypeFactory().constructType(responseType);
            if (!type.isTypeOrSubTypeOf(ResponseWraper.class)) {
                throw new IllegalArgumentException("必须继承ResponseWraper.class");
            }
        }
        // The JavaType is handed to xUtils with the request; any object it binds comes back in
        // responseInfo.resonseEntry.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, entity, type, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response: get : " + request.getUrl() + responseInfo.result);
                Serializable serializableResult = null;
                // The code starts at 200, and stays 200 when the reply has no "code" field or
                // cannot be read as JSON.
                int code = 200;
                String message = null;
                if (responseInfo.resonseEntry != null) {
                    serializableResult = (Serializable)responseInfo.resonseEntry;
                }

                try {
                    JsonNode node = JsonParse.getInstance().jsonMapper().readTree(responseInfo.result);
                    // For a reply {"code":401,"msg":"expired"}, code becomes 401, message becomes
                    // "expired", and failCallback receives (401, "expired").
                    JsonNode codeNode = node.get("code");
                    if (codeNode != null) {
                        code = codeNode.asInt();
                    } else {
                        code = 200;
                    }
                    if (code != 200) {
                        JsonNode msgNode = node.get("msg");
                        if (msgNode != null) {
                            message = msgNode.asText();
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // No bound object and code 200 means an untyped request, so only stringCallback is
                // called, with the raw text; successCallback is not called in this case.
                if (serializableResult == null && code == 200) {
                    if (stringCallback != null) {
                        stringCallback.onResult(responseInfo.result);
                    }
                    return;
                }
                // The else branch is reached only when code is not 200, because the unbound 200
                // case has already returned; message stays null if the reply has no "msg".
                if (serializableResult != null && code == 200) {
                    if (successCallback != null) {
                        successCallback.onSuccess(serializableResult);
                    }

                } else {
                    if (failCallback != null) {
                        failCallback.onFail(code, message);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                NetErrorHelper.reportHttpError(error.getExceptionCode(), msg);
                if (failCallback != null) {
                    failCallback.onFail(error.getExceptionCode(), msg);
                }

            }

        });
    }

    /**
     * GET that sends the mark stored for this request class and cacheKey, and falls back to the
     * stored copy on failure. The URL must be non-empty, or IllegalArgumentException is thrown;
     * this path has no service call fallback.
     */
    public static void getCached(final BaseRequest request, final SuccessCallback successCallback, final FailCallback failCallback, final String cacheKey) {

        // 携带上次修改标记请求，失败时尝试使用本地缓存
        RequestParams entity = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        entity.addHeader("X-Access-Token", AppSession.accessToken);
        // The weak ETag comes from the mark stored under the request's class name and cacheKey;
        // for a stored mark abc the header is W/"abc".
        entity.addHeader("If-None-Match", "W/\"" + DictionaryUtil.getLastModify(request.getClass().getName(), cacheKey) + "\"");
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url 为空");
        }
        LogUtils.i("get : conn..." + url + "   lastmodify time:" + DictionaryUtil.getLastModify(request.getClass().getName(), cacheKey));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, entity, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The status code, class name, trimmed body and cacheKey go to
                // DictionaryUtil.resolveValue, and only the JSON it returns is bound to the
                // response class.
                LogUtils.i("Receive response: get : " + request.getUrl() + responseInfo.result);
                Serializable serializableResult = null;
                // With no response class, nothing is bound and failCallback receives code 0 with
                // the raw text. A binding error does the same.
                if (request.getResponseClass() != null) {
                    JavaType type = JsonParse.getInstance().jsonMapper().constructType(request.getResponseClass());
                    try {
                        serializableResult = (Serializable)JsonParse.getInstance().jsonMapper()
                            .readValue(
                                DictionaryUtil.resolveValue(responseInfo.statusCode, request.getClass().getName(), responseInfo.result.trim(), cacheKey),
                                type);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                if (serializableResult != null) {
                    if (successCallback != null) {
                        successCallback.onSuccess(serializableResult);
                    }

                } else {
                    if (failCallback != null) {
                        failCallback.onFail(0, responseInfo.result);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // A 304 is the server's Not Modified answer to If-None-Match, so it is not
                // reported as an error.
                if (error.getExceptionCode() != 304) {
                    NetErrorHelper.reportHttpError(error.getExceptionCode(), msg);
                }
                // Any failure code, 304 included, tries the local copy for this class and
                // cacheKey; an empty result reaches failCallback with the HTTP code, and a copy
                // that cannot be parsed reaches it with code 0.
                String cachedjson = DictionaryUtil.resolveValue(error.getExceptionCode(), request.getClass().getName(), null, cacheKey);
                if (StringUtils.isEmpty(cachedjson) ) {
                    if (failCallback != null) {
                        failCallback.onFail(error.getExceptionCode(), msg);
                    }
                }
                else {
                    Serializable serializableResult = null;
                    // With no response class the cached copy is not bound, and successCallback
                    // receives null.
                    if (request.getResponseClass() != null) {
                        JavaType type = JsonParse.getInstance().jsonMapper().constructType(request.getResponseClass());
                        try {
                            serializableResult = (Serializable)JsonParse.getInstance().jsonMapper().readValue(cachedjson, type);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (failCallback != null) {
                                failCallback.onFail(0, cachedjson);
                            }
                            return;
                        }

                    }
                    if (successCallback != null) {
                        successCallback.onSuccess(serializableResult);
                    }
                }

            }

        });
    }

    /**
     * The bound response object from a service call or a GET; it is null when a service reply had
     * no body or a cached copy was used without a response class.
     */
    public interface SuccessCallback<T extends Serializable> {
        void onSuccess(T data);
    }

    /**
     * Receives the raw text of a GET reply, or the String result of a service call; null when the
     * service reply had no body.
     */
    public interface StringCallback {
        void onResult(String body);
    }

    /**
     * The code is the server's "code" field, the xUtils exception code, or 0 when a reply or
     * cached copy could not be bound; the message may be null.
     */
    public interface FailCallback {
        void onFail(int code, String message);
    }

}
