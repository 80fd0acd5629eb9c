/*
 * Requests evaluation counts and a rating for one doctor and passes the raw response to the
 * listeners inherited from ResponseHandler. The caller constructs the action with the activity and
 * doctor id, sets listeners, then calls fetchEvaluationAndRating. The POST is asynchronous through
 * xUtils. Failures go to NetErrorHelper and then to the optional failure listener. Success is
 * forwarded only while the activity is still alive.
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

public class DoctorEvaluationAction extends ResponseHandler {

    private int doctorId;
    private Activity activity;

    public DoctorEvaluationAction(Activity activity, int doctorId) {
        this.activity = activity;
        this.doctorId=doctorId;
    }

    /**
     * Writes the envelope for getEvaNumAndDocRatingByDoctorIdAndUserId into a string, sets it as
     * the UTF-8 body, adds headers and posts. The method returns immediately; the reply is handled
     * in the callback.
     */
    public void fetchEvaluationAndRating(){
        RequestParams params = new RequestParams();

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "ev.evaluationCollectService");
            jgen.writeStringField("method", "getEvaNumAndDocRatingByDoctorIdAndUserId");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The same doctorId fills both of the first two positions, followed by the literal
            // "doctor". For doctorId 7 the body array is [7,7,"doctor"], and the order must match
            // the server method's parameters.
            jgen.writeNumber(doctorId);
            jgen.writeNumber(doctorId);
            jgen.writeString("doctor");
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator, so the writer holds the complete JSON only after this
            // call.
            jgen.close();
            String bodyParam = writer.toString();
            params.setBodyEntity(new StringEntity(bodyParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils utils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token header comes from AppSession at the moment of sending, so the session must be
        // populated first.
        params.addHeader("X-Access-Token", AppSession.accessToken);
            utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // reportHttpError runs on every failure; the failure listener, when present, then
                // gets the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);

                // Once the activity is no longer alive, the response is logged but success
                // listeners are skipped.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }
}
