/*
 * Builds a JSON call to the eh.relationDoctor method getPatientRelation from an mpiId string and a
 * doctor id, and POSTs it with the session token. The constructor stores the values. request()
 * serializes them, adds headers, and passes the POST to xUtils HttpUtils. The callback forwards a
 * success to successListener. It skips that step when the activity is no longer alive, unless
 * setIgnoreActivityCheck(true) has been called. Failures always go to NetErrorHelper and then to
 * failureListener if it is set.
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
 * Sends one POST to eh.relationDoctor per request() call, with mpiId and doctorId as arguments.
 */
public class GetPatientRelation extends ResponseHandler
{

    /**
     * Sent as the first body value. Jackson writes a null mpiId as JSON null.
     */
    private String mpiId;
    private int doctorId;
    /**
     * Passed to NetErrorHelper for the alive check and for error reporting.
     */
    private Activity activity;

    /**
     * Starts as false, so by default responses for an activity that has gone are dropped. When it
     * is true, the success path skips the alive check. The failure path never reads this field.
     */
    private boolean ignoreActivityCheck;

    public GetPatientRelation(Activity activity, int doctorId, String mpiId) {
        super();
        this.doctorId = doctorId;
        this.mpiId = mpiId;
        this.activity = activity;

    }

    @Override
    public void request()
    {
        RequestParams params = new RequestParams();

        try {
            StringWriter s = new StringWriter();
            // Output goes to s and becomes the body after close() flushes the generator.
            JsonGenerator jg = Config.jsonFactory.createGenerator(s);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "getPatientRelation");
            jg.writeFieldName("body");
            jg.writeStartArray();

            // The order is mpiId, then doctorId.
            jg.writeString(mpiId);
            // Example: mpiId "m1" and doctorId 12 give the body array ["m1",12].
            jg.writeNumber(doctorId);
            jg.writeEndArray();
            jg.writeEndObject();

            // Must run before s.toString() so that the buffered JSON reaches s.
            jg.close();
            String json = s.toString();

            // The body is encoded as UTF-8, which matches the charset header.
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            // UnsupportedEncodingException extends IOException, so this handler must come first.
            // Both print the trace, and the method then goes on to the send.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when request() runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous. The callbacks read ignoreActivityCheck and the listener fields
        // when they fire, so a change made before the response arrives still takes effect.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

                                                             @Override
                                                             public void onStart() {
                                                                 LogUtils.i("conn...");

                                                             }

                                                             @Override
                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                 LogUtils.i("Receive response:" + responseInfo.result);
                                                                 // Example: with ignoreActivityCheck true, a response
                                                                 // that arrives after the activity has finished still
                                                                 // reaches successListener. With the default false,
                                                                 // that response is logged and then dropped.
                                                                 if (!ignoreActivityCheck && !NetErrorHelper.isActivityAlive(activity)) {
                                                                     return;
                                                                 }

                                                                 if (successListener != null) {
                                                                     successListener.processSuccess(responseInfo);
                                                                 }
                                                             }

                                                             @Override
                                                             public void onFailure(HttpException error, String msg) {
                                                                 LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                                                                 // This runs regardless of ignoreActivityCheck or
                                                                 // activity state. failureListener is called
                                                                 // afterwards only if it is non-null.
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


    /**
     * Calling this before request() ensures the choice applies to the response, because onSuccess
     * reads the field only when the response arrives.
     */
    public void setIgnoreActivityCheck(boolean ignoreActivityCheck)
    {
        this.ignoreActivityCheck = ignoreActivityCheck;
    }
}
