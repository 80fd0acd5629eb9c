/*
 * Sends one JSON POST that calls findCommonDiseasByDoctorAndOrganId on eh.diseasService with a
 * doctor id and an organ id, and forwards the raw reply to the listeners held by ResponseHandler.
 * The constructor stores the activity and both ids. loadCommonDiseases serialises them into the
 * body array, adds headers including the session token, and sends through HttpUtils. Results
 * arrive asynchronously in the RequestCallBack. Success is forwarded only if the activity is still
 * alive. Failures are reported via NetErrorHelper and then given to failureListener.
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
 * 常见疾病请求
 */
public class CommonDiseaseRequest extends ResponseHandler {

    /**
     * Serves as the liveness check before delivering success and as the context for error
     * reporting on failure.
     */
    private Activity activity;
    private int doctorId;
    private int organId;

    public CommonDiseaseRequest(Activity activity, int doctorId, int organId) {


        this.activity=activity;
        this.doctorId=doctorId;
        this.organId=organId;
    }

    /**
     * Returns right after queuing the send. successListener and failureListener are read when the
     * response arrives, so they must be set by then.
     */
    public void loadCommonDiseases(){

        RequestParams requestParams = new RequestParams();

        try {
            StringWriter sw = new StringWriter();
            // For example, doctorId 7 and organId 3 produce
            // {"serviceId":"eh.diseasService","method":"findCommonDiseasByDoctorAndOrganId","body":[7,3]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "eh.diseasService");
            generator.writeStringField("method", "findCommonDiseasByDoctorAndOrganId");

            //设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The body is positional: doctorId first, organId second. Swapping these two calls
            // sends the ids in each other's slots.
            generator.writeNumber(doctorId);
            generator.writeNumber(organId);
            generator.writeEndArray();

            generator.writeEndObject();
            // close flushes the generator into sw. The string must be read only after this.
            generator.close();
            String string = sw.toString();
            // UTF-8 encoding of the JSON text, matching the charset header set below.
            requestParams.setBodyEntity(new StringEntity(string, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The access token is taken from AppSession at the moment of the call.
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
                        // No listener runs for an activity that NetErrorHelper reports as no
                        // longer alive. The response is only logged.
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
                        // Errors are reported whether or not the activity is alive.
                        // failureListener then receives the same code and message.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }


                    }


                });

    }
}
