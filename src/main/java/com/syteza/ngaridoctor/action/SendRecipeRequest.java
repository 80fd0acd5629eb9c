/*
 * Submits a recipe with its detail lines to eh.recipeService through the method
 * sendDistributionRecipe. The constructor keeps references to the entities. send() serializes them
 * into a two-element JSON body, sets the JSON content and access-token headers, then starts an
 * asynchronous xUtils POST. The callback passes each outcome to the successListener or
 * failureListener inherited from ResponseHandler, and a success is discarded once NetErrorHelper
 * reports the activity no longer alive.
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

public class SendRecipeRequest extends ResponseHandler {
    private Recipe recipe;
    private List<Recipedetail> recipeDetails;
    private Activity activity;

    /**
     * Only references are stored, so the entities' state at send() time is what gets serialized.
     */
    public SendRecipeRequest(Activity activity, Recipe recipe, List<Recipedetail> recipeDetails) {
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
            g.writeStringField("serviceId", "eh.recipeService");
            g.writeStringField("method", "sendDistributionRecipe");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // Serialized through the ObjectCodec that the generator takes from Config.jsonFactory.
            g.writeObject(recipe);
            // Written as a nested array after the recipe, giving [recipe, [detail, ...]]. An empty
            // list becomes [] and a null list becomes JSON null.
            g.writeObject(recipeDetails);
            g.writeEndArray(); // ]
            g.writeEndObject();// }
            // Closing flushes the generator's output into sw before it is read.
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
        // The session token is read at send time.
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
                // A late success for an activity that is reported not alive is only logged.
                if (!NetErrorHelper.isActivityAlive(SendRecipeRequest.this.activity))
                    return;
                if (successListener != null){
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // NetErrorHelper reports the failure, then failureListener receives the same code
                // and message.
                NetErrorHelper.reportHttpError(SendRecipeRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null){
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
