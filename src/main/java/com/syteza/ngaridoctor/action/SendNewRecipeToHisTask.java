/*
 * Asks eh.recipeSignService's sendNewRecipeToHIS method to act on one recipe, identified by
 * recipeId. sendRequest builds {serviceId, method, body:[recipeId]} with Jackson, posts it as
 * UTF-8 JSON with the current access token, and returns before the reply arrives. The callback
 * forwards the raw response to successListener while the activity is still alive, and passes
 * failures to NetErrorHelper and then to failureListener. The listeners inherited from
 * ResponseHandler must be set before sendRequest.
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

public class SendNewRecipeToHisTask extends ResponseHandler {

    /**
     * The only value in the body array; recipeId 42 gives the body [42].
     */
    private int recipeId;
    /**
     * Read in the callback for the liveness check and as the context for error reporting.
     */
    private Activity activity;

    public SendNewRecipeToHisTask(Activity activity, int recipeId) {
        super();
        this.recipeId = recipeId;
        this.activity = activity;
    }

    public void sendRequest() {
        // A new RequestParams per call keeps repeated sends independent of each other.
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(sw);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.recipeSignService");
                jsonWriter.writeStringField("method", "sendNewRecipeToHIS");
                jsonWriter.writeFieldName("body");
                {
                    jsonWriter.writeStartArray();
                    jsonWriter.writeNumber(recipeId);
                    jsonWriter.writeEndArray();
                }

            }
            jsonWriter.writeEndObject();
            // Closing flushes the generator into sw, so the full JSON is present when
            // sw.toString() runs.
            jsonWriter.close();

            String jsonText = sw.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");


            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is caught first because it extends IOException; the
            // other order would not compile.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token value is read from AppSession at send time, not stored in the task.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The POST is asynchronous; the caller learns the outcome only through the listeners.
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
                // When isActivityAlive reports false, the logged response is dropped and
                // successListener does not run.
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
                // Failures are reported through the activity, then forwarded with their code and
                // message to failureListener if it is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
