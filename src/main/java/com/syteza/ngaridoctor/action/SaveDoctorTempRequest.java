/*
 * Saves a named doctor template through saveDoctorTemp on eh.doctorTemp, sending doctorId,
 * tempName and tempValue in one POST. sendRequest serializes the three values into the JSON
 * envelope, adds the JSON headers and the session token, and sends the request without a loading
 * dialog. HttpUtils callbacks then route the raw response or the error to the listeners inherited
 * from ResponseHandler. Those listeners are read when the response arrives.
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

public class SaveDoctorTempRequest extends ResponseHandler {

    private int doctorId;
    private String tempName;
    private String tempValue;
    private Activity activity;

    public SaveDoctorTempRequest(Activity activity, int doctorId, String tempName ,String tempValue) {
        this.doctorId = doctorId;
        this.tempName = tempName;
        this.tempValue = tempValue;
        this.activity=activity;
    }

    /**
     * For doctorId 3, tempName "A" and tempValue "B" the body is
     * {"serviceId":"eh.doctorTemp","method":"saveDoctorTemp","body":[3,"A","B"]}. The three values
     * are positional, so their order below must be kept.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);
            g.writeStartObject();//{
            g.writeStringField("serviceId", "eh.doctorTemp");
            g.writeStringField("method", "saveDoctorTemp");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorId);
            // Jackson escapes quotes and control characters in both strings, and a null name or
            // value is written as JSON null.
            g.writeString(tempName);
            g.writeString(tempValue);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes the generator so that w holds the finished object.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Encoding and write errors are only printed, and the request is still sent, possibly
            // with no body entity.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token is taken from AppSession when this method runs, not when the object was
        // created.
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

                // A response that arrives after the activity is gone is logged and dropped before
                // successListener.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // The error is reported through NetErrorHelper with the activity, then the same
                // code and message go to failureListener if one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }
}
