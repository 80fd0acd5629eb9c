/*
 * Asks eh.recipeService to run delRecipe for one recipe id by posting a JSON envelope to
 * Config.jsonRequestUrl. The constructor stores the activity and the id. send() serializes them,
 * adds the JSON and token headers, and starts an asynchronous xUtils POST. The response callback
 * hands the result to the successListener or failureListener inherited from ResponseHandler, and
 * it skips the success listener once NetErrorHelper finds the activity gone.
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

public class DeleteRecipeRequest extends ResponseHandler {
    private Activity activity;
    private int recipeId;

    public DeleteRecipeRequest(Activity activity, int recipeId) {
        this.recipeId = recipeId;
        this.activity = activity;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.recipeService");
            g.writeStringField("method", "delRecipe");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // The body array holds only the bare number, so recipeId 42 yields
            // {"serviceId":"eh.recipeService","method":"delRecipe","body":[42]}.
            g.writeNumber(recipeId);
            g.writeEndArray(); // ]

            g.writeEndObject();// }
            // close() flushes the generator into sw; the envelope's object and array were already
            // ended by hand above.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Caught ahead of IOException because it is a subclass; the reverse order would not
            // compile.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        // Content-Type marks the body as JSON for the endpoint, and the charset header repeats the
        // UTF-8 used for the StringEntity.
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is taken from AppSession at send time.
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
                // A reply that arrives after the activity is reported not alive is only logged.
                if (!NetErrorHelper.isActivityAlive(DeleteRecipeRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error goes to NetErrorHelper before failureListener is notified with the
                // same code and message.
                NetErrorHelper.reportHttpError(DeleteRecipeRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
