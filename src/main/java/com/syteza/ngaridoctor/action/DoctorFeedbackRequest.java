/*
 * Builds a JSON call to the eh.patientFeedback service for one page of a doctor's feedback and
 * photos, posts it with the session token, and hands the answer to the listeners inherited from
 * ResponseHandler. The constructor only stores values, and nothing goes over the network until
 * sendRequest runs. sendRequest writes the envelope into a string, wraps it as a UTF-8 entity,
 * adds headers and starts an HTTP POST. The outcome comes back later through an anonymous
 * callback.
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
 * Requests one page of feedback and photos for a doctor. doctorId, userType and pageIndex are fixed
 * at construction, so each page needs a new instance.
 */
public class DoctorFeedbackRequest extends ResponseHandler {
    private int doctorId;
    /**
     * userType is a String in this request, while doctorId and pageIndex are ints.
     */
    private String userType;
    private int pageIndex;
    /**
     * Kept so the callbacks can check that the screen is still alive and can report HTTP errors
     * against it.
     */
    private Activity activity;

    public DoctorFeedbackRequest(Activity activity, int doctorId, String userType, int pageIndex) {
        this.doctorId = doctorId;
        this.userType = userType;
        this.pageIndex = pageIndex;
        this.activity = activity;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            // The generator writes into strWriter, and the finished text is read only after close.
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.patientFeedback");
            jgen.writeStringField("method", "findFeedInfoAndPhotoByDoctorId");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The body carries doctorId, userType and pageIndex in exactly this order. Moving a
            // line changes what the server receives.
            jgen.writeNumber(doctorId);
            jgen.writeString(userType);
            jgen.writeNumber(pageIndex);
            // For doctorId 12, userType "2" and pageIndex 0, the body array holds 12, the string
            // "2" and 0, in that order.
            jgen.writeEndArray();

            jgen.writeEndObject();
            // Closing flushes the generator's buffer into strWriter. Reading strWriter before this
            // can return an incomplete document.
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
        // The token is read from AppSession at send time, so the token sent is whatever the
        // session holds when sendRequest runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // send returns at once, and the outcome arrives later in one of the callbacks below.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A response that arrives after the activity is gone is dropped here, so
                // successListener never runs against a finished screen.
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
                // The error is shown through NetErrorHelper before the failure listener runs. No
                // liveness check is made on this path.
                NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(e.getExceptionCode(), msg);
                }
            }

            // Upload and download progress are ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });
    }
}
