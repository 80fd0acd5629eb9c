/*
 * Posts one doctor id to the server's setCreaterHasRead method. The caller constructs the action
 * with an activity and the id, optionally sets listeners, then calls setCreatorHasRead. The call
 * builds a JSON envelope and sends it asynchronously through xUtils. Failures are always reported
 * through NetErrorHelper before reaching the optional failure listener. Success is forwarded only
 * while the activity is still alive.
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
 * Calls setCreaterHasRead on eh.followUpdateService for one doctor and passes the raw
 * response to the inherited listeners.
 */
public class SetCreatorHasReadAction extends ResponseHandler {

    private int doctorId;
    private Activity activity;

    public SetCreatorHasReadAction(Activity activity,int doctorId) {
        this.doctorId=doctorId;
        this.activity=activity;
    }
    /**
     * Writes the envelope into a string, sets it as the UTF-8 body, adds the JSON and token
     * headers, and posts to Config.jsonRequestUrl. It returns before the reply arrives.
     */
    public void setCreatorHasRead(){
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.followUpdateService");
            jgen.writeStringField("method", "setCreaterHasRead");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The single positional argument is doctorId as a JSON number.
            jgen.writeNumber(doctorId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator, so the writer holds the complete JSON only after this
            // call.
            jgen.close();
            // For doctorId 9 this string is
            // {"serviceId":"eh.followUpdateService","method":"setCreaterHasRead","body":[9]}.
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
        // The token is read from AppSession when the request is built, so it must be set before
        // this method runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // reportHttpError sees every failure, and the failure listener, if present, gets
                // the same code and message afterwards.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Once the activity is gone the response is only logged; no success listener is
                // called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                // The listener receives the whole ResponseInfo, including the unparsed result
                // string logged above.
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
