/*
 * Saves a meet-clinic report through the shared JSON endpoint and passes the outcome to the
 * inherited listeners. The report travels as a single Param1 object, which saveMeetReport places
 * alone in the positional body array under a fixed service and method. It posts asynchronously
 * with the JSON and session-token headers and keeps a loading dialog open until either callback
 * runs.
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

public class SaveMeetReport_SaveMeetReportNewAction extends ResponseHandler {
        /**
         * Report payload carrying meetClinicResultId, meetReport, reportImgs and the exeOrgan,
         * exeDepart and exeDoctor ids as public mutable fields; int fields left unset stay 0.
         */
        public static class Param1 implements Serializable {
            public int meetClinicResultId;
            public String meetReport;
            public String reportImgs;
            public int exeOrgan;
            public int exeDepart;
            public int exeDoctor;
        }
    
    private Activity activity;
    private Param1 report;
    
    /**
     * The report is kept by reference, so the field values it holds when saveMeetReport runs are
     * what get sent.
     */
    public SaveMeetReport_SaveMeetReportNewAction(Activity activity, Param1 report) {
        this.activity = activity;
        this.report = report;
        
    }
    
    public void saveMeetReport() {
        RequestParams params = new RequestParams();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            StringWriter out = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(out);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "mc.saveMeetReport");
            jg.writeStringField("method", "saveMeetReportNew");
            jg.writeFieldName("body");
            jg.writeStartArray();
    
    
            // The whole report is one body element, [report], rather than six separate values, and
            // a null report gives [null].
            jg.writeObject(report);
    
            jg.writeEndArray();
    
            jg.writeEndObject();
    
            jg.close();
            String body = out.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A failure here is only printed, and the post still proceeds with no body entity.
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
                // Shown at request start, and both outcome callbacks dismiss it.
                LoadingDialog.show(activity, R.string.data_processing);
            }
    
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
    
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                LoadingDialog.dismiss();
                // A response for a finished activity is dropped after the dialog is closed, and no
                // listener is called.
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
                // The error code and message reach NetErrorHelper first and then any failure
                // listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
    
}
