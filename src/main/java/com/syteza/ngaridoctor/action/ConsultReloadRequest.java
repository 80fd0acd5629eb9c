/*
 * Builds a two-value JSON call body and posts it asynchronously to Config.jsonRequestUrl, then
 * hands the reply to the inherited listeners. The constructor just stores the activity and the two
 * values. sendRequest serialises the envelope with the shared Config.jsonFactory, closes the
 * generator to flush it into the StringWriter, and attaches JSON headers plus
 * AppSession.accessToken. In the callback, a response is logged and passed on only if
 * NetErrorHelper still sees the activity as alive. A failure is reported and passed to the failure
 * listener without that check.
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

/**
 * Asks eh.wxConsultService.reloadConsult about appId. The consultId is sent as an integer right
 * after it. The outcome goes to the listeners inherited from ResponseHandler.
 */
public class ConsultReloadRequest extends ResponseHandler {

    /**
     * Written as a JSON string, so a null appId goes out as JSON null rather than being rejected
     * here.
     */
    private String appId;
    private int consultId;
    /**
     * Read only by the callbacks, for the alive check on success and the error report on failure.
     */
    private Activity activity;

    public ConsultReloadRequest(Activity activity, String appId, int consultId) {

        this.appId = appId;
        this.consultId = consultId;
        this.activity = activity;
    }

    /**
     * Each call builds a fresh entity and a fresh HttpUtils from the stored fields, so calling it
     * again resends the same values.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.wxConsultService");
            g.writeStringField("method", "reloadConsult");

            g.writeFieldName("body");
            g.writeStartArray();
            g.writeString(appId);
            g.writeNumber(consultId);

            g.writeEndArray();

            g.writeEndObject();
            // Closing flushes the generator, so the StringWriter holds the complete text only
            // after this call.
            g.close();
            String jsonString = sw.toString();
            // If serialisation throws, the catches only print the trace, and the POST below is
            // still sent without this body.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        // The token is read at send time, not when the object is constructed.
        entity.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, entity, new RequestCallBack<String>() {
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


                // A reply that arrives for an activity that is no longer alive is logged but not
                // delivered.
                if (NetErrorHelper.isActivityAlive(activity) == false) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);

                // Runs whether or not the activity is alive, and before the failure listener is
                // consulted.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
