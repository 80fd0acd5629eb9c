/*
 * Forwards a list of message strings to the SDKCallback method of eh.callback and relays the reply
 * to the listeners inherited from ResponseHandler. Unlike the calls that build the body array
 * value by value, sendRequest hands the whole list to the generator, so the list itself becomes
 * the body. The JSON goes out by POST to Config.jsonRequestUrl with the session access token.
 * Success is delivered only while the activity is alive, and failures are reported through
 * NetErrorHelper before reaching the failure listener.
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
import java.util.List;

import org.apache.http.entity.StringEntity;

public class SdkCallbackRequest extends ResponseHandler {

    /**
     * Sent as the whole body, with the list's iteration order kept as the array order. A null list
     * is written as JSON null.
     */
    private List<String> messages = null;

    private Activity activity;

    public SdkCallbackRequest(Activity activity, List<String> messages) {
        this.activity = activity;
        this.messages = messages;

    }


    /**
     * Asynchronous: it returns once the request is handed to HttpUtils, and the result comes back
     * through the callback below.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.callback");
            g.writeStringField("method", "SDKCallback");


            g.writeFieldName("body");
            // Serialising a List with writeObject relies on Config.jsonFactory carrying an
            // ObjectCodec, because Jackson needs one for values beyond simple scalars.
            g.writeObject(messages);

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            // If serialisation throws, only the trace is printed, and the POST below is still sent
            // without this body.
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

                // The response was logged above, but listeners are skipped when the activity is no
                // longer alive.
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

                // Runs regardless of whether the activity is alive, and ahead of the failure
                // listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }


        });
    }
}
