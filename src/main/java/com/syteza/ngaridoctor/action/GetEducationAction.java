/*
 * Requests data from service eh.doctor, method getEducation, with no arguments. execute writes the
 * JSON envelope, posts it asynchronously to Config.jsonRequestUrl with the session token, and
 * returns at once. When the reply comes, successListener gets it only while the activity is still
 * alive. Any failure is first reported through NetErrorHelper and then given to failureListener
 * with the same code and message.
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

public class GetEducationAction extends ResponseHandler {
    private Activity activity;

    /**
     * The activity is the only input. It is not sent; it is used only for the liveness check and
     * for error reporting.
     */
    public GetEducationAction(Activity activity) {
        super();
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
            gen.writeStringField("method", "getEducation");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // Nothing is written between writeStartArray and writeEndArray, so body holds no value
            // from this class.
            gen.writeEndArray();
            gen.writeEndObject();
            // Flushes the generator so sw holds the finished JSON text.
            gen.close();
            String echartsDetail = sw.toString();
            params.setBodyEntity(new StringEntity(echartsDetail, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Errors here are printed only, and the request is still sent below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from shared session state, read each time execute runs.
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
                // A reply that arrives after the activity has gone stops here, after being logged.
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
                // Runs whether or not the activity is alive; the error report comes before the
                // failure listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
