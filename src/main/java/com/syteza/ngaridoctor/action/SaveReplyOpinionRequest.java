/*
 * Sends one JSON POST that calls saveReplyOpinion on consult.consultService with a consultation id
 * and the opinion text, and forwards the raw reply to the listeners from ResponseHandler. The
 * constructor stores the activity, id and text. saveOpinion serialises them into the body array,
 * adds JSON and access-token headers, and sends the request through HttpUtils. In the callback,
 * success reaches successListener only while the activity is alive. Failure is reported via
 * NetErrorHelper and then given to failureListener.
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

/**
 * 保存会诊意见请求
 */
public class SaveReplyOpinionRequest extends ResponseHandler {

    /**
     * Used to test liveness before delivering success, and as the context for error reporting on
     * failure.
     */
    private Activity activity;
    private int consultId;
    private String replyOpinion;

    public SaveReplyOpinionRequest(Activity activity, int consultId, String replyOpinion) {

        this.activity=activity;
        this.consultId=consultId;
        this.replyOpinion=replyOpinion;
    }

    /**
     * Returns immediately after queuing the request. successListener and failureListener are read
     * when the reply arrives, so they must be set beforehand.
     */
    public void saveOpinion() {
        RequestParams requestParams = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            // For example, consultId 42 with the opinion "ok" produces
            // {"serviceId":"consult.consultService","method":"saveReplyOpinion","body":[42,"ok"]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "consult.consultService");
            generator.writeStringField("method", "saveReplyOpinion");
            //设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The body is positional: id first, text second. The order here, not the
            // constructor's, is what the server sees.
            generator.writeNumber(consultId);
            generator.writeString(replyOpinion);
            generator.writeEndArray();
            generator.writeEndObject();
            // close flushes the buffered JSON into sw. Taking the string earlier could yield
            // partial output.
            generator.close();
            String string = sw.toString();
            // The JSON is sent as UTF-8 so non-ASCII opinion text is preserved, matching the
            // charset header.
            requestParams.setBodyEntity(new StringEntity(string, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token is read from AppSession when this method runs.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // A reply that arrives after the activity is gone is logged and then
                        // discarded.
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
                        // Failure is reported even if the activity is gone. failureListener then
                        // receives the same code and message.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }
                    }


                });

    }
}
