/*
 * Cancels an appointment and asks for it to be transferred by calling cancelAppointAndTransfer on
 * the "eh.appointRecord" service. The constructor stores four caller values, and execute writes
 * them with the fixed transferFlag into a five-element positional body. It then sets JSON and
 * token headers and POSTs to Config.jsonRequestUrl through xUtils. On success the reply goes to
 * the inherited success listener unless the activity is no longer alive. On failure the error goes
 * to NetErrorHelper and then to the failure listener, if one is set.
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

public class CancelAppointTransferRequest extends ResponseHandler {

    /**
     * Used by the callback both to decide whether a reply is still wanted and as the context for
     * error reporting.
     */
    private Activity activity;
    private String   doctorName;
    private int      appointId;
    private String   doctorId;
    private String   remark;
    /**
     * No shown code assigns this after its declaration, so every request from this class sends 1
     * as the last body element.
     */
    private int      transferFlag = 1;

    /**
     * The constructor's parameter order differs from the order written into the body. doctorId,
     * doctorName and remark are sent as JSON strings.
     */
    public CancelAppointTransferRequest(Activity activity, int appointId, String doctorId, String doctorName, String remark) {
        this.appointId = appointId;
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.remark = remark;
        this.activity = activity;

    }

    public void execute() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            {
                jgen.writeStringField("serviceId", "eh.appointRecord");
                jgen.writeStringField("method", "cancelAppointAndTransfer");
                jgen.writeFieldName("body");
                {
                    // The five values are positional and must match the server method's parameter
                    // order. For example, appointId 10, doctorId "7", doctorName "n" and remark
                    // "r" give "body":[10,"7","n","r",1].
                    jgen.writeStartArray();

                    jgen.writeNumber(appointId);
                    // Jackson writes a null String as JSON null, so a null doctorId, doctorName or
                    // remark reaches the server as null rather than an empty string.
                    jgen.writeString(doctorId);
                    jgen.writeString(doctorName);
                    jgen.writeString(remark);
                    jgen.writeNumber(transferFlag);

                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            jgen.close();

            String strJsonRequestBody = strWriter.toString();
            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new HttpUtils is made for each call; send returns without waiting, and the callback
        // methods below run once the exchange finishes.
        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The header value is taken from AppSession at this moment, not when the object was
        // constructed.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Drops the reply when the activity is no longer alive, so a listener tied to a
                // closed screen is not called.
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
                // NetErrorHelper receives the code and message even when no failure listener is
                // set, and before the listener runs when one is.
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
