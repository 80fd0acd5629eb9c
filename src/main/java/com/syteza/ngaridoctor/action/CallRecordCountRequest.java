/*
 * Builds a JSON call envelope with serviceId, method and a positional body array that starts with
 * consultId, then posts it asynchronously with xUtils to Config.jsonRequestUrl using the session
 * access token. The constructor only stores the activity and the id. sendRequest writes the
 * envelope with the shared Config.jsonFactory, sets the headers and sends. The callback logs each
 * response and drops a success when the activity is no longer alive. On failure it reports the
 * error through NetErrorHelper before passing the code and message on.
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
 * Calls getCallRecordNumBuss on eh.callRecordService for consultId. The result goes to the
 * ResponseHandler listeners.
 */
public class CallRecordCountRequest extends ResponseHandler {

    /**
     * Written as the first element of the body array. The array carries no field names, so
     * position is the only thing that tells its values apart.
     */
    private int consultId;
    /**
     * Used only by the callbacks: it decides whether a success is still delivered, and it is
     * passed to the error report on failure.
     */
    private Activity activity;

    public CallRecordCountRequest(Activity activity, int consultId) {
        this.activity = activity;
        this.consultId = consultId;
    }


    /**
     * Returns at once, and the result arrives later through the callback below. Each call builds a
     * fresh entity and a fresh HttpUtils, so calling it twice sends two independent requests.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            // The generator writes into the StringWriter, and close flushes it. The text is
            // therefore read only after close.
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.callRecordService");
            g.writeStringField("method", "getCallRecordNumBuss");

            g.writeFieldName("body");
            g.writeStartArray();
            g.writeNumber(consultId);
            // The second value is the fixed constant 3 on every call. Only consultId varies between
            // requests.
            g.writeNumber(3);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            // If building the JSON throws, the catches below only print the stack trace. The POST
            // is still sent, without this body entity.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read when sendRequest runs, not at construction, so the token
        // current at send time is the one used.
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

                // A response that arrives after the activity is gone is logged but not passed on,
                // and listeners are not called then.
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

                // Failures are reported even when the activity is gone, because the alive check
                // applies only to the success path.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }
        });
    }
}
