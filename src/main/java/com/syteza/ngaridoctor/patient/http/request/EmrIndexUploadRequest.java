/*
 * Posts a list of EMRAddBean records as one JSON call to method uploadDocIndexs of service
 * eh.otherdocService. It sends the outcome to the successListener and failureListener fields
 * inherited from ResponseHandler. The constructor stores the activity and the list.
 * uploadDocumentIndex then builds the body, adds JSON and token headers, and sends the request
 * asynchronously with xUtils HttpUtils, so the results arrive later in the RequestCallBack.
 */
package com.syteza.ngaridoctor.patient.http.request;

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

import eh.entity.cdr.EMRAddBean;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class EmrIndexUploadRequest extends ResponseHandler {
    private List<EMRAddBean> emrList;

    private Activity activity;

    public EmrIndexUploadRequest(Activity activity,List<EMRAddBean> emrList) {
        this.emrList = emrList;
        this.activity = activity;
    }

    /**
     * The body has the form {"serviceId":..., "method":..., "body":[list]}. The whole list is
     * written as a single element of the body array, so two records r1 and r2 give
     * "body":[[r1,r2]].
     */
    public void uploadDocumentIndex(){
        RequestParams params=new RequestParams();
        try{
            StringWriter stringWriter=new StringWriter();
            JsonGenerator jgen= Config.jsonFactory.createGenerator(stringWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId","eh.otherdocService");
            jgen.writeStringField("method","uploadDocIndexs");
            jgen.writeFieldName("body");
            jgen.writeStartArray();

            jgen.writeObject(emrList);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing the generator flushes its buffered output into the StringWriter, so it has
            // to happen before toString is read.
            jgen.close();

            String body=stringWriter.toString();
            StringEntity entity=new StringEntity(body,"UTF-8");
            params.setBodyEntity(entity);
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at the moment of sending, so it must already be set
        // when this method runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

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
                // If the activity is no longer alive when the response arrives, the success
                // listener is not called. The failure path has no such check.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                // Both listeners are optional. When one is null, the outcome is only logged (and,
                // on failure, reported through NetErrorHelper).
                if(successListener!=null){
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+msg);
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);
                if(failureListener!=null){
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
