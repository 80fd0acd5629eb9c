/*
 * Sends the eh.relationDoctor method getPatientNumByLabelAndDoctorId as a JSON POST made from a
 * doctor id, a label and a start value. The constructor only stores the values. request() writes
 * them into the body array, sets the JSON, charset and access-token headers, and passes the POST
 * to xUtils HttpUtils. The callback forwards a success to successListener only while the activity
 * is alive. It sends a failure to NetErrorHelper and then to failureListener if one is set. Each
 * request() call builds a new body from the stored fields.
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

public class GetPatientNumByLabel extends ResponseHandler {

    private int doctorId;
    private int start;
    /**
     * Held until the response arrives, because the callback uses it for the alive check and for
     * error reporting.
     */
    private Activity activity;
    /**
     * Sent as the second body value. Jackson writes a null label as JSON null.
     */
    private String label;

    public GetPatientNumByLabel(Activity activity, int doctorId, int start,String label) {
        super();
        this.doctorId = doctorId;
        this.start = start;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void request() {
        RequestParams params = new RequestParams();
        try {
            StringWriter s = new StringWriter();
            // The generator writes into s. Its content is read as the body only after close().
            JsonGenerator jg = Config.jsonFactory.createGenerator(s);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "getPatientNumByLabelAndDoctorId");
            jg.writeFieldName("body");
            jg.writeStartArray();

            // The values are sent as doctorId, label, start, the same order as FindPatientByLabel;
            // reordering changes the JSON written to s.
            jg.writeNumber(doctorId);
            // Example: doctorId 12, label "A" and start 0 give the body array [12,"A",0].
            jg.writeString(label);
            jg.writeNumber(start);
            jg.writeEndArray();
            jg.writeEndObject();

            // Flushing on close puts the whole JSON into s. Reading s before this could return
            // partial output.
            jg.close();
            String json = s.toString();

            // The body is encoded as UTF-8, which matches the charset header.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            // This handler must come before the IOException handler because
            // UnsupportedEncodingException is a subclass of it. Both print the trace, and
            // execution then goes on to the send.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession each time request() is called.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous. The listener fields are read when each callback runs, not when
        // request() is called.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

                                                             @Override
                                                             public void onStart() {
                                                                 LogUtils.i("conn...");

                                                             }

                                                             @Override
                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                 LogUtils.i("Receive response:" + responseInfo.result);
                                                                 // After the activity has gone, the response is
                                                                 // logged and then dropped, and successListener is
                                                                 // not called.
                                                                 if (!NetErrorHelper.isActivityAlive(activity)) {
                                                                     return;
                                                                 }

                                                                 if (successListener != null) {
                                                                     successListener.processSuccess(responseInfo);
                                                                 }
                                                             }

                                                             @Override
                                                             public void onFailure(HttpException error, String msg) {
                                                                 LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                                                                 // The failure path has no alive check.
                                                                 // NetErrorHelper is called first, then
                                                                 // failureListener if one is set.
                                                                 NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                                                                 if (failureListener != null) {
                                                                     failureListener.processFail(error.getExceptionCode(), msg);
                                                                 }
                                                             }

                                                             // Progress is ignored.
                                                             @Override
                                                             public void onLoading(long total, long current, boolean isUploading) {
                                                             }
                                                         }

        );
    }
}
