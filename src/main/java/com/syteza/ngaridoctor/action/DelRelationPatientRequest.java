/*
 * Sends one asynchronous POST asking the eh.relationPatient service to delete the relation between
 * a patient's mpiId and a doctor, and shows a loading dialog while the call is in flight.
 * deleteRelationPatient serializes the two ids into a positional body array, adds the JSON and
 * token headers, and posts to Config.jsonRequestUrl. The callbacks close the dialog, then pass the
 * result to the inherited listeners. A success is dropped if the activity has gone.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.syslib.R;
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

public class DelRelationPatientRequest extends ResponseHandler {

    private Activity activity;
    /**
     * Written as a JSON string, while IsRelationPatientRequest sends its doctor id as a JSON
     * number.
     */
    private String mpiId;
    private String doctorId;

    public DelRelationPatientRequest(Activity activity, String mpiId, String doctorId) {
        this.activity = activity;
        this.mpiId = mpiId;
        this.doctorId = doctorId;
    }

    public void deleteRelationPatient() {
        // On an IOException during serialization, only the stack trace is printed and the request
        // is still sent, without a body.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationPatient");
            jg.writeStringField("method", "delRelationPatient");
            jg.writeFieldName("body");
            {

                jg.writeStartArray();
                {
                    // mpiId is written before doctorId here, the same order as in
                    // IsRelationPatientRequest.
                    jg.writeString(mpiId);
                    // With mpiId "m1" and doctorId "7", the body becomes ["m1","7"]; both elements
                    // are JSON strings.
                    jg.writeString(doctorId);
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
            // Close flushes the generator into sw; reading sw earlier could return truncated JSON.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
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
                // The dialog opens when the request starts, and both onSuccess and onFailure
                // dismiss it, so each finished request closes it.
                LoadingDialog.show(activity, R.string.loading, false, false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("--Receive response:" + t.result);
                // Dismissing before the liveness check means the dialog is closed even when the
                // reply is then dropped for a dead activity.
                LoadingDialog.dismiss();
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    // successListener is read at callback time and skipped when null.
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The dialog is dismissed before the error is reported, and there is no liveness
                // check on this path.
                LoadingDialog.dismiss();
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
