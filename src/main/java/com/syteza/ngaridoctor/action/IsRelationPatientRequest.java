/*
 * Sends one asynchronous POST asking the eh.relationPatient service, through its isRelationPatient
 * method, whether a patient's mpiId is related to a doctor. checkIsRelationPatient writes the two
 * values into a positional body array, adds the JSON and token headers, and posts to
 * Config.jsonRequestUrl. The raw reply is handed to the inherited successListener, which
 * interprets it, but only while the activity is alive. Failures are reported and then passed to
 * failureListener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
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

import org.apache.http.entity.StringEntity;

public class IsRelationPatientRequest extends ResponseHandler {

    private Activity activity;
    private String mpiId;
    /**
     * A primitive int, so it is sent as a JSON number and can never be null;
     * DelRelationPatientRequest sends its doctor id as a string.
     */
    private int doctorId;

    public IsRelationPatientRequest(Activity activity, String mpiId, int doctorId) {
        this.activity = activity;
        this.mpiId = mpiId;
        this.doctorId = doctorId;
    }

    public void  checkIsRelationPatient() {
        // If writing the JSON throws an IOException, only the trace is printed and the request
        // still goes out without a body.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationPatient");
            jg.writeStringField("method", "isRelationPatient");
            jg.writeFieldName("body");
            {

                jg.writeStartArray();
                {
                    jg.writeString(mpiId);
                    // With mpiId "m1" and doctorId 7, the envelope becomes
                    // {"serviceId":"eh.relationPatient","method":"isRelationPatient","body":["m1",7]}.
                    jg.writeNumber(doctorId);
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
            // Close flushes the generator into sw.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // This callback has no onStart override, so nothing is logged when the request begins.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("--Receive response:" + t.result);
                // A reply that arrives after the activity has gone is dropped before any listener
                // runs.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // There is no liveness check on this path, so the error is reported even for a
                // finished activity.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
