/*
 * Asks getTeachUrl on eh.urlResourceService for the given doctor id, posting a one-element JSON
 * body with the session token and passing the reply to the inherited listeners. The constructor
 * stores the activity and the id, setSilent changes how a success is gated, and sendRequest builds
 * and sends the request. A success normally reaches the listener only while NetErrorHelper sees
 * the activity as alive. In silent mode that check is skipped, and the listener is called whenever
 * it is set. Failures are reported through NetErrorHelper and passed to the failure listener in
 * either mode.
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

import org.apache.http.entity.StringEntity;

public class TeachUrlRequest extends ResponseHandler {

    private int doctorId;
    private Activity activity;
    /**
     * Defaults to false. It affects only the success path, and failures are handled the same way
     * in both modes.
     */
    private boolean silent;

    public TeachUrlRequest(Activity activity, int doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;

    }


    /**
     * silent is read when the success callback runs, so the flag's value at that moment decides
     * delivery, not its value when this method is called.
     */
    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.urlResourceService");
            g.writeStringField("method", "getTeachUrl");

            g.writeFieldName("body");
            g.writeStartArray();
            g.writeNumber(doctorId);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            // Only IOException is caught, which also covers its subclass
            // UnsupportedEncodingException. On failure the POST still goes out without this body.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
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
                LogUtils.i("--Receive response:" + responseInfo.result);
                // With silent true, the response is delivered regardless of the activity. With
                // silent false, it is dropped if the activity is gone and delivered if it is
                // alive.
                if (silent == false && NetErrorHelper.isActivityAlive(activity) == false) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--" + "onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Reported in both modes and whether or not the activity is alive.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }
        });
    }

    /**
     * Has no effect on a request whose success callback has already run.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
