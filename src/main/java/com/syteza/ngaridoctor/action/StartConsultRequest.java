/*
 * Sends one JSON POST that calls startConsult on consult.startConsultService with four ids, and
 * forwards the raw reply to ResponseHandler's listeners. The constructor stores the activity and
 * ids. startConsultation serialises the ids, adds JSON and access-token headers, and sends through
 * HttpUtils. The callback shows a LoadingDialog with the library's loading text when the request
 * starts, and dismisses it first in both onSuccess and onFailure. After that, success is passed on
 * only while the activity is alive, and failure is reported through NetErrorHelper and then passed
 * to failureListener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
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
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 开始会诊请求
 */
public class StartConsultRequest extends ResponseHandler {

    /**
     * Hosts the loading dialog, is checked for liveness before success is delivered, and is passed
     * to NetErrorHelper on failure.
     */
    private Activity activity;
    /**
     * The four ids are sent in field order, consultId to organId, exactly as passed to the
     * constructor.
     */
    private int consultId;
    private int doctorId;
    private int departId;
    private int organId;

    /**
     * The ids are stored unchanged. No validation is done, so zero or negative values are sent as
     * given.
     */
    public StartConsultRequest(Activity activity, int consultId, int doctorId, int departId, int organId) {

        this.activity=activity;
        this.consultId=consultId;
        this.doctorId=doctorId;
        this.departId=departId;
        this.organId=organId;
    }

    /**
     * Returns once the request is handed to HttpUtils. The outcome arrives through the callback,
     * and listeners must be set before then because they are read there.
     */
    public void startConsultation() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter sw = new StringWriter();
            // For example, consultId 42, doctorId 7, departId 5 and organId 3 produce
            // {"serviceId":"consult.startConsultService","method":"startConsult","body":[42,7,5,3]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "consult.startConsultService");
            generator.writeStringField("method", "startConsult");

            // 设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // Four ints are written between writeStartArray and writeEndArray. Swapping any two
            // constructor arguments or calls here changes what the server gets.
            generator.writeNumber(consultId);
            generator.writeNumber(doctorId);
            generator.writeNumber(departId);
            generator.writeNumber(organId);
            generator.writeEndArray();

            generator.writeEndObject();
            // close flushes the generator's buffered output into sw. The string is read only after
            // that.
            generator.close();
            String string = sw.toString();
            // The JSON is encoded as UTF-8, matching the charset header added below.
            requestParams.setBodyEntity(new StringEntity(string, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The session token is taken from AppSession at call time.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                        // The dialog uses the string resource from com.android.syslib.R, not an
                        // app-level resource.
                        LoadingDialog.show(activity, R.string.loading);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // Dismissing before the liveness check means the dialog is closed even
                        // when the reply is then dropped because the activity is gone.
                        LoadingDialog.dismiss();
                        if(!NetErrorHelper.isActivityAlive(activity)){
                            return;
                        }
                        if(successListener!=null){
                            successListener.processSuccess(responseInfo);

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The dialog is closed before the error is reported, so whatever
                        // NetErrorHelper shows does not appear under a still-open loading dialog.
                        // The failure path has no liveness check.
                        LoadingDialog.dismiss();
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }
                    }


                });
    }


}
