/*
 * Sends the eh.relationDoctor method findSignPatientByLabelAndDoctorIdWidthPage as a JSON POST
 * made from a doctor id, a label and a start value. The constructor only keeps the values.
 * request() writes them into the body array, sets the JSON, charset and access-token headers, and
 * passes the POST to xUtils HttpUtils. The callback hands the response to successListener only
 * while the activity is alive. On failure it calls NetErrorHelper and then failureListener. A new
 * body is built from the stored fields on each request() call.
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

public class FindSignPatientByLabel extends ResponseHandler {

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

    public FindSignPatientByLabel(Activity activity, int doctorId, int start, String label) {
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
            // The generator writes into s. The body text is taken from s only after close().
            JsonGenerator jg = Config.jsonFactory.createGenerator(s);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "findSignPatientByLabelAndDoctorIdWidthPage");
            jg.writeFieldName("body");
            jg.writeStartArray();
            // The values are sent in the order doctorId, label, start; keep this order when
            // editing.
            jg.writeNumber(doctorId);
            jg.writeString(label);
            // Example: doctorId 7, label "B" and start 10 give the body array [7,"B",10].
            jg.writeNumber(start);
            jg.writeEndArray();
            jg.writeEndObject();

            // Flushes the generator's buffer into s. Reading s earlier could return incomplete
            // JSON.
            jg.close();
            String json = s.toString();

            // The body is encoded as UTF-8, as the charset header below states.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            // This handler must come before the IOException handler, since
            // UnsupportedEncodingException is a subclass of it. Both print the trace, and the code
            // then goes on to the send.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read when request() runs. Later changes to AppSession do not affect this
        // request.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous. The callbacks read successListener and failureListener when
        // they fire, not when request() is called.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

                                                             @Override
                                                             public void onStart() {
                                                                 LogUtils.i("conn...");

                                                             }

                                                             @Override
                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                 LogUtils.i("Receive response:" + responseInfo.result);
                                                                 // A response that arrives after the activity has
                                                                 // gone is logged and then dropped, and no listener
                                                                 // is called.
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
                                                                 // Failures skip the alive check. NetErrorHelper is
                                                                 // called first, and failureListener is called after
                                                                 // it only if it is non-null.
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
