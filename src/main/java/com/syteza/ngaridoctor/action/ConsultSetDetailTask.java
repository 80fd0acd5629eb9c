/*
 * Requests a consult set by ID from the getById method of the eh.consultSet service. sendRequest
 * serializes a one-element positional body, sets the JSON content type, charset and access-token
 * headers, and posts it with a new HttpUtils each time it is called. The success callback forwards
 * the raw ResponseInfo only while the activity is alive. The failure callback always reports the
 * error to NetErrorHelper before notifying the failure listener. Parsing the response is left to
 * whoever set the listeners, which are inherited from ResponseHandler.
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

public class ConsultSetDetailTask extends ResponseHandler {
	private Activity activity;
	private int consultSetId;

    public ConsultSetDetailTask(Activity activity, int consultSetId) {
        // Fields are only set here and read later by sendRequest and its callbacks, so the task
        // can be built early and sent later.
        this.consultSetId = consultSetId;
        this.activity = activity;
    }

    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            // {"serviceId": ..., "method": ..., "body": [arguments]}
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.consultSet");
            jgen.writeStringField("method", "getById");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // For consultSetId 7 the body array is [7], giving
            // {"serviceId":"eh.consultSet","method":"getById","body":[7]}.
            jgen.writeNumber(consultSetId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator into the StringWriter; toString on the next line
            // depends on it.
            jgen.close();
            String content = writer.toString();
            // Any IOException from building the body is only printed, and the request below is
            // still sent.
            params.setBodyEntity(new StringEntity(content, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from AppSession at call time, so a login or token refresh before
        // sendRequest is reflected in this header.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        // The callback is an anonymous class that captures this task, so the activity and
        // listeners stay referenced until the request finishes.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // Dropping late responses keeps the success listener from acting on a
                        // screen that is no longer shown.
                        if (!NetErrorHelper.isActivityAlive(activity)) {
                            return;
                        }
                        if (successListener != null) {
                            successListener.processSuccess(responseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:"+error.getExceptionCode() +" msg :"+msg);
                        // This runs even if the activity has been destroyed; only the success path
                        // checks liveness.
                        NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                        if (failureListener != null) {
                            // The listener gets the exception code from HttpException together
                            // with the library's message.
                            failureListener.processFail(error.getExceptionCode(),msg);
                        }
                    }
                });
    }
}
