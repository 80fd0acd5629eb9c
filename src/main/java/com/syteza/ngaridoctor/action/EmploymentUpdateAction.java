/*
 * Sends a whole Employment object to the server's updateEmployment method and relays the reply to
 * the listeners inherited from ResponseHandler. The caller constructs the action with an activity
 * and the entity, sets listeners, then calls updateEmployment. Serialization and the asynchronous
 * xUtils POST happen inside that call. Failures are reported through NetErrorHelper and then
 * forwarded. Success is forwarded only while the activity is alive.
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

import eh.entity.base.Employment;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class EmploymentUpdateAction extends ResponseHandler {
    /**
     * Only the reference is kept, so the object is serialized when updateEmployment runs. Changes
     * made to it between construction and that call are included in the request.
     */
    private Employment employment;
    private Activity activity;

    public EmploymentUpdateAction(Activity activity,Employment employment) {
        super();
        this.employment=employment;
        this.activity=activity;
    }

    /**
     * Builds the JSON envelope with the employment as the single body element, sets it as the
     * UTF-8 body, adds headers and posts without blocking.
     */
    public void updateEmployment(){
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.employment");
            jgen.writeStringField("method", "updateEmployment");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Unlike the plain numbers and strings the other actions write, this goes through
            // writeObject. The JSON shape therefore depends on the codec the generator got from
            // Config.jsonFactory, since none is set here.
            jgen.writeObject(employment);
            jgen.writeEndArray();
            jgen.writeEndObject();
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
        // The access token is read when the request is built, not when the action is constructed.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // NetErrorHelper always receives the error, and the listener sees it only if one
                // was set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Results for an activity that is no longer alive are logged and then dropped.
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
