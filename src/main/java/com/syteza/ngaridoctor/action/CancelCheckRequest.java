/*
 * Sends a cancelCheck call to eh.checkRequest with a body array of the check id followed by the
 * cancel reason, and relays the outcome to the listeners inherited from ResponseHandler. The
 * constructor only stores its arguments. sendRequest serialises them with the shared
 * Config.jsonFactory, attaches JSON headers and the session access token, and posts to
 * Config.jsonRequestUrl through xUtils. Successes reach the success listener only while
 * NetErrorHelper still considers the activity alive. Failures are reported through NetErrorHelper
 * and then passed to the failure listener.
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

public class CancelCheckRequest extends ResponseHandler {

    private int checkId;
    /**
     * Sent as a JSON string after checkId. Jackson writes a null reason as JSON null rather than
     * failing.
     */
    private String cancelReason;
    private Activity activity;

    public CancelCheckRequest(Activity activity, int checkId, String cancelReason) {
        this.activity = activity;
        this.checkId = checkId;
        this.cancelReason = cancelReason;
    }


    /**
     * Asynchronous: it returns after handing the request to HttpUtils. The listener fields are
     * read when a callback runs, not when this method is called.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.checkRequest");
            g.writeStringField("method", "cancelCheck");

            g.writeFieldName("body");
            g.writeStartArray();
            // Values go by position, checkId first and then cancelReason, so swapping these two
            // lines changes the call.
            g.writeNumber(checkId);
            g.writeString(cancelReason);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            // If serialisation throws, only the stack trace is printed, and the POST below still
            // goes out without this body.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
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

                // After logging, the response is dropped when the activity is no longer alive.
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

                // Runs before the listener check, so the error report happens even when no failure
                // listener is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }


        });
    }
}
