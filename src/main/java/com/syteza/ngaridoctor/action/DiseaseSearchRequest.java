/*
 * Sends one JSON POST that calls findDiseasByNameOrCode on eh.diseasService with an organ id, a
 * search keyword and a start offset, and forwards the raw reply to ResponseHandler's listeners.
 * The constructor stores the query. searchDiseases serialises it, adds headers, and sends it
 * through HttpUtils. It also keeps the HttpHandler that send returns, so callers can reach the
 * in-flight request through getHttpHandler. Success is forwarded only while the activity is alive.
 * Failures are reported via NetErrorHelper and passed to failureListener.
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
import com.lidroid.xutils.http.HttpHandler;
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
 * 疾病搜索请求
 */
public class DiseaseSearchRequest extends ResponseHandler {

    private Activity activity;
    private String keyword;
    private int organId;
    private int start;
    /**
     * Set only by searchDiseases. It is null before the first call, and each later call replaces
     * it with the handler of the newest request.
     */
    private HttpHandler httpHandler;



    /**
     * Returns null until searchDiseases has run. After that it returns the handler of the most
     * recent request only, not of earlier ones.
     */
    public HttpHandler getHttpHandler(){

        return httpHandler;
    }
    /**
     * The query values are fixed for the life of this object. A different keyword or offset needs
     * a new instance.
     */
    public DiseaseSearchRequest(Activity activity, String keyword, int organId, int start) {


        this.activity=activity;
        this.keyword=keyword;
        this.organId=organId;
        this.start=start;
    }

    /**
     * Returns as soon as the send is queued. Listeners are read when the callback fires, so they
     * must be set before the reply arrives.
     */
    public void searchDiseases() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter sw = new StringWriter();
            // For example, organId 1, keyword "abc" and start 40 produce
            // {"serviceId":"eh.diseasService","method":"findDiseasByNameOrCode","body":[1,"abc",40,20]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "eh.diseasService");
            generator.writeStringField("method", "findDiseasByNameOrCode");

            // 设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The order is organId, keyword, start, then a literal 20 that is not derived from
            // start. Keep this order.
            generator.writeNumber(organId);
            generator.writeString(keyword);
            generator.writeNumber(start);
            generator.writeNumber(20);
            generator.writeEndArray();
            generator.writeEndObject();
            // close flushes the buffered JSON into sw. The string must be taken only after it.
            generator.close();
            String string = sw.toString();
            // UTF-8 encoding keeps non-ASCII characters in the keyword intact, matching the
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
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // The handler returned by send is stored here, replacing any earlier one.
        httpHandler=http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams,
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
                        // A reply that arrives after the activity is gone is logged but never
                        // reaches successListener.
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
                        // Failures are reported regardless of activity state. failureListener then
                        // gets the same code and message.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }

                    }


                });

    }


}
