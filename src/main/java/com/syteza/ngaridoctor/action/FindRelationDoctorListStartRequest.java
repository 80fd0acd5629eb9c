/*
 * Posts a findRelationDoctorListStart query to eh.doctorRelationDoctor with doctorId and start as
 * positional arguments. sendRequest serializes the JSON envelope, attaches the JSON headers and
 * the session token, and sends it through a new HttpUtils without showing a loading dialog. The
 * callbacks forward the raw response string or the error code and message to the listeners
 * inherited from ResponseHandler. Those listeners are read when the response arrives, so they must
 * be assigned before then.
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

/**
 * Requests one page from findRelationDoctorListStart. The values are sent as given, with no
 * range check on doctorId or start.
 */
public class FindRelationDoctorListStartRequest extends ResponseHandler {
    private int doctorId;
    private int start;
    /**
     * This Activity is kept for as long as the request is pending. It is the one checked in
     * onSuccess and the one given to NetErrorHelper on failure.
     */
    private Activity activity;

    public FindRelationDoctorListStartRequest(Activity activity, int doctorId, int start) {
        this.activity=activity;
        this.doctorId = doctorId;
        this.start = start;
    }

    /**
     * For doctorId 20 and start 10 the full entity is
     * {"serviceId":"eh.doctorRelationDoctor","method":"findRelationDoctorListStart","body":[20,10]}.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);

            g.writeStartObject();//{
            g.writeStringField("serviceId","eh.doctorRelationDoctor");
            g.writeStringField("method","findRelationDoctorListStart");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            // Example: doctorId 20 and start 10 send 20 then 10. Unlike the
            // findDoctorListByRelationStart request, no third value follows.
            g.writeNumber(doctorId);
            g.writeNumber(this.start);
            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes buffered output into w, so toString on the next line sees the whole
            // object.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (IOException e) {
            // This catch also covers UnsupportedEncodingException, a subclass of IOException. The
            // error is printed and the send below still runs.
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token comes from AppSession when sendRequest runs.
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
                LogUtils.i("--Receive response:" + responseInfo.result);

                // After the activity is gone, the response is logged and then dropped instead of
                // reaching successListener.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // Errors go to NetErrorHelper with the activity, then to failureListener if one is
                // set, with the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }
}
