/*
 * Sends a single doctor id to the recipe service as a JSON POST and forwards the outcome. send()
 * builds the envelope with Jackson, sets the JSON content and session-token headers, then starts
 * an asynchronous xUtils request. The request's callback passes success or failure to the
 * listeners inherited from ResponseHandler. Only onSuccess and onFailure are overridden, so
 * nothing is logged when the connection starts.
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

/**
 * Calls the openRecipeOrNot method of eh.recipeService for one doctor id.
 */
public class OpenRecipeRequest extends ResponseHandler {
    private Activity activity;
    private int doctorId;

    public OpenRecipeRequest(Activity activity, int doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;
    }

    /**
     * Returns as soon as the request is queued; the answer reaches callers only through
     * successListener or failureListener.
     */
    public void send(){
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.recipeService");
            g.writeStringField("method", "openRecipeOrNot");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // The body is a one-element array holding the number, so doctorId 15 gives
            // "body":[15].
            g.writeNumber(doctorId);
            g.writeEndArray(); // ]
            g.writeEndObject();// }
            // Closing flushes the generator's buffer into sw before the string is read.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type","application/json");
        params.addHeader("charset", "UTF-8");
        // The session token is read at send time.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("--Receive response:" + responseInfo.result);
                        // When the activity is reported not alive, the logged response goes no
                        // further.
                        if (!NetErrorHelper.isActivityAlive(OpenRecipeRequest.this.activity))
                            return;
                        if (successListener != null){
                            successListener.processSuccess(responseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                        // The error is shown through NetErrorHelper, then forwarded with the same
                        // code and message if a failure listener is set.
                        NetErrorHelper.reportHttpError(OpenRecipeRequest.this.activity, error.getExceptionCode(), msg);
                        if (failureListener != null){
                            failureListener.processFail(error.getExceptionCode(), msg);
                        }
                    }
                });
    }
}
