/*
 * Builds and sends the same findNotAddLabelPatient page request, with body [doctorId, start,
 * limit], as a JSON POST to Config.jsonRequestUrl. It differs from the other caller only in order:
 * the HttpUtils instance and the three headers are set up before the JSON body is written, not
 * after. Replies flow back through the anonymous callback. A success reaches successListener only
 * while the Activity is alive, and a failure goes to NetErrorHelper and then to failureListener.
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

public class FindNotAddLabelPatientWithHeadersAction extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private int start;
    private int limit;
    public FindNotAddLabelPatientWithHeadersAction(Activity activity, int doctorId, int start, int limit) {
        this.doctorId = doctorId;
        this.activity = activity;
        this.start = start;
        this.limit = limit;
    }

    public void execute() {
        // The client is created up front here. It is used only by send at the end.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The headers are attached before serialisation, so they are already on params even if
        // building the body fails.
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patientService");
            gen.writeStringField("method", "findNotAddLabelPatient");
            gen.writeFieldName("body");
            // For doctor 7, start 0 and limit 20 the body array becomes [7,0,20].
            gen.writeStartArray();
            {
                // Order is doctorId, start, limit; keep it in step with the other
                // findNotAddLabelPatient caller.
                gen.writeNumber(doctorId);
                gen.writeNumber(start);
                gen.writeNumber(limit);
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // Flushes the generator so the string copied out next is complete.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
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

                // A reply for a closed Activity stops here after being logged.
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
                // NetErrorHelper reports the error before the optional failureListener sees the
                // exception code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
