/*
 * Posts a name search for a doctor's patients to eh.relationDoctor and routes the reply to the
 * listeners inherited from ResponseHandler. sendRequest builds a JSON envelope of serviceId,
 * method and a four-item positional body, adds the JSON and token headers, and starts an
 * asynchronous POST to Config.jsonRequestUrl. The anonymous RequestCallBack is the only link back
 * to the caller: on success it forwards the raw response if the activity is still alive, and on
 * failure it reports the error and then notifies failureListener. Listeners must be attached
 * before sendRequest, because the callback reads them only when the request completes.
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

/**
 * Searches a doctor's patients by name through findThreePagesByNameForFollow, using searchType and
 * pageIndex. Each sendRequest call posts a new request.
 */
public class FindPatientsByNameForFollowTask extends ResponseHandler {
    /**
     * Used by the callback both for the liveness check and as the context for error reporting.
     */
    private Activity activity;
    private int doctorId;
    /**
     * Copied into the body as a plain number; this class neither checks nor interprets its value.
     */
    private int searchType;
    private int pageIndex;
    /**
     * Written as a JSON string in the first body slot; Jackson turns a null name into JSON null.
     */
    private String name;


    public FindPatientsByNameForFollowTask(Activity activity, int doctorId, int searchType, int pageIndex, String name) {
        super();
        this.activity = activity;

        this.doctorId = doctorId;
        this.searchType = searchType;
        this.pageIndex = pageIndex;
        this.name = name;
    }

    public void sendRequest() {
        RequestParams requestParams = new RequestParams();
        try {

            StringWriter writer = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(writer);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.relationDoctor");
                jsonWriter.writeStringField("method", "findThreePagesByNameForFollow");
                jsonWriter.writeFieldName("body");
                {
                    // For example, name "abc", doctorId 5, searchType 1 and pageIndex 0 produce
                    // the body ["abc",5,1,0].
                    jsonWriter.writeStartArray();
                    // Body order is name, doctorId, searchType, pageIndex.
                    jsonWriter.writeString(name);
                    jsonWriter.writeNumber(doctorId);
                    jsonWriter.writeNumber(searchType);
                    // pageIndex is sent unchanged; zero or negative values are not checked here.
                    jsonWriter.writeNumber(pageIndex);


                    jsonWriter.writeEndArray();
                }
            }
            jsonWriter.writeEndObject();
            // The generator buffers output, so closing it is what puts the complete JSON text into
            // the StringWriter.
            jsonWriter.close();
            String jsonText = writer.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // This is caught ahead of IOException because it is a subclass of it; Java rejects the
            // opposite order.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
// 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token is read from AppSession at send time, so it is whatever the session holds at
        // that moment.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // send returns at once; results arrive only through the callback methods below.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity is no longer alive, the response is logged and then dropped
                // without reaching successListener.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                // 返回信息
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is reported to the user through the activity before failureListener
                // receives the code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
