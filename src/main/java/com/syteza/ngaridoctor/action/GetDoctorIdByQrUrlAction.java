/*
 * Resolves a doctor id from a QR URL string, through service eh.doctor and method
 * getDoctorIdByQrUrl. execute makes the URL the sole element of the JSON body, posts the envelope
 * asynchronously with the session token, and returns. On success, the response reaches
 * successListener only while the activity is alive. A failure is first reported through
 * NetErrorHelper and then passed to failureListener, and this class logs both outcomes at error
 * level.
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

public class GetDoctorIdByQrUrlAction extends ResponseHandler {
    private String qrUrl;
    private Activity activity;

    public GetDoctorIdByQrUrlAction(Activity activity, String qrUrl) {
        super();
        this.qrUrl = qrUrl;
        this.activity = activity;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.doctor");
            gen.writeStringField("method", "getDoctorIdByQrUrl");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // For a String, Jackson's writeObject writes a JSON string, and for null it writes
            // JSON null, so a null URL is sent as [null] rather than failing here.
            gen.writeObject(qrUrl);
            gen.writeEndArray();
            gen.writeEndObject();
            // close pushes the buffered output into sw; without it the string read next could be
            // cut short.
            gen.close();
            String echartsDetail = sw.toString();
            // The JSON is encoded as UTF-8, matching the charset header added below, so non-ASCII
            // characters in the URL keep their bytes.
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
        // The callbacks hold the activity reference until the request ends.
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
                LogUtils.e("Receive response:" + responseInfo.result);
                // A finished activity means the reply is logged but not delivered.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // No liveness check on this path; the error is reported before the listener sees
                // it.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
