/*
 * Asks the server to delete one follow-up plan by its string id and forwards the result to the
 * listeners inherited from ResponseHandler. The caller constructs the action, sets any listeners,
 * then calls deletePlan, which posts asynchronously through xUtils. Success results are discarded
 * once the activity is no longer alive. Failures are always passed to NetErrorHelper before the
 * optional failure listener sees them.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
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

public class DeletePlanAction extends ResponseHandler {

    private String planId;
    private Activity activity;

    public DeletePlanAction(Activity activity,String planId) {
        super();
        this.planId=planId;
        this.activity=activity;
    }

    /**
     * Builds the JSON envelope, attaches it as the UTF-8 body with the JSON and token headers, and
     * posts it without waiting. Callers learn the outcome only through successListener or
     * failureListener.
     */
    public void deletePlan(){
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            // The shared mapper from JsonParse becomes the generator's codec, which Jackson
            // consults when a value is written as an object rather than as a plain token.
            jgen.setCodec(JsonParse.getInstance().jsonMapper());
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.followUpdateService");
            jgen.writeStringField("method", "deletePlan");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The plan id is sent as a JSON string, not a number. An id of "17" yields a body of
            // ["17"].
            jgen.writeString(planId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Close before reading the writer so that the generator's buffer is flushed into it.
            jgen.close();
            String bodyParam = writer.toString();
            params.setBodyEntity(new StringEntity(bodyParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils utils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read at call time, so a token set after deletePlan runs does
        // not apply to this request.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Error reporting through NetErrorHelper happens even when no failure listener is
                // set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // The liveness check guards only the listener call; the response has already been
                // logged above.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }
}
