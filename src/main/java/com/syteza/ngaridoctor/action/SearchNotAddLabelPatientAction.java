/*
 * Runs a keyword search against eh.patientService's findNotAddLabelPatientForSearch as one JSON
 * POST. The body array mixes the constructor's doctorId, keyword and start with a fixed page size
 * of 10 and the doctor id held in AppSession. execute builds the JSON, adds the JSON and token
 * headers, and sends it through HttpUtils. The callback passes a success to successListener while
 * the Activity is alive and reports a failure before passing it to failureListener.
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

/**
 * Searches eh.patientService through findNotAddLabelPatientForSearch with keyword, start and the
 * signed-in doctor's id.
 */
public class SearchNotAddLabelPatientAction extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private int start;
    private String keyword;
    public SearchNotAddLabelPatientAction(Activity activity, int doctorId, int start, String keyword) {
        this.activity = activity;
        this.doctorId = doctorId;
        this.start = start;
        this.keyword = keyword;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // Output collects in the StringWriter until close() flushes it.
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patientService");
            gen.writeStringField("method", "findNotAddLabelPatientForSearch");
            gen.writeFieldName("body");
            gen.writeStartArray();
            {
                // Order is doctorId, keyword, start, 10, session doctor id; doctor 5, keyword
                // "li", start 0 and session id "5" give [5,"li",0,10,5].
                gen.writeNumber(doctorId);
                gen.writeString(keyword);
                gen.writeNumber(start);
                // The page size is fixed at 10 here, and callers cannot change it.
                gen.writeNumber(10);
                // Integer.parseInt throws NumberFormatException for a null or non-numeric
                // AppSession.doctorId. Neither catch below handles it, so execute throws before
                // anything is sent.
                gen.writeNumber(Integer.parseInt(AppSession.doctorId));
            }
            gen.writeEndArray();
            gen.writeEndObject();
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            // Encoding or write failures are only printed, and the request is still sent without
            // the entity.
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is taken from AppSession at send time.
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

                // A reply for an Activity that is no longer alive is dropped after logging.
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
                // NetErrorHelper reports the failure before the optional listener gets the
                // exception code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
