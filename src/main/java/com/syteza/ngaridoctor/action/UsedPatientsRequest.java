/*
 * Wraps one doctor id in a JSON envelope and posts it with the session token. The reply is routed
 * later through an anonymous callback. Construction only stores values, and sendRequest builds the
 * body, adds headers and returns while the request is still in flight. Liveness of the activity
 * decides whether a success reaches the listener.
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
 * Sends one findUsedPatients call for a single doctor. The result goes to the listeners inherited
 * from ResponseHandler. doctorId is fixed at construction, so a different doctor needs a new
 * instance.
 */
public class UsedPatientsRequest extends ResponseHandler{
    private int doctorId;
    /**
     * Held for the callbacks: the success path checks that it is alive, and the failure path
     * reports errors against it.
     */
    private Activity activity;

    public UsedPatientsRequest(Activity activity, int doctorId) {
        this.doctorId = doctorId;
        this.activity = activity;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.operationRecords");
            jgen.writeStringField("method", "findUsedPatients");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // This is the only body element, so doctorId 7 gives the body array 7.
            jgen.writeNumber(doctorId);
            jgen.writeEndArray();

            jgen.writeEndObject();
            // Closing flushes buffered output into strWriter, so toString returns the whole
            // document.
            jgen.close();
            String jsonDocGroupInfo = strWriter.toString();
            StringEntity entity = new StringEntity(jsonDocGroupInfo, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        HttpUtils http = new HttpUtils();

        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The session token is read at send time, not when the instance was built.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous, so sendRequest returns before the response is handled.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A reply for a finished activity is logged and then dropped.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + msg);
                // Errors go to NetErrorHelper for display, then to failureListener with the same
                // code and message.
                NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(e.getExceptionCode(), msg);
                }
            }

            // Progress updates are ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });
    }
}
