/*
 * Saves an Advice object through the shared JSON endpoint and reports the result through the
 * inherited listeners. saveAdvice wraps the single advice as a one-element body array in a fixed
 * service and method envelope. It adds the JSON and session-token headers and posts asynchronously
 * while a loading dialog is shown.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.LoadingDialog;
import com.android.sys.http.ResponseHandler;
import com.android.syslib.R;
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

import eh.entity.bus.Advice;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SaveAdviceAction extends ResponseHandler {

    private Activity activity;
    private Advice advice;

    /**
     * The advice is kept by reference and serialised only when saveAdvice runs, so later changes
     * to it are included.
     */
    public SaveAdviceAction(Activity activity, Advice advice) {
        this.advice = advice;
        this.activity = activity;
    }

    public void saveAdvice() {
        RequestParams params = new RequestParams();

        try {
            StringWriter out = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(out);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.adviceService");
            jg.writeStringField("method", "saveAdvice");
            jg.writeFieldName("body");
            jg.writeStartArray();
            // The body is always a one-element array, [advice], and a null advice yields [null].
            jg.writeObject(advice);
            jg.writeEndArray();
            jg.writeEndObject();
            jg.close();
            // Example result: {"serviceId":"eh.adviceService","method":"saveAdvice","body":[...]}
            // with the advice's JSON in place of the dots.
            String body = out.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // Errors are printed and swallowed, so the post below is sent without a body.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is taken from AppSession each time saveAdvice runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
                LoadingDialog.show(activity, R.string.loading);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Here the dialog closes before logging and before the alive check, so it is
                // dismissed even when the activity has gone.
                LoadingDialog.dismiss();
                LogUtils.i("Receive response:" + responseInfo.result);
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismiss();
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // This path has no alive check: the activity gets the error report, then any
                // failure listener gets the code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
