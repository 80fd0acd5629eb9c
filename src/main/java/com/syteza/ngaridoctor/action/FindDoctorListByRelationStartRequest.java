/*
 * Requests doctors for doctorId from findDoctorListByRelationStart on eh.doctorRelationDoctor,
 * passing start as the second argument. The constructor only stores values. sendRequest builds the
 * JSON envelope, adds the JSON headers and the session token, and posts it without a loading
 * dialog. The callbacks route the raw response string or the error code to the listeners inherited
 * from ResponseHandler. Each instance builds its own HttpUtils per send, so nothing is shared
 * between calls beyond AppSession and Config.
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

public class FindDoctorListByRelationStartRequest extends ResponseHandler {
    private int doctorId;
    private int start;
    private Activity activity;

    public FindDoctorListByRelationStartRequest(Activity activity, int doctorId, int start) {
        this.activity=activity;
        this.doctorId = doctorId;
        this.start = start;
    }

    /**
     * Only the values passed to the constructor vary between calls. The service id, method name
     * and trailing "desc" are constants in the body.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);

            g.writeStartObject();//{
            g.writeStringField("serviceId","eh.doctorRelationDoctor");
            g.writeStringField("method","findDoctorListByRelationStart");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            // Example: doctorId 0 and start 10 send 0, 10 and "desc", in that order. The third
            // value is always the fixed string "desc".
            g.writeNumber(doctorId);
            g.writeNumber(this.start);
            g.writeString("desc");
            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes the generator so that w holds the full object when it is read.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (IOException e) {
            // UnsupportedEncodingException is a subclass of IOException, so this single catch also
            // covers the StringEntity constructor. Either way the error is printed and sending
            // continues.
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The access token is taken from AppSession at the moment of sending.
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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The "--" prefix on these log lines is shared with the failure log below.
                LogUtils.i("--Receive response:" + responseInfo.result);

                // Responses for an activity that is no longer alive stop here, after logging, and
                // the listener is not called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // There is no liveness check on this path. The error is reported to NetErrorHelper
                // and then forwarded to failureListener if one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }
}
