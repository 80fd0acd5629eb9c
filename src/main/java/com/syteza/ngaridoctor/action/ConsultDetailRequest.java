/*
 * Sends one JSON POST that calls getConsultDetailById on consult.consultService for a consultation
 * id, and forwards the raw reply to ResponseHandler's listeners. The constructor stores the
 * activity and id. loadConsultDetail writes the envelope, attaches JSON and token headers, and
 * sends it through HttpUtils. Unlike a bare request, the callback shows a LoadingDialog over the
 * activity when the request starts. The response is delivered to successListener only while the
 * activity is alive. Failures go to NetErrorHelper and then to failureListener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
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
 * 会诊详情请求
 */
public class ConsultDetailRequest extends ResponseHandler {

    /**
     * Owner of the loading dialog shown in onStart. It is also checked for liveness before success
     * is delivered and passed to NetErrorHelper on failure.
     */
    private Activity activity;
    private int consultId;

    public ConsultDetailRequest(Activity activity, int consultId) {

        this.activity=activity;
        this.consultId=consultId;
    }

    /**
     * Asynchronous: the method returns once the request is handed to HttpUtils. The listeners must
     * be set before the response arrives, because they are read inside the callback.
     */
    public void loadConsultDetail(){

        RequestParams requestParams = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            // For example, consultId 42 produces
            // {"serviceId":"consult.consultService","method":"getConsultDetailById","body":[42]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "consult.consultService");
            generator.writeStringField("method", "getConsultDetailById");
            //设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // consultId is the only value written between writeStartArray and writeEndArray.
            generator.writeNumber(consultId);
            generator.writeEndArray();
            generator.writeEndObject();
            // Closing flushes the generator's buffer into sw. Reading sw earlier could give
            // incomplete JSON.
            generator.close();
            String string= sw.toString();
            // The body is sent as UTF-8 bytes, in line with the charset header.
            requestParams.setBodyEntity(new StringEntity(string,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type","application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The session token is read now. Later changes to AppSession.accessToken do not affect
        // this request.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,requestParams ,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                        // The dialog is shown when the request starts, before any network result.
                        LoadingDialog.show(activity);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:"+ responseInfo.result);
                        // If the activity is no longer alive, the response is logged and dropped
                        // without calling the listener.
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
                        // Failure skips the liveness check. The error is reported, then forwarded
                        // with the same code and message to failureListener if present.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }
                    }
                });


    }



}
