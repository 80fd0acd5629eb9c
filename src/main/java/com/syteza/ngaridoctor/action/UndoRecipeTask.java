/*
 * Posts an undo request for one recipe to eh.recipeService's undoRecipe method, with the body
 * [recipeId]. sendRequest writes the JSON envelope, attaches it as a UTF-8 entity along with the
 * content-type and token headers, and sends it asynchronously. The anonymous callback forwards the
 * raw response to successListener while the activity is alive, or reports the error and passes the
 * code and message to failureListener. Set the inherited listeners before calling sendRequest.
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

public class UndoRecipeTask extends ResponseHandler {

    /**
     * Sent as the single element of the body array, for example recipeId 9 gives [9].
     */
    private int recipeId;
    /**
     * The callback uses it to decide whether a success is delivered, and as the context for error
     * reports.
     */
    private Activity activity;

    public UndoRecipeTask(Activity activity, int recipeId) {
        super();
        this.recipeId = recipeId;
        this.activity = activity;
    }

    public void sendRequest() {
        // Created fresh on each call, so each sendRequest is an independent POST.
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(sw);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.recipeService");
                jsonWriter.writeStringField("method", "undoRecipe");
                jsonWriter.writeFieldName("body");
                {
                    jsonWriter.writeStartArray();
                    jsonWriter.writeNumber(recipeId);
                    jsonWriter.writeEndArray();
                }

            }
            jsonWriter.writeEndObject();
            // The generator buffers its output, so close() must run before sw.toString() reads the
            // text.
            jsonWriter.close();

            String jsonText = sw.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");


            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // Ordered before the IOException catch because UnsupportedEncodingException is its
            // subclass, which Java requires.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // Read from AppSession at send time, so a token renewed before the call is used.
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
                // 返回信息
                LogUtils.i("Receive response:" + responseInfo.result);
                // A late response for an activity that isActivityAlive reports as gone is logged
                // and ignored.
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
                // The error is reported to the activity before failureListener, if present, gets
                // the same values.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
