/*
 * Requests one page of a doctor's patients filtered by a label, through the
 * findPatientByLabelAndDoctorIdWidthPageForFollow method of eh.relationDoctor. sendRequest
 * serialises [doctorId, label, pageIndex] into a JSON envelope, posts it with the current access
 * token, and returns before any answer arrives. Responses go to the successListener or
 * failureListener inherited from ResponseHandler, and those listeners must be in place before
 * sendRequest is called. Each call creates its own RequestParams and HttpUtils, so one task object
 * can be sent again, for example with the same page.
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

public class FindPatientsByLabelForFollowTask extends ResponseHandler {
    private int doctorId;

    private Activity activity;
    /**
     * Written as a JSON string; Jackson writes a null label as JSON null instead of failing.
     */
    private String label;
    private int pageIndex;

    public FindPatientsByLabelForFollowTask(Activity activity, int doctorId, String label, int pageIndex) {
        super();
        // Held until the callback has run; it is the context for the liveness check and for error
        // reporting.
        this.activity = activity;

        this.label = label;
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;

    }

    public void sendRequest() {
        RequestParams requestParams = new RequestParams();
        try {

            StringWriter writer = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(writer);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.relationDoctor");
                jsonWriter.writeStringField("method", "findPatientByLabelAndDoctorIdWidthPageForFollow");
                jsonWriter.writeFieldName("body");
                {
                    // Argument order matters in this positional array: doctorId 7, label "A" and
                    // pageIndex 2 give the body [7,"A",2].
                    jsonWriter.writeStartArray();
                    jsonWriter.writeNumber(doctorId);
                    jsonWriter.writeString(label);
                    jsonWriter.writeNumber(pageIndex);

                    jsonWriter.writeEndArray();
                }
            }
            jsonWriter.writeEndObject();
            // close() flushes buffered output into the StringWriter, so it has to come before
            // writer.toString().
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
        // The token is taken from AppSession on every send, so it reflects the session at send
        // time.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // HttpUtils.send is asynchronous; the callback below fires later, once per request.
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
                // A response that arrives after isActivityAlive reports false is only logged and
                // is not forwarded.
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
                // The error is shown through NetErrorHelper before the listener runs, so a
                // listener does not need to report it again.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
