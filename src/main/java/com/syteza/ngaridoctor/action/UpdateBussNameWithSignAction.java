/*
 * Posts a whole Patient object together with the signed-in doctor's id to eh.patientService's
 * updateBussNameWithSign. execute serialises the patient through the generator, appends the
 * session doctor id, adds the JSON and token headers, and sends the request through HttpUtils. A
 * success is forwarded to successListener while the Activity is alive. A failure is reported
 * through NetErrorHelper and then passed to failureListener.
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

import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UpdateBussNameWithSignAction extends ResponseHandler {
    private Activity activity;
    private Patient patient;
    public UpdateBussNameWithSignAction(Activity activity, Patient patient) {
        this.activity = activity;
        this.patient = patient;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // The whole envelope is written to the StringWriter and read back only after close().
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patientService");
            gen.writeStringField("method", "updateBussNameWithSign");
            gen.writeFieldName("body");
            gen.writeStartArray();
            {
                // writeObject hands the patient to the generator's codec, so the JSON form of the
                // Patient depends on how Config.jsonFactory is configured.
                gen.writeObject(patient);
                // The body ends up as [patient JSON, session doctor id]. A null or non-numeric
                // AppSession.doctorId makes parseInt throw NumberFormatException, which the
                // catches below do not handle, so nothing is sent.
                gen.writeNumber(Integer.parseInt(AppSession.doctorId));
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // Flushes the generator before the text is copied into the entity.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            // Only printed, and the request still goes out without the body entity.
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when execute runs.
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

                // After the Activity has gone, the reply is logged and not delivered.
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
                // NetErrorHelper reports the failure before the optional failureListener is told.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
