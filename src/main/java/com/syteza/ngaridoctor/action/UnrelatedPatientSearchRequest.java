/*
 * Searches, through the findUnRelationPatientByRequestDoctorLike method of eh.operationRecords,
 * for patients matching a keyword for one doctor, and passes the server's reply to the listeners
 * inherited from ResponseHandler. The constructor captures the query values. sendRequest writes
 * them into a JSON envelope and posts it as UTF-8 with the session token. The anonymous callback
 * reports the outcome later.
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

public class UnrelatedPatientSearchRequest extends ResponseHandler {
    private int doctorId;
    /**
     * Written as a JSON string, so Jackson escapes quotes and control characters in it, and a null
     * keyword is written as JSON null.
     */
    private String keyword;
    private int start;
    private Activity activity;

    /**
     * A new search term or start value needs a new instance, since these fields are set only here.
     */
    public UnrelatedPatientSearchRequest(Activity activity, int doctorId, String keyword, int start) {
        this.doctorId = doctorId;
        this.keyword = keyword;
        this.start = start;
        this.activity = activity;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.operationRecords");
            jgen.writeStringField("method", "findUnRelationPatientByRequestDoctorLike");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // doctorId, keyword and start are written in this order. Swapping these lines
            // changes the body that is sent.
            jgen.writeNumber(doctorId);
            jgen.writeString(keyword);
            jgen.writeNumber(start);
            // For doctorId 7, keyword "li" and start 0, the body array is 7, "li", 0.
            jgen.writeEndArray();

            jgen.writeEndObject();
            // close flushes the buffered JSON into strWriter.
            jgen.close();
            String jsonDocGroupInfo = strWriter.toString();
            // The entity encodes the text as UTF-8, so non-ASCII characters in keyword reach the
            // server as UTF-8 bytes, matching the charset header below.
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
        // Read from AppSession at send time.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A result for a finished activity is dropped before any listener runs.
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
                // The error is shown via NetErrorHelper, then forwarded to failureListener when
                // one is set.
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
