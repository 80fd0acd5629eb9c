/*
 * Fetches one slice of a doctor's patients that have no label, from the
 * findNotAddLabelPatientForFollow method of eh.patientService, and forwards the reply to the
 * listeners inherited from ResponseHandler. The constructor records doctorId, start and limit.
 * sendRequest writes them into the positional body of a JSON envelope and posts it with the
 * current session token. The anonymous callback reports success or failure once the response
 * arrives.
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
 * Requests one page of patients with no label, for follow-up, for one doctor. The values are
 * fixed at construction, so each page needs a new instance.
 */
public class NotLabeledPatientRequest extends ResponseHandler{
    private Activity activity;
    private int doctorId;
    /**
     * start and limit are sent unchanged. No range check is made here, so zero or negative values
     * reach the server as given.
     */
    private int start;
    private int limit;

    /**
     * start and limit follow doctorId as plain ints, so the compiler accepts them in either order,
     * and callers must match the declared order.
     */
    public NotLabeledPatientRequest(Activity activity, int doctorId, int start, int limit) {
        this.activity = activity;
        this.doctorId = doctorId;
        this.start = start;
        this.limit = limit;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.patientService");
            jgen.writeStringField("method", "findNotAddLabelPatientForFollow");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // doctorId, start and limit share the int type, so reordering these lines still
            // compiles but sends the wrong values.
            jgen.writeNumber(doctorId);
            jgen.writeNumber(start);
            jgen.writeNumber(limit);
            // For doctorId 7, start 0 and limit 20, the body array is 7, 0, 20.
            jgen.writeEndArray();

            jgen.writeEndObject();
            // Closing flushes the generator's buffered output into strWriter. Reading it earlier
            // could miss the end of the document.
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
        // Read at send time, so the request carries whatever token the session holds when
        // sendRequest runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous, so sendRequest returns before either callback fires.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A response arriving after the activity has gone is logged and ignored.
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
                // On failure the error is shown through NetErrorHelper and then given to
                // failureListener, if one is set.
                NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(e.getExceptionCode(), msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });
    }
}
