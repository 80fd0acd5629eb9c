/*
 * Posts a disease search by keyword within an organisation to the shared JSON endpoint and hands
 * the raw response to the listeners inherited from ResponseHandler. findDiseases builds an
 * envelope naming the remote service and method, with the query values as a positional body array,
 * then sends it asynchronously and keeps the returned HttpHandler. Callbacks run later, so results
 * arrive through successListener or failureListener, not as a return value.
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

public class DiseaseSearchAction extends ResponseHandler {

    private Activity activity;
    private String keyword;
    private int organId;
    private int start;
    /**
     * Null until findDiseases runs; after that it holds the handle of the latest request and is
     * replaced on each call.
     */
    private HttpHandler handler;

    public HttpHandler getHandler() {
        return this.handler;
    }

    /**
     * The name argument becomes the search keyword, and nothing is sent until findDiseases is
     * called.
     */
    public DiseaseSearchAction(Activity activity, String name, int organId, int start) {
        this.activity = activity;
        this.keyword = name;
        this.organId = organId;
        this.start = start;
    }

    public void findDiseases() {
        RequestParams params = new RequestParams();
        try {
            StringWriter out = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(out);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.diseasService");
            jg.writeStringField("method", "findDiseasByNameOrCodeZj");
            jg.writeFieldName("body");
            jg.writeStartArray();
            // The values go in without names, so their order (organ, keyword, start, then 20) is
            // what identifies them.
            jg.writeNumber(organId);//机构ID
            jg.writeString(keyword);//关键字
            jg.writeNumber(start);
            jg.writeNumber(20);
            jg.writeEndArray();
            jg.writeEndObject();
            jg.close();
            // Example: organId 5, keyword "flu" and start 0 give
            // {"serviceId":"eh.diseasService","method":"findDiseasByNameOrCodeZj","body":[5,"flu",0,20]}.
            String body = out.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at send time, so a change to it afterwards affects
        // only later calls.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        handler = http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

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
                // The response is dropped when the activity is no longer alive, so listeners never
                // see it in that case.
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
                // No alive check guards the failure path: the error is reported to the activity
                // first, then passed to any listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
