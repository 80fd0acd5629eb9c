/*
 * Fetches one page of a doctor's recipe list from eh.recipeListService with findRecipesForDoctor.
 * The caller supplies the doctor id and start index, while the page size is fixed. send() writes
 * these as a three-number body array, sets the JSON and token headers, and starts an asynchronous
 * xUtils POST. Its callback passes the outcome to the listeners inherited from ResponseHandler and
 * drops a success once the activity is reported gone.
 */
package com.syteza.ngaridoctor.action;

import android.support.v4.app.FragmentActivity;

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

import org.apache.http.entity.StringEntity;

public class RecipeListRequest extends ResponseHandler {
    private FragmentActivity activity;
    private int doctorId;
    /**
     * The 0 default is always overwritten, because the only constructor assigns startIndex.
     */
    private int startIndex = 0;
    /**
     * No setter or constructor argument changes this value, so every request asks for 10.
     */
    private int pageSize = 10;

    public RecipeListRequest(FragmentActivity activity, int doctorId, int startIndex) {
        this.activity = activity;
        this.doctorId = doctorId;
        this.startIndex = startIndex;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.recipeListService");
            g.writeStringField("method", "findRecipesForDoctor");
            g.writeFieldName("body");
            g.writeStartArray();// [
            g.writeNumber(doctorId);
            g.writeNumber(startIndex);
            // The body order is doctorId, startIndex, pageSize: doctor 5 at startIndex 20 sends
            // "body":[5,20,10].
            g.writeNumber(pageSize);
            g.writeEndArray(); // ]
            g.writeEndObject();// }
            // Flushes the generated JSON into sw.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("--Receive response:" + responseInfo.result);
                // A page that arrives after the activity is reported not alive is only logged.
                if (!NetErrorHelper.isActivityAlive(RecipeListRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is shown through NetErrorHelper and then passed on to failureListener
                // if one is set.
                NetErrorHelper.reportHttpError(RecipeListRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
