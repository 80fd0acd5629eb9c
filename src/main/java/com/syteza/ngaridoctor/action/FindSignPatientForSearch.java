/*
 * Builds a JSON call to the eh.relationDoctor method findSignPatientByDoctorIdWithPageForSearch
 * from a doctor id, a keyword and a start value, and POSTs it to Config.jsonRequestUrl. The
 * constructor stores the inputs. request() serializes them into a body array, adds the JSON and
 * access-token headers, and passes the POST to xUtils HttpUtils with an anonymous callback. The
 * callback forwards a success to successListener only if the activity is still alive. It reports a
 * failure through NetErrorHelper and then calls failureListener. Each request() call builds its
 * body from the current field values.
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

public class FindSignPatientForSearch extends ResponseHandler {

    /**
     * Used only by the callback, for the alive check and for error reporting.
     */
    private Activity activity;
    private int doctorId;
    private int start;
    /**
     * Sent as the second body value, between doctorId and start. Jackson writes a null keyword as
     * JSON null.
     */
    private String keyword;

    public FindSignPatientForSearch(Activity activity, int doctorId, int start, String keyword) {
        super();

        this.activity = activity;
        this.doctorId = doctorId;
        this.start = start;

        this.keyword = keyword;

    }

    @Override
    public void request() {
        RequestParams params = new RequestParams();

        try {
            StringWriter s = new StringWriter();
            // The generator writes into s, which becomes the request body after close() flushes
            // it.
            JsonGenerator jg = Config.jsonFactory.createGenerator(s);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "findSignPatientByDoctorIdWithPageForSearch");
            jg.writeFieldName("body");
            jg.writeStartArray();
            // The order is doctorId, keyword, start, which differs from FindPatientsByName;
            // reordering changes what is written to s.
            jg.writeNumber(doctorId);
            // Example: doctorId 12, keyword "k" and start 0 give the body array [12,"k",0].
            jg.writeString(keyword);
            jg.writeNumber(start);
            jg.writeEndArray();
            jg.writeEndObject();

            // This must come before s.toString(), because Jackson holds output in a buffer until
            // it is flushed.
            jg.close();
            String json = s.toString();

            // The JSON is encoded as UTF-8, which matches the charset header.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            // UnsupportedEncodingException extends IOException, so this handler must be placed
            // first. Both print the trace, and execution then goes on to the send.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token value is taken from AppSession at the moment request() runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous, and request() returns at once. The listener fields are read
        // inside each callback when it runs.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

                                                             @Override
                                                             public void onStart() {
                                                                 LogUtils.i("conn...");

                                                             }

                                                             @Override
                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                 LogUtils.i("Receive response:" + responseInfo.result);
                                                                 // After the activity has gone, a response is logged
                                                                 // but not passed to successListener.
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
                                                                 // NetErrorHelper is always called, and
                                                                 // failureListener is called only if it is set.
                                                                 NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                                                                 if (failureListener != null) {
                                                                     failureListener.processFail(error.getExceptionCode(), msg);
                                                                 }
                                                             }

                                                             // Progress updates are not used.
                                                             @Override
                                                             public void onLoading(long total, long current, boolean isUploading) {
                                                             }
                                                         }

        );
    }
}
