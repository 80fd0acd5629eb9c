/*
 * Posts one JSON service call to the acceptSignRecord method of eh.acceptSignService for recordId
 * and the logged-in doctor's id. The outcome is reported through the successListener and
 * failureListener inherited from ResponseHandler. sendAcceptRequest writes the payload with
 * Jackson and adds JSON and token headers. It then sends the payload with xUtils HttpUtils to
 * Config.jsonRequestUrl, and the callback handles success or failure.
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

public class AcceptSignRequest extends ResponseHandler {

    private Activity activity;

    /**
     * Record identifier, sent as the first body element.
     */
    private int recordId;

    public AcceptSignRequest(Activity activity, int recordId) {
        this.activity = activity;
        this.recordId = recordId;
    }

    public void sendAcceptRequest() {
        RequestParams params = new RequestParams();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            StringWriter   sw  = new StringWriter();
            JsonGenerator  jgen    = Config.jsonFactory.createGenerator(sw);
            // For recordId 12 and doctor 34 the payload is
            // {"serviceId":"eh.acceptSignService","method":"acceptSignRecord","body":[12,34]}.
            jgen.writeStartObject();

            jgen.writeStringField("serviceId", "eh.acceptSignService");
            jgen.writeStringField("method", "acceptSignRecord");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            jgen.writeNumber(recordId);
            jgen.writeNumber(Integer.valueOf(AppSession.doctorId));
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator into sw, so toString below sees the whole payload.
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
                // NetErrorHelper reports the error against the activity before the optional
                // failure listener receives the same code and message.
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
                // The success listener is skipped once NetErrorHelper.isActivityAlive reports the
                // activity as gone, so no success callback runs for it.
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
