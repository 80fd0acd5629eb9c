/*
 * Sends a refusal of a meet-clinic request, with a cause, to the shared JSON endpoint and reports
 * the outcome through the inherited listeners. refuseMeetClinic writes the three constructor
 * values as a positional body array under a fixed service and method. It then adds the JSON and
 * session-token headers and posts asynchronously. A loading dialog is shown when the request
 * starts and is dismissed on either outcome.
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

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

public class MeetClinicl_RefuseMeetClinicAction extends ResponseHandler {
        /**
         * Plain holder whose public fields share names with the three body values; it has no
         * constructor or logic and can be passed around as Serializable.
         */
        public static class Param1 implements Serializable {
            public int meetclinicId;
            public String cause;
            public int meetclinicResultId;
        }
    
    private Activity activity;
    private int meetClinicId;
    private String cause;
    private int meetClinicResultId;
    
    /**
     * Values are only stored here; refuseMeetClinic reads them when it builds the body.
     */
    public MeetClinicl_RefuseMeetClinicAction(Activity activity, int meetClinicId, String cause, int meetClinicResultId) {
        this.activity = activity;
        this.meetClinicId = meetClinicId;
        this.cause = cause;
        this.meetClinicResultId = meetClinicResultId;
        
    }
    
    public void refuseMeetClinic() {
        RequestParams params = new RequestParams();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            StringWriter out = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(out);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "mc.meetClinic");
            jg.writeStringField("method", "refuseMeetClinic");
            jg.writeFieldName("body");
            jg.writeStartArray();
    
            jg.writeNumber(meetClinicId);
            // Nothing names these values, so their order (id, cause, result id) is the only thing
            // that tells them apart, and a null cause is written as JSON null.
            jg.writeString(cause);
            jg.writeNumber(meetClinicResultId);
    
            jg.writeEndArray();
    
            jg.writeEndObject();
    
            jg.close();
            // Example: ids 7 and 12 with cause "busy" give the body array [7,"busy",12] inside the
            // service envelope.
            String body = out.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
    
            @Override
            public void onStart() {
                LogUtils.i("conn...");
                // The dialog opens before any response arrives, and both callbacks below dismiss
                // it.
                LoadingDialog.show(activity, R.string.data_processing);
            }
    
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
    
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Dismissed before the alive check, so the dialog does not stay open when the
                // activity is gone and the listener is skipped.
                LoadingDialog.dismiss();
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }
    
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                LoadingDialog.dismiss();
                // The error goes to the activity even when no failure listener is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
    
}
