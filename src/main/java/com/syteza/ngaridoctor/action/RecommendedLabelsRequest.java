/*
 * Sends one asynchronous POST to the eh.relationLabel service's getRecommendedLabels method, with
 * no arguments, and passes the raw reply to the inherited listeners. fetchRecommendedLabels builds
 * the JSON envelope with an empty body array, attaches the JSON and token headers, and posts to
 * Config.jsonRequestUrl. Success is forwarded only while the activity is alive. Failure is
 * reported through NetErrorHelper and then forwarded to failureListener.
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

import org.apache.http.entity.StringEntity;

public class RecommendedLabelsRequest extends ResponseHandler {

    /**
     * The only state this request holds; it is used in the callbacks for the liveness check and
     * for error reporting.
     */
    private Activity activity;

    public RecommendedLabelsRequest(Activity activity) {
        this.activity = activity;
    }

    public void fetchRecommendedLabels() {
        // If the JSON cannot be written, the stack trace is printed and the POST is sent without a
        // body.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationLabel");
            jg.writeStringField("method", "getRecommendedLabels");
            jg.writeFieldName("body");
            {

                // The empty block leaves the array empty, giving
                // {"serviceId":"eh.relationLabel","method":"getRecommendedLabels","body":[]}; in
                // this document it is the only request with no arguments, but the empty array is
                // still written.
                jg.writeStartArray();
                {
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
            // Closing flushes the generator's buffer into sw before the string is read.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession each time this method runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("--Receive response:" + t.result);
                // A reply that arrives after the activity has gone is logged and then discarded.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is reported without first checking the activity, then passed to
                // failureListener if one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
