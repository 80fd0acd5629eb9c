/*
 * Requests one page of eh.patientService's findNotAddLabelPatient results for a doctor, as a JSON
 * POST whose body array holds doctorId, start and limit. execute serialises the envelope with
 * Config.jsonFactory, wraps it as a UTF-8 entity, adds the JSON, charset and access-token headers,
 * and hands it to HttpUtils, which calls back later. A success reaches successListener only while
 * the Activity is still alive. A failure is reported through NetErrorHelper and then passed to
 * failureListener.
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

public class FindNotAddLabelPatientAction extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private int start;
    private int limit;
    /**
     * Values are stored as given and nothing is checked, so zero or negative ids, starts and limits
     * reach the server unchanged.
     */
    public FindNotAddLabelPatientAction(Activity activity, int doctorId, int start, int limit) {
        this.activity = activity;
        this.doctorId = doctorId;
        this.start = start;
        this.limit = limit;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // Output collects in the StringWriter until close() below flushes it.
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patientService");
            gen.writeStringField("method", "findNotAddLabelPatient");
            gen.writeFieldName("body");
            // For doctor 7 with start 20 and limit 10 the array is written as [7,20,10].
            gen.writeStartArray();
            {
                // doctorId, start and limit are passed in this order; reordering these calls
                // reorders what the writer receives.
                gen.writeNumber(doctorId);
                gen.writeNumber(start);
                gen.writeNumber(limit);
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // close() must come before toString(), or buffered output may be missing from the
            // entity.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read at send time, not when the action is built.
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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);

                // Once the Activity is no longer alive the response is logged but not delivered.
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
                // The reporting helper runs whether or not a failureListener is set; the listener
                // only gets the code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
