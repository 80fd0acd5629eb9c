/*
 * Sends one asynchronous POST to the eh.relationLabel service's findRelationLabelByDoctorId method
 * for one doctor id, and passes the reply to the inherited listeners. fetchRelationLabels writes
 * the id into the body array, adds the JSON and token headers, and posts to Config.jsonRequestUrl.
 * By default a success is dropped if the activity has gone. setSkipActivityCheck turns that check
 * off, so the result is delivered anyway. Failures are reported and forwarded whatever the flag is
 * set to.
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

public class RelationLabelRequest extends ResponseHandler {

    private Activity activity;
    /**
     * A String, so writeObject below emits it as a JSON string, e.g. body ["7"] for "7".
     */
    private String doctorId;
    /**
     * Starts false, so the liveness check applies unless the setter is called.
     */
    private boolean skipActivityCheck;

    public RelationLabelRequest(Activity activity, String doctorId) {
        this.activity = activity;
        this.doctorId = doctorId;
    }

    public void fetchRelationLabels() {
        // Serialization errors are printed and swallowed, and the request is then sent with no
        // body entity.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationLabel");
            jg.writeStringField("method", "findRelationLabelByDoctorId");
            jg.writeFieldName("body");
            {
                jg.writeStartArray();
                {
                    // writeObject handles a String directly without needing a codec; a null id is
                    // written as JSON null.
                    jg.writeObject(doctorId);
                }
                jg.writeEndArray();
            }
            // Close flushes the generator's buffered text into sw.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("----Receive response:" + t.result);
                // The flag is read when the reply arrives, so setSkipActivityCheck takes effect
                // for this request only if it is called before then.
                if (!skipActivityCheck) {
                    if (!NetErrorHelper.isActivityAlive(activity)) {
                        return;
                    }
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("----onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // skipActivityCheck has no effect on this path; errors are always reported against
                // the stored activity.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

    // When set, the result is delivered even if the activity is no longer alive
    public void setSkipActivityCheck(boolean skipActivityCheck) {
        // Affects only the success path, and any request whose reply has not yet arrived.
        this.skipActivityCheck = skipActivityCheck;
    }
}
