/*
 * Sends one POST asking the eh.doctorRelationDoctor service to add relationDoctorId as a relation
 * of doctorId, and shows a loading dialog while the call runs. The constructor stores the two ids
 * and the Activity. sendRequest serializes them into a JSON envelope, attaches the session token
 * and hands the request to HttpUtils. Its callbacks then pass the outcome to the success and
 * failure listeners inherited from ResponseHandler. Those listeners are read only when a response
 * arrives, so they must be set before then.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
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
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class AddRelationDoctorRequest extends ResponseHandler {

    private int doctorId;//医生id
    private int relationDoctorId;
    private Activity activity;
    public AddRelationDoctorRequest(Activity activity, int doctorId, int relationDoctorId) {
        this.doctorId = doctorId;
        this.relationDoctorId = relationDoctorId;
        this.activity=activity;
    }

    /**
     * Builds the body in a StringWriter. For doctorId 5 and relationDoctorId 8 the entity is
     * {"serviceId":"eh.doctorRelationDoctor","method":"addRelationDoctor","body":[5,8]}, so the
     * ids travel as positional arguments in that order.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);
            g.writeStartObject();//{
            g.writeStringField("serviceId", "eh.doctorRelationDoctor");
            g.writeStringField("method", "addRelationDoctor");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorId);
            g.writeNumber(relationDoctorId);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes the generator's buffer into w. If w were read before this, the body
            // could be incomplete.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token is read from AppSession when the request is sent, so a token that changes
        // later does not affect this request.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");

                // The dialog shown here is dismissed in both onSuccess and onFailure.
                LoadingDialog.show(activity,R.string.loading, false, false);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // The dialog is dismissed before the liveness check, so it closes even when the
                // activity is gone and the listener is skipped.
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
                // Unlike onSuccess, this path does not check whether the activity is alive. It
                // reports the error and then passes the exception code and message to
                // failureListener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });


    }


}
