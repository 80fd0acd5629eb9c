/*
 * Sends an edited Recipe together with its list of Recipedetail entries to eh.recipeService's
 * updateRecipeAndDetail method. sendRequest serialises both objects into a two-slot body array
 * inside the JSON envelope. If building the body throws, it reports the error through
 * notifyBuildFailure and returns without sending anything. Otherwise it posts asynchronously with
 * the session token, and the callback routes the reply to the successListener or failureListener
 * inherited from ResponseHandler, so those must be set before sendRequest.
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

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class UpdateRecipeAndDetailTask extends ResponseHandler {
    private Recipe recipe;
    /**
     * Written as one JSON array in the second body slot; whatever entries the list holds when
     * sendRequest runs are what gets sent.
     */
    private List<Recipedetail> recipeDetails;
    private Activity activity;

    public UpdateRecipeAndDetailTask(Activity activity, Recipe recipe, List<Recipedetail> recipeDetails) {
        super();
        this.recipe = recipe;
        this.recipeDetails = recipeDetails;
        this.activity = activity;
    }

    /**
     * Reports a body-building error in the same (code, message) form as a network failure, by
     * wrapping the IOException in an HttpException only to read its exception code. The message is
     * e.getMessage(), which may be null. Unlike onFailure, it does not call NetErrorHelper, so
     * nothing is shown through the activity.
     */
    private void notifyBuildFailure(IOException e) {
        if (failureListener != null) {
            failureListener.processFail(new HttpException(e).getExceptionCode(), e.getMessage());
        }
    }

    public void sendRequest() {
        // A fresh RequestParams each call, so an aborted build leaves nothing behind for the next
        // attempt.
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator jsonWriter = Config.jsonFactory.createGenerator(sw);

            jsonWriter.writeStartObject();
            {
                jsonWriter.writeStringField("serviceId", "eh.recipeService");
                jsonWriter.writeStringField("method", "updateRecipeAndDetail");
                jsonWriter.writeFieldName("body");
                {
                    jsonWriter.writeStartArray();
                    // writeObject hands the Recipe to the generator's ObjectCodec, so this relies
                    // on Config.jsonFactory producing generators that have one. The body ends up
                    // as [recipeJson, [detail1, detail2, ...]].
                    jsonWriter.writeObject(recipe);
                    jsonWriter.writeObject(recipeDetails);
                    jsonWriter.writeEndArray();
                }

            }
            jsonWriter.writeEndObject();
            // Closing flushes the serialised objects into sw; without it sw.toString() could
            // return partial JSON.
            jsonWriter.close();

            String jsonText = sw.toString();

            StringEntity entity;
            entity = new StringEntity(jsonText, "UTF-8");


            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // Errors are printed and passed to the failure listener; no request is sent without
            // a body.
            e.printStackTrace();
            notifyBuildFailure(e);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            notifyBuildFailure(e);
            // Returning here keeps the failure listener from being called twice for one
            // sendRequest.
            return;
        }
        // 使用 HttpUtils 发送post请求
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at this point, so each send uses the current one.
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
                // If isActivityAlive reports false, the response is logged and successListener is
                // skipped.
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
                // Network failures are reported through the activity first, then forwarded to
                // failureListener if it is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
