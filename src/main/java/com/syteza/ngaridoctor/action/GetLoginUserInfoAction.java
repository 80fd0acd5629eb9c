/*
 * Loads login user information for a given doctor id, through service eh.doctor and method
 * getLoginUserInfo. execute writes the id as the single numeric element of the JSON body, posts
 * the envelope asynchronously with the session token, and returns. The reply is handed to
 * successListener only while the activity is alive. Failures are reported through NetErrorHelper
 * and then handed to failureListener.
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

public class GetLoginUserInfoAction extends ResponseHandler {
    /**
     * The id to send; it comes from the caller, not from AppSession.
     */
    private int doctorId;
    private Activity activity;

    public GetLoginUserInfoAction(Activity activity, int doctorId) {
        super();
        this.doctorId = doctorId;
        this.activity = activity;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.doctor");
            gen.writeStringField("method", "getLoginUserInfo");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // A JSON number, so id 7 produces the body [7].
            gen.writeNumber(doctorId);
            gen.writeEndArray();
            gen.writeEndObject();
            // close flushes buffered output into sw; the string must be read after it.
            gen.close();
            String loginfo = sw.toString();
            // UTF-8 bytes, matching the charset header set below.
            params.setBodyEntity(new StringEntity(loginfo, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // Asynchronous: the activity stays referenced by the callbacks until the exchange
        // finishes.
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
                // A closed activity means the response is dropped after being logged.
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
                // The error is reported for the activity and then passed on unchanged to the
                // listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
