/*
 * Sends one asynchronous POST to the eh.relationLabel service's findSignRelationLabelByDoctorId
 * method for one doctor id, and passes the reply to the inherited listeners.
 * fetchSignRelationLabels writes the id into the body array, adds the JSON and token headers, and
 * posts to Config.jsonRequestUrl. Unlike RelationLabelRequest, it has no flag to skip the liveness
 * check, so a success is dropped whenever the activity has gone. Failures are always reported and
 * forwarded.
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
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SignRelationLabelRequest extends ResponseHandler {

    private Activity activity;
    /**
     * Stored as a String, so the body carries it as a JSON string, e.g. ["7"] for "7".
     */
    private String doctorId;

    public SignRelationLabelRequest(Activity activity, String doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;
    }

    public void fetchSignRelationLabels() {
        // An exception while building the JSON is printed, and the request still goes out without
        // a body.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationLabel");
            jg.writeStringField("method", "findSignRelationLabelByDoctorId");
            jg.writeFieldName("body");
            {
                jg.writeStartArray();
                {
                    // A String is written directly without a codec; a null id becomes JSON null in
                    // the array.
                    jg.writeObject(doctorId);
                }
                jg.writeEndArray();
            }
            // Close flushes the generator into sw so the full text is available below.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // Each call uses a new HttpUtils and whatever token AppSession holds at that moment.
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
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("----Receive response:" + t.result);
                // There is no override here: a reply for an activity that has gone is always
                // discarded.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("----onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is reported against the stored activity without a liveness check, then
                // forwarded if failureListener is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
