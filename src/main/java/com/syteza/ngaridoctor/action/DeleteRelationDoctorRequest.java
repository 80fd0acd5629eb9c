/*
 * Sends one POST asking eh.doctorRelationDoctor to remove the link between doctorId and
 * relationDoctorId, with a loading dialog covering the call. The two ids, caller first, go as a
 * positional body array inside the usual serviceId/method envelope. The outcome is forwarded to
 * the listeners inherited from ResponseHandler. The stored Activity hosts the dialog, decides
 * whether a success may still be delivered, and receives HTTP error reports.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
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

public class DeleteRelationDoctorRequest extends ResponseHandler {
    private int doctorId;//医生id
    private int relationDoctorId;
    private Activity activity;

    public DeleteRelationDoctorRequest(Activity activity, int doctorId, int relationDoctorId) {
        this.doctorId = doctorId;
        this.relationDoctorId = relationDoctorId;
        this.activity=activity;
    }

    /**
     * For doctorId 5 and relationDoctorId 8 the body is
     * {"serviceId":"eh.doctorRelationDoctor","method":"delByDoctorIdAndRelationDoctorId","body":[5,8]}.
     * Swapping the two writes below would swap the arguments the service receives.
     */
    public  void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);
            g.writeStartObject();//{
            g.writeStringField("serviceId", "eh.doctorRelationDoctor");
            g.writeStringField("method", "delByDoctorIdAndRelationDoctorId");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorId);
            g.writeNumber(relationDoctorId);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes the generator into w. Without it, w.toString() could return a
            // partial document.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Encoding and write errors are only printed, and sending continues below with
            // whatever entity params holds.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // AppSession.accessToken is read now, at send time, not when the request object was built.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");

                // This uses the one-argument show. Either way, the dialog is closed by
                // LoadingDialog.dismiss in both callbacks.
                LoadingDialog.show(activity);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Dismissing before the liveness check closes the dialog even when the response is
                // then dropped for a dead activity.
                LoadingDialog.dismiss();
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                LoadingDialog.dismiss();
                // Failures are reported and forwarded without checking whether the activity is
                // still alive.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }
}
