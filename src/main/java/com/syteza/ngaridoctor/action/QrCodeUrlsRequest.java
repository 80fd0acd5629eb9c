/*
 * Requests the QR code URLs for one doctor from the "eh.doctor" service's getQrCodeUrls method.
 * execute produces {"serviceId":"eh.doctor","method":"getQrCodeUrls","body":[doctorId]} with
 * Jackson, adds JSON and access-token headers, and POSTs it to Config.jsonRequestUrl through
 * xUtils. The callback passes a success to the inherited success listener only while the activity
 * is alive. It sends failures to NetErrorHelper and then to the failure listener, if any.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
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

public class QrCodeUrlsRequest extends ResponseHandler {

    /**
     * Kept so the callback can check liveness and report errors after execute has returned.
     */
    private Activity activity;
    private int   doctorId;

    public QrCodeUrlsRequest(Activity activity, int doctorId) {
        this.doctorId = doctorId;
        this.activity = activity;

    }

    public void execute() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter strWriter = new StringWriter();
            com.fasterxml.jackson.core.JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            {
                jgen.writeStringField("serviceId", "eh.doctor");
                jgen.writeStringField("method", "getQrCodeUrls");
                jgen.writeFieldName("body");
                {
                    jgen.writeStartArray();
                    {
                        // The id is sent as a JSON number; doctorId 4 gives "body":[4].
                        jgen.writeNumber(doctorId);
                    }
                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            // Closing the generator flushes its buffer, which makes the full envelope available in
            // strWriter.
            jgen.close();

            String strJsonRequestBody = strWriter.toString();
            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            // The envelope becomes the POST body, encoded as UTF-8.
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token is whatever AppSession holds when execute is called.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // The request runs asynchronously; execute returns before any of the callback methods
        // below run.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Keeps a late reply from reaching the success listener after the activity is
                // gone.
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
                // The helper is called for every failure, and the listener only when one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

}
