/*
 * Requests one recipe together with its detail lines from eh.recipeService through
 * findRecipeAndDetailById, keyed by recipe id. send() turns the id into the JSON envelope, adds
 * the JSON and access-token headers, and starts an asynchronous xUtils POST. Its callback logs the
 * raw reply and hands it to the successListener or failureListener inherited from ResponseHandler.
 * It skips success delivery when NetErrorHelper reports the activity gone.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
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

public class RecipeDetailRequest extends ResponseHandler {
    private Activity activity;
    private int recipeId;

    public RecipeDetailRequest(Activity activity, int recipeId) {
        this.recipeId = recipeId;
        this.activity = activity;
    }

    /**
     * Queues the request and returns at once; outcomes are delivered later through the inherited
     * listeners.
     */
    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.recipeService");
            g.writeStringField("method", "findRecipeAndDetailById");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // The id is written as a JSON number, so recipeId 42 gives "body":[42].
            g.writeNumber(recipeId);
            g.writeEndArray(); // ]

            g.writeEndObject();// }
            // Flushes the generator into sw; without it the string could be incomplete.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Precedes the IOException clause because UnsupportedEncodingException is its
            // subclass.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession each time send() runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading){
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity is reported not alive, the reply is only logged.
                if (!NetErrorHelper.isActivityAlive(RecipeDetailRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // NetErrorHelper reports the error first; failureListener then gets the same code
                // and message.
                NetErrorHelper.reportHttpError(RecipeDetailRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
