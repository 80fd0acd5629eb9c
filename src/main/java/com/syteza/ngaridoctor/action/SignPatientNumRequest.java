/*
 * Sends one asynchronous POST to the eh.relationDoctor service's getSignPatientNumByDoctorId
 * method, with a doctor id and a clinic id as numbers. fetchSignPatientNum writes both ints into
 * the positional body array, attaches the JSON and token headers, and posts to
 * Config.jsonRequestUrl. The raw reply is forwarded to the inherited successListener while the
 * activity is alive. Failures are reported through NetErrorHelper and then passed to
 * failureListener.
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

public class SignPatientNumRequest extends ResponseHandler {

    private Activity activity;
    /**
     * Both ids are primitive ints, so they are always present in the body and are written as JSON
     * numbers.
     */
    private int doctorId;
    private int clinicId;

    public SignPatientNumRequest(Activity activity, int doctorId, int clinicId) {
        // The order of these assignments does not matter; they only store the values for
        // fetchSignPatientNum.
        this.doctorId = doctorId;
        this.clinicId = clinicId;
        this.activity = activity;
    }

    public void fetchSignPatientNum() {
        // If serialization fails, the stack trace is printed and the request is still posted with
        // no body entity.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "getSignPatientNumByDoctorId");
            jg.writeFieldName("body");
            {

                jg.writeStartArray();
                {
                    jg.writeNumber(doctorId);
                    // The doctor id comes first and the clinic id second, e.g. doctorId 12 and
                    // clinicId 3 give body [12,3]; swapping the two lines reverses them.
                    jg.writeNumber(clinicId);
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
            // Close flushes the generator's buffered output into sw.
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
                LogUtils.i("Receive response:" + t.result);
                // A reply that arrives after the activity has gone is logged and then ignored.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The failure is reported without any liveness check, then forwarded to
                // failureListener if it is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
