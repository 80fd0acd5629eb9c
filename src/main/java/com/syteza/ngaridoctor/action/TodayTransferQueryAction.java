/*
 * Fetches one page of today's transfers for the logged-in doctor by posting ts.transfer /
 * findTodayTransferByTargetDoctorAndLimit with the doctor id, an offset and a fixed page size. The
 * offset is fixed at construction and has no setter, so each instance fetches a single page and
 * the next page needs a new action. sendRequest is asynchronous. Replies reach the inherited
 * success listener only while the activity is alive, and failures are always reported through
 * NetErrorHelper and the failure listener.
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
 * 获取当日转诊
 */
public class TodayTransferQueryAction extends ResponseHandler {
    private Activity activity;

    /**
     * The paging offset, sent unchanged as the second body argument.
     */
    private int start;

    /**
     * The page size. There is no setter, so every request asks for 10 items.
     */
    private int limit = 10;

    public TodayTransferQueryAction(Activity activity,int start) {
        this.activity = activity;

        this.start = start;
    }

  

    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator gen;
            gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "ts.transfer");
            gen.writeStringField("method", "findTodayTransferByTargetDoctorAndLimit");
            gen.writeFieldName("body");
            // Body order is current doctor, start, limit. For doctorId "123" and
            // start 45 it becomes [123,45,10].
            gen.writeStartArray();
            // If AppSession.doctorId is null or not numeric, parseInt throws
            // NumberFormatException. Only IOException is caught, so sendRequest throws and nothing
            // is sent.
            gen.writeNumber(Integer.parseInt(AppSession.doctorId));
            gen.writeNumber(start);
            gen.writeNumber(limit);
            
            gen.writeEndArray();
            gen.writeEndObject();
            gen.close();
            String content = writer.toString();
            // The JSON text is encoded as UTF-8, matching the charset header set below.
            params.setBodyEntity(new StringEntity(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils client = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when sendRequest runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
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
                // A page that arrives after the activity is gone is dropped after logging, and the
                // success listener is skipped.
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
                // Failures bypass the liveness check. They are reported first, then passed to the
                // failure listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
