/*
 * Sends one JSON POST that calls getHasChatByConsultId on consult.consultService for a single
 * consultation id, and passes the raw response on to the listeners inherited from ResponseHandler.
 * The constructor only stores the activity and id. loadHasChat builds the request envelope, adds
 * the JSON and access-token headers, and hands everything to HttpUtils.send. The result comes back
 * later through the anonymous RequestCallBack. Success reaches successListener only while
 * NetErrorHelper still reports the activity as alive. Failure is always reported through
 * NetErrorHelper and then passed to failureListener.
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
 * 会诊是否有聊天记录请求
 */
public class ChatExistenceRequest extends ResponseHandler {

    /**
     * Used twice: as the liveness test before success is delivered, and as the context handed to
     * NetErrorHelper when reporting an HTTP error.
     */
    private Activity activity;
    private int consultId;

    public ChatExistenceRequest(Activity activity, int consultId) {

        this.activity=activity;
        this.consultId=consultId;
    }

    /**
     * Returns once the request is handed to HttpUtils, so no result is available on return. The
     * listeners are read only when a callback fires, so they must be set before the response can
     * arrive; setting them before this call is the dependable order. Each call builds and sends a
     * fresh request.
     */
    public void loadHasChat(){

        RequestParams requestParams = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            // The envelope always has the same three keys. For example, consultId 42 produces
            // {"serviceId":"consult.consultService","method":"getHasChatByConsultId","body":[42]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "consult.consultService");
            generator.writeStringField("method", "getHasChatByConsultId");
            //设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // consultId is the single value written between writeStartArray and writeEndArray.
            generator.writeNumber(consultId);
            generator.writeEndArray();
            generator.writeEndObject();
            // Closing the generator flushes its buffered output into sw. If sw were read before
            // this, the JSON could come out truncated.
            generator.close();
            String string= sw.toString();
            // The JSON text is encoded as UTF-8 bytes, which matches the charset header added
            // below.
            requestParams.setBodyEntity(new StringEntity(string,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type","application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token is read from AppSession at call time, so a token that changes later does not
        // affect a request already sent.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,requestParams ,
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
                        LogUtils.i("Receive response:"+ responseInfo.result);
                        // When the activity is gone, the response is only logged and the success
                        // listener never runs.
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
                        // The failure path has no liveness check. The error is reported first,
                        // then the same code and message go to failureListener if one is set.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }
                    }
                });


    }

}
