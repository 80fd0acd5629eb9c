/*
 * Requests the list of business descriptions from eh.bussDescription's queryDescriptionList
 * method. sendRequest writes an envelope whose body is an empty array, posts it asynchronously
 * with the session token, and forwards the raw response to successListener or the error to
 * failureListener. Unlike the patient and recipe tasks, the success path has no activity-liveness
 * check: here the activity is used only for error reporting.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.fasterxml.jackson.core.JsonGenerator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class QueryDescriptionListTask extends ResponseHandler {

    /**
     * Used only in onFailure as the context for NetErrorHelper.reportHttpError.
     */
    private Activity activity;

    public QueryDescriptionListTask(Activity activity) {
        super();
        this.activity = activity;
    }

    public void sendRequest() {
        // Rebuilt on every call, so a second sendRequest posts a separate request with fresh
        // headers.
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(sw);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.bussDescription");
                jsonWriter.writeStringField("method", "queryDescriptionList");
                jsonWriter.writeFieldName("body");
                {
                    // Nothing is written between start and end, so the body is the empty array and
                    // the whole text is
                    // {"serviceId":"eh.bussDescription","method":"queryDescriptionList","body":[]}.
                    jsonWriter.writeStartArray();
                    jsonWriter.writeEndArray();
                }

            }
            jsonWriter.writeEndObject();
            // close() flushes the buffered JSON into sw; sw.toString() before this could be
            // incomplete.
            jsonWriter.close();

            String jsonText = sw.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");

            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from AppSession when sendRequest runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 返回信息
                LogUtils.i("Receive response:" + responseInfo.result);
                // The response is forwarded whatever the state of the activity, so a listener that
                // touches views should check for itself.
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is reported through the activity before the failure listener, if any,
                // is called.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
