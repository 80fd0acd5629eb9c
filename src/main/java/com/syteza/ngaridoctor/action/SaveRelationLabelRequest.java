/*
 * Sends one asynchronous POST to the eh.relationLabel service's
 * saveRelationLabelByRelationPatientId method, with a numeric patient id and a list of labels.
 * saveRelationLabels serializes the id and the list into the positional body array, attaches the
 * JSON and token headers, and posts to Config.jsonRequestUrl. The reply goes to the inherited
 * successListener only while the activity is alive. Errors are reported through NetErrorHelper and
 * then passed to failureListener.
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
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class SaveRelationLabelRequest extends ResponseHandler {

    private Activity activity;
    /**
     * Must be non-null: intValue() below would throw a NullPointerException, which the IOException
     * catch does not handle, so nothing would be sent.
     */
    private Integer patientId;
    /**
     * Kept by reference and only read when saveRelationLabels runs.
     */
    private ArrayList<String> labels;

    public SaveRelationLabelRequest(Activity activity, Integer patientId, ArrayList<String> labels) {
        this.activity = activity;
        this.patientId = patientId;
        this.labels = labels;
    }

    public void saveRelationLabels() {
        // An IOException while writing the JSON is printed, and the request is still sent without
        // a body.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationLabel");
            jg.writeStringField("method", "saveRelationLabelByRelationPatientId");
            jg.writeFieldName("body");
            {

                jg.writeStartArray();
                {
                    // Unboxed and written as a JSON number, e.g. patientId 42 with labels
                    // ["a","b"] gives body [42,["a","b"]].
                    jg.writeNumber(patientId.intValue());
                    // The list goes through the factory's codec; an empty list is sent as [] and a
                    // null list as JSON null.
                    jg.writeObject(labels);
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
        // The callback has no onStart override, so nothing is logged at the start of the request.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("--Receive response:" + t.result);
                // A late reply for an activity that has gone is dropped before the listener is
                // reached.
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
                // This path has no liveness check; the error is reported and forwarded in every
                // case.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
