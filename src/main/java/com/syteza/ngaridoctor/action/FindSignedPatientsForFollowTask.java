/*
 * Fetches one page of a doctor's signed patients from eh.relationDoctor's
 * findSignPatientByDoctorIdWithPageForFollow method. sendRequest writes the envelope {serviceId,
 * method, body:[doctorId, pageIndex]} with Jackson, attaches it as a UTF-8 entity, and posts it
 * with the session token through xUtils. The asynchronous callback then hands the raw response to
 * successListener, or the error code and message to failureListener. Both listeners are inherited
 * from ResponseHandler and must be set before sendRequest.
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

public class FindSignedPatientsForFollowTask extends ResponseHandler {
    /**
     * Kept for the callback: it decides whether a success is delivered and is where failures are
     * reported.
     */
    private Activity activity;
    private int doctorId;
    private int pageIndex;

    public FindSignedPatientsForFollowTask(Activity activity, int doctorId, int pageIndex) {
        super();
        this.activity = activity;
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;
    }

    public void sendRequest() {
        // Each call starts from new RequestParams, so headers and the body do not carry over
        // between sends.
        RequestParams requestParams = new RequestParams();
        try {

            StringWriter writer = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(writer);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.relationDoctor");
                jsonWriter.writeStringField("method", "findSignPatientByDoctorIdWithPageForFollow");
                jsonWriter.writeFieldName("body");
                {
                    // Positional array: doctorId 3 and pageIndex 1 give [3,1], and swapping the
                    // two writes would swap the slots.
                    jsonWriter.writeStartArray();
                    jsonWriter.writeNumber(doctorId);
                    jsonWriter.writeNumber(pageIndex);


                    jsonWriter.writeEndArray();
                }
            }
            jsonWriter.writeEndObject();
            // Closing the generator flushes its buffer; without it writer.toString() could miss
            // the end of the JSON.
            jsonWriter.close();
            String jsonText = writer.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");
            requestParams.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // Catching the subclass UnsupportedEncodingException before IOException is required
            // for the code to compile.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
// 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read at this point, so each send uses the token current at
        // that moment.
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
                // A reply for an activity that isActivityAlive reports as gone is logged and
                // discarded.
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
                // NetErrorHelper reports the failure first, then the listener, if set, receives
                // the same exception code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
