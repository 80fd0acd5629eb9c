/*
 * Builds the JSON envelope with Jackson into a StringWriter, wraps it as a UTF-8 StringEntity, and
 * POSTs it to Config.jsonRequestUrl with JSON and token headers. The request goes out
 * asynchronously through xUtils, and the anonymous callback bridges its results to the listeners
 * inherited from ResponseHandler. A success is delivered only while the stored activity is still
 * alive. A failure is reported through NetErrorHelper in every case and then forwarded to the
 * failure listener when one is set. Listeners are read when the reply arrives, so they belong in
 * place before execute runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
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
 * Sends a doctor id to the employment service's findEffEmpWithDrug method. The reply goes to the
 * success listener, if one is set.
 */
public class FindEffectiveEmploymentWithDrugRequest extends ResponseHandler {

    /**
     * Checked in the success path and passed to NetErrorHelper on failure.
     */
    private Activity activity;
    /**
     * Stored once at construction; calling execute again on the same object sends the same id.
     */
    private int      doctorId;

    public FindEffectiveEmploymentWithDrugRequest(Activity activity, int doctorId) {
        this.doctorId = doctorId;
        this.activity = activity;

    }

    public void execute() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter strWriter = new StringWriter();
            com.fasterxml.jackson.core.JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            {
                jgen.writeStringField("serviceId", "eh.employment");
                jgen.writeStringField("method", "findEffEmpWithDrug");
                jgen.writeFieldName("body");
                {
                    // The argument list holds the id alone: doctorId 12 gives "body":[12], sent as
                    // a number, not a string.
                    jgen.writeStartArray();
                    {
                        jgen.writeNumber(doctorId);
                    }
                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            // Closing completes the object and flushes it to strWriter, which is read next.
            jgen.close();

            String strJsonRequestBody = strWriter.toString();
            // The StringEntity constructor names the charset explicitly, so non-ASCII text in the
            // body is encoded as UTF-8 bytes.
            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token comes from AppSession when execute runs, so it reflects the session at send
        // time.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // The reply is logged first, then discarded if the activity is no longer alive.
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
                // Reporting happens before the listener check, so the helper is told about the
                // failure even without a failure listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

}
