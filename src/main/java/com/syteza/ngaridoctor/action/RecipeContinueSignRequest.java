/*
 * Posts a whole recipe and its detail lines to eh.recipeSignService under the method
 * continueSignAfterCheckFailed. The constructor holds the Recipe and the list. send() serializes
 * both through Jackson into a two-element body array, adds the JSON and access-token headers, and
 * starts an asynchronous xUtils POST. The callback forwards results to the successListener or
 * failureListener inherited from ResponseHandler, and it drops a success once NetErrorHelper
 * reports the activity gone.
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

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class RecipeContinueSignRequest extends ResponseHandler {
    private Recipe recipe;
    private List<Recipedetail> recipeDetails;
    private Activity activity;

    /**
     * The recipe and the list are held by reference and serialized only when send() runs, so any
     * change made to them in between is what gets posted.
     */
    public RecipeContinueSignRequest(Activity activity, Recipe recipe, List<Recipedetail> recipeDetails) {
        this.recipe = recipe;
        this.recipeDetails = recipeDetails;
        this.activity = activity;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.recipeSignService");
            g.writeStringField("method", "continueSignAfterCheckFailed");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // writeObject turns each entity into JSON through the ObjectCodec that the generator
            // gets from Config.jsonFactory.
            g.writeObject(recipe);
            // The list becomes a nested array, so the body is [recipe, [detail, detail, ...]]. An
            // empty list gives [recipe, []], and a null list is written as JSON null.
            g.writeObject(recipeDetails);
            g.writeEndArray(); // ]

            g.writeEndObject();// }
            // Flushes all generated JSON into sw.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from AppSession at the moment of sending.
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
                // A success is ignored beyond logging once the activity is reported not alive.
                if (!NetErrorHelper.isActivityAlive(RecipeContinueSignRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Reports the error through NetErrorHelper, then notifies failureListener with the
                // same code and message.
                NetErrorHelper.reportHttpError(RecipeContinueSignRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
