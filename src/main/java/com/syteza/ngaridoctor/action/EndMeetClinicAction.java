/*
 * Ends a meet-clinic session on the server, identified by a session id and a result id. It shows a
 * loading dialog for the duration of the request and forwards the reply to the listeners inherited
 * from ResponseHandler. The caller constructs the action, sets listeners, then calls
 * endMeetClinic, which posts asynchronously through xUtils. The dialog appears in onStart, and
 * both onFailure and onSuccess dismiss it before doing anything else. Success reaches the listener
 * only while the activity is still alive.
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
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

public class EndMeetClinicAction extends ResponseHandler {
    private Activity activity;
    private int meetClinicId;
    private int meetClinicResultId;

    public EndMeetClinicAction(Activity activity,int meetClinicId,int meetClinicResultId) {
        super();
        this.activity=activity;
        this.meetClinicId=meetClinicId;
        this.meetClinicResultId=meetClinicResultId;
    }

    /**
     * Serializes the envelope, sets it as the UTF-8 body with JSON and token headers, and starts
     * the asynchronous POST. Progress is shown through LoadingDialog rather than returned.
     */
    public void endMeetClinic(){
        RequestParams params = new RequestParams();

        SimpleDateFormat sdf=new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "mc.endMeetClinic");
            jgen.writeStringField("method", "endMeetClinic");
            jgen.writeFieldName("body");
            // Arguments are positional, meetClinicId first and then meetClinicResultId, both as
            // JSON numbers; swapping them changes the meaning on the server.
            jgen.writeStartArray();
            // With meetClinicId 12 and meetClinicResultId 30 the body array becomes [12,30].
            jgen.writeNumber(meetClinicId);
            jgen.writeNumber(meetClinicResultId);

            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes buffered output, so the writer is read only after this point.
            jgen.close();
            String bodyParam = writer.toString();
            params.setBodyEntity(new StringEntity(bodyParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils utils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read at send time and must be set before endMeetClinic is
        // called.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The dialog is dismissed before the error is reported, so no spinner is left open
                // on failure.
                LoadingDialog.dismiss();

                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Dismissal comes before the liveness check, so the dialog is closed even when the
                // early return skips the success listener.
                LoadingDialog.dismiss();

                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onStart() {
                // The loading dialog is tied to the activity passed in, and its text comes from
                // the library's data_processing string resource.
                LoadingDialog.show(activity, R.string.data_processing);
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }
}
