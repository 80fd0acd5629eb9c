/*
 * Looks up one organization by id through the getByOrganId method of basic.organService and hands
 * the reply to the listeners inherited from ResponseHandler. The constructor keeps the activity
 * and the id. sendRequest wraps the id in a JSON envelope and posts it with the session token, and
 * the callback later delivers success or failure.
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

public class OrganInfoRequest extends ResponseHandler {
    private Activity activity;
    /**
     * Sent as the only body element, so for organId 5 the body array is just 5.
     */
    private int organId;
    public OrganInfoRequest(Activity activity, int organId) {
        this.activity = activity;
        this.organId = organId;
    }

    /**
     * Each call builds a new body, new headers and a new HttpUtils, so calling it twice sends two
     * requests.
     */
    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "basic.organService");
            jgen.writeStringField("method", "getByOrganId");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            jgen.writeNumber(organId);
            jgen.writeEndArray();

            jgen.writeEndObject();
            // close flushes the generator into strWriter before the text is read.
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
        // The token comes from AppSession at send time, not from the moment of construction.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity is no longer alive, the result is dropped without telling
                // successListener.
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
                // NetErrorHelper shows the error before failureListener, if set, gets the same
                // code and message.
                NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(e.getExceptionCode(), msg);
                }
            }

            // Transfer progress is ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });
    }
}
