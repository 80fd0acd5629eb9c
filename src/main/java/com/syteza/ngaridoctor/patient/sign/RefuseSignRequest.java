/*
 * Posts one JSON service call to the refuseSignRecordWithNoCause method of eh.refuseSignService,
 * with recordId as its only argument. The outcome goes to the successListener and failureListener
 * inherited from ResponseHandler. sendRefuseRequest serializes the payload with Jackson and adds
 * JSON and token headers. It then posts the payload through xUtils HttpUtils to
 * Config.jsonRequestUrl, and the callback handles the response or the error.
 */
package com.syteza.ngaridoctor.patient.sign;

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
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

public class RefuseSignRequest extends ResponseHandler {
    private Activity activity;

    /**
     * Record identifier, sent as the single body element.
     */
    private int recordId;

    public RefuseSignRequest(Activity activity, int recordId) {
        this.activity = activity;
        this.recordId = recordId;
    }

    public void sendRefuseRequest() {
        RequestParams params = new RequestParams();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            StringWriter   sw  = new StringWriter();
            JsonGenerator  jgen    = Config.jsonFactory.createGenerator(sw);
            jgen.writeStartObject();

            jgen.writeStringField("serviceId", "eh.refuseSignService");
            jgen.writeStringField("method", "refuseSignRecordWithNoCause");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // For recordId 12 the payload is
            // {"serviceId":"eh.refuseSignService","method":"refuseSignRecordWithNoCause","body":[12]};
            // unlike the accept call, no doctor id is sent.
            jgen.writeNumber(recordId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes buffered output into sw, so the string taken next is complete.
            jgen.close();
            String str = sw.toString();
            params.setBodyEntity(new StringEntity(str, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // Sends AppSession.accessToken with the call.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is first reported through NetErrorHelper for the activity, then passed
                // to the failure listener if one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Once NetErrorHelper.isActivityAlive reports the activity as gone, the response
                // is only logged and the success listener is not called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }
        });
    }

}
