/*
 * Asks eh.patientService's findNotAddLabelPatientCount, in one JSON POST, for a count for a doctor
 * id and a type. The constructor only stores its arguments. execute writes a JSON envelope of
 * serviceId, method and a positional body array, adds the JSON, charset and token headers, and
 * sends it without waiting for the reply. The successListener and failureListener inherited from
 * ResponseHandler are read only when the reply arrives, so they must be set by then.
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

public class CountNotAddLabelPatientAction extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private int type;
    public CountNotAddLabelPatientAction(Activity activity, int doctorId, int type) {
        this.doctorId = doctorId;
        this.type = type;
        this.activity = activity;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // The generator writes into the in-memory StringWriter, and nothing leaves the device
            // until the object is closed and copied out below.
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patientService");
            gen.writeStringField("method", "findNotAddLabelPatientCount");
            gen.writeFieldName("body");
            gen.writeStartArray();
            {
                // The body is positional, doctorId first and type second, so doctor 12 with type 1
                // gives
                // {"serviceId":"eh.patientService","method":"findNotAddLabelPatientCount","body":[12,1]}.
                gen.writeNumber(doctorId);
                gen.writeNumber(type);
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // Closing flushes the generator; writer.toString() would otherwise miss buffered text.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession each time execute runs, so a changed token is used by
        // the next call.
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
                LogUtils.i("Receive response:" + responseInfo.result);

                // A reply that arrives after the Activity has gone is logged and then dropped
                // before it reaches the listener.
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
                // The error is first reported through NetErrorHelper and then handed to the
                // listener, if one is set, with the library's exception code.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
