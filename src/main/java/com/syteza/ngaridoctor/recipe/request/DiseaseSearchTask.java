/*
 * Sends one page of the diagnosis search to the JSON endpoint. search hand-builds a body of the
 * form {"serviceId","method","body":[doctorId, query, start, 20]}, adds JSON, charset and
 * access-token headers, and POSTs it with xUtils. A successful result goes to the inherited
 * successListener only while the activity is still alive. A failure is reported through
 * NetErrorHelper and then passed to failureListener. The HttpHandler returned by send is kept for
 * getHandler.
 */
package com.syteza.ngaridoctor.recipe.request;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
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
 * eh.diseasService # findDiseasByNameOrCodeZj 诊断列表接口（支持翻页查询）
 */
public class DiseaseSearchTask extends ResponseHandler {

    private HttpHandler handler;
    private Activity activity;
    private String query;
    private int doctorId;
    private int start;

    /**
     * Returns null until search has been called. After that it returns the handler of the latest
     * request.
     */
    public HttpHandler getHandler() {
        return handler;
    }

    /**
     * The values are only stored here. Nothing is sent until search runs.
     */
    public DiseaseSearchTask(Activity activity
            , String query
            , int doctorId
            , int start) {
        super();
        this.activity = activity;
        this.query = query;
        this.doctorId = doctorId;
        this.start = start;
    }

    public void search() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);


            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.diseasService");

            jgen.writeStringField("method", "findDiseasByNameOrCodeZj");

            // The body is a positional array, so its order must match the server method's
            // parameters: doctor id, query text, start, then the page size.
            jgen.writeFieldName("body");
            jgen.writeStartArray();

            jgen.writeNumber(doctorId);
            jgen.writeString(query);
            jgen.writeNumber(start);
            // The page size is fixed at 20 for every request, whatever start is.
            jgen.writeNumber(20);

            jgen.writeEndArray();

            jgen.writeEndObject();
            jgen.close();
            String body = writer.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        final HttpUtils http = new HttpUtils();

        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when search runs, not when the task is built.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        // Only the newest handler is kept; calling search again replaces it.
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
                // If the activity has gone, the response is dropped and successListener is not
                // called. The failure path has no such check.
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
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
