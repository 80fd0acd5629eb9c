/*
 * Calls the sendVCode method of the eh.unLoginSevice service with one mobile string and no access
 * token. execute builds the JSON envelope, posts it and returns. A loading dialog with no message
 * is shown when the request starts and is dismissed on both outcomes. Success is forwarded only
 * while the activity is alive, and failures are reported through NetErrorHelper before reaching
 * failureListener.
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
 * Calls eh.unLoginSevice.sendVCode for the given mobile.
 */
public class SendVCodeTask extends ResponseHandler {
    private Activity activity;
    /**
     * This is written as the single element of the body array. A null value goes out as JSON null.
     */
    private String mobile;

    public SendVCodeTask(Activity act,String mobile) {
        this.mobile = mobile;
        this.activity = act;
    }

    public void execute(){
        RequestParams params = new RequestParams();
        // For mobile "m" the request reads
        // {"serviceId":"eh.unLoginSevice","method":"sendVCode","body":["m"]}.
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(writer);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.unLoginSevice");
            g.writeStringField("method", "sendVCode");

            g.writeFieldName("body");
            g.writeStartArray();
            g.writeString(mobile);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String json = writer.toString();
            StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
        } catch (UnsupportedEncodingException e) {
            // Build errors are only printed, and the request still goes out without a body entity.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        // No X-Access-Token header is added, so this call never reads AppSession.
        params.addHeader("charset","UTF-8");
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                        // The dialog is shown with no message argument. Both onSuccess and
                        // onFailure dismiss it.
                        LoadingDialog.show(activity);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // The dialog is dismissed before the liveness check, so it closes even
                        // when the reply is dropped.
                        LoadingDialog.dismiss();
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Unlike onSuccess, this path writes no log line before handling the
                        // error.
                        LoadingDialog.dismiss();
                        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
                        if (failureListener != null)
                            failureListener.processFail(e.getExceptionCode(), s);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        {
                        }
                    }
                });
    }
}
