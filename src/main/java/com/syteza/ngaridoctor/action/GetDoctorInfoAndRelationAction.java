/*
 * Asks service eh.doctor, method getDoctorInfoAndRelationFlag, about a target doctor, sending the
 * logged-in doctor's id with it. execute reads the session doctor id from AppSession and puts it
 * first in the JSON body, with the target id second. It then posts the envelope asynchronously
 * with the session token. The response reaches successListener only while the activity is alive,
 * and failures are reported through NetErrorHelper and then forwarded to failureListener.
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

public class GetDoctorInfoAndRelationAction extends ResponseHandler {
    private Activity activity;
    /**
     * The doctor being looked up, written second in the body.
     */
    private int targetDoctorId;

    public GetDoctorInfoAndRelationAction(Activity activity, int targetDoctorId) {
        super();
        this.activity = activity;
        this.targetDoctorId = targetDoctorId;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.doctor");
            gen.writeStringField("method", "getDoctorInfoAndRelationFlag");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // AppSession.doctorId is parsed from text here. A null or non-numeric value throws
            // NumberFormatException, which the IOException handlers below do not catch, so execute
            // fails before anything is sent. For example, session id "12" with target 34 gives
            // body [12,34].
            gen.writeNumber(Integer.parseInt(AppSession.doctorId));
            // The order is fixed: session doctor first, target second; swapping these calls swaps
            // the meaning of the two numbers.
            gen.writeNumber(targetDoctorId);
            gen.writeEndArray();
            gen.writeEndObject();
            gen.close();
            String echartsDetail = sw.toString();
            params.setBodyEntity(new StringEntity(echartsDetail, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // execute returns right after this call; the results come back only through the callbacks.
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
                LogUtils.i("Receive response:" + responseInfo.result);
                // A dead activity means the listener is not called at all.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Failures are reported against the activity without a liveness check, then handed
                // to the listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
