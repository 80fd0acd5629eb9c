/*
 * Asks the eh.relationDoctor service for one page of a doctor's patients. sendRequest writes a
 * JSON envelope with serviceId, method and a positional body array [doctorId, pageIndex], then
 * posts it asynchronously with the session token. The result goes to the successListener or
 * failureListener inherited from ResponseHandler. The constructor only stores its arguments, so
 * set the listeners before calling sendRequest, because the callback reads them only when the
 * response arrives.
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

public class FindAllPatientsByDoctorIdTask extends ResponseHandler {
    private int doctorId;
    private int pageIndex;
    /**
     * Used twice in the callback: for the liveness check on success and for error reporting on
     * failure.
     */
    private Activity activity;

    public FindAllPatientsByDoctorIdTask(Activity activity, int doctorId, int pageIndex) {
        super();
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;
        this.activity = activity;
    }

    public void sendRequest() {
        // A fresh RequestParams and HttpUtils are built on each call, so calling sendRequest twice
        // sends two independent requests.
        RequestParams requestParams = new RequestParams();
        try {

            StringWriter writer = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(writer);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.relationDoctor");
                jsonWriter.writeStringField("method", "findAllPatientByDoctorIdWithPage");
                jsonWriter.writeFieldName("body");
                {
                    // The body is positional, so swapping these two writes swaps the meaning of
                    // the slots; with doctorId 12 and pageIndex 0 the body is [12,0].
                    jsonWriter.writeStartArray();
                    jsonWriter.writeNumber(doctorId);
                    jsonWriter.writeNumber(pageIndex);

                    jsonWriter.writeEndArray();
                }
            }
            jsonWriter.writeEndObject();
            // Closing flushes the generator's buffer into the StringWriter; reading
            // writer.toString() before this could give truncated JSON.
            jsonWriter.close();
            String jsonText = writer.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
// 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read when sendRequest runs, not when the task is built, so a
        // refreshed token is picked up.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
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
                // When isActivityAlive returns false the response is logged and then dropped, and
                // successListener is not called.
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
                // The error is reported against the activity first; the failure listener, if set,
                // then gets the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
