/*
 * Sends a list of patient feedback records in one call to the addFeedBackArrayByGood method of
 * eh.patientFeedback, and routes the server's answer to the listeners inherited from
 * ResponseHandler. The constructor stores the list and the activity. sendRequest serializes the
 * list into a JSON envelope and posts it with the session token, and the callbacks deliver the
 * result later.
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

import eh.entity.base.PatientFeedback;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class FeedbackBatchAddRequest extends ResponseHandler {
    /**
     * The list is held by reference and read only when sendRequest serializes it, so changes made
     * to it in between are sent.
     */
    private List<PatientFeedback> feedbacks;
    private Activity activity;

    public FeedbackBatchAddRequest(Activity activity, List<PatientFeedback> feedbacks) {
        this.feedbacks = feedbacks;
        this.activity = activity;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.patientFeedback");
            jgen.writeStringField("method", "addFeedBackArrayByGood");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // writeObject turns the whole list into one JSON value, so body holds a single
            // element. Two feedbacks give a body like [[{...},{...}]], an empty list gives [[]]
            // and a null list gives [null].
            jgen.writeObject(feedbacks);
            jgen.writeEndArray();

            jgen.writeEndObject();
            // close flushes the buffered output into strWriter. Without it, toString can return a
            // partial document.
            jgen.close();
            String jsonDocGroupInfo = strWriter.toString();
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
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The POST runs asynchronously, so sendRequest returns before any callback fires.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity has finished, the response is logged and discarded, and no
                // listener is told.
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
                // The error is reported to the user through NetErrorHelper first, then passed on
                // to failureListener, if one is set, with the same code and message.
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
