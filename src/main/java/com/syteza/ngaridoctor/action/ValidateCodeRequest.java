/*
 * Requests a verification code for a phone number and role by posting a two-string JSON body to
 * Config.jsonRequestUrl and relaying the reply to the listeners inherited from ResponseHandler.
 * sendRequest builds the body with Config.jsonFactory, sets only the JSON headers and sends
 * through xUtils. A LoadingDialog is shown when the request starts. Both callbacks call dismiss
 * before any other check, so it runs even when the activity has gone. After that, a success
 * reaches the listener only while the activity is alive, and a failure is reported through
 * NetErrorHelper and then passed to the failure listener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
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
 * Sends phone and role to sendValidateCode on eh.validateCode. Unlike most requests here, it
 * carries no X-Access-Token header, so it does not depend on AppSession.
 */
public class ValidateCodeRequest extends ResponseHandler {

    /**
     * Body order is phone then role, both written as strings, so a null value becomes JSON null.
     */
    private String phone;
    private String role;
    private Activity activity;

    public ValidateCodeRequest(Activity activity, String phone, String role) {
        this.phone = phone;
        this.role = role;
        this.activity = activity;

    }


    /**
     * Asynchronous: it returns once the request is handed to HttpUtils, and the dialog and
     * listeners are driven from the callback.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.validateCode");
            g.writeStringField("method", "sendValidateCode");

            g.writeFieldName("body");
            g.writeStartArray();
            g.writeString(phone);
            g.writeString(role);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            // If serialisation throws, only the trace is printed, and the POST below still goes
            // out without this body.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, entity, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
                // Shown from onStart, so it appears only once the request has actually started.
                LoadingDialog.show(activity);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // This response is logged at error level, where the other requests use info.
                LogUtils.e("Receive response:" + responseInfo.result);
                // Dismissed before the alive check, so dismiss is called even when the response is
                // then dropped.
                LoadingDialog.dismiss();
                if (NetErrorHelper.isActivityAlive(activity) == false) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure path also dismisses first, then reports. Unlike the other requests,
                // it writes no log line.
                LoadingDialog.dismiss();
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }
        });
    }
}
