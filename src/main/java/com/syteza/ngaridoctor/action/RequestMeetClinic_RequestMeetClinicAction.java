/*
 * Submits a new meet-clinic request, with its target doctors and extra documents, to the shared
 * JSON endpoint and passes the response to the inherited listeners. requestMeetClinic writes the
 * three constructor objects as a positional body array under a fixed service and method. Their
 * JSON form therefore depends on how the generator from Config.jsonFactory serialises them. The
 * post is asynchronous, with a loading dialog open from the start until either callback fires.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.LoadingDialog;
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

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class RequestMeetClinic_RequestMeetClinicAction extends ResponseHandler {
        /**
         * One entry of the targets list, holding organ, department and doctor ids in public
         * fields.
         */
        public static class Param2 implements Serializable {
            public int targetOrgan;
            public int targetDepart;
            public int targetDoctor;
        }
    
    private Activity activity;
    private MeetClinic meetClinic;
    private List<Param2> targets;
    private List<Otherdoc> otherdocs;
    
    /**
     * The lists are stored as given, not copied, so changes the caller makes before
     * requestMeetClinic runs are sent.
     */
    public RequestMeetClinic_RequestMeetClinicAction(Activity activity, MeetClinic meetClinic, List<Param2> targets, List<Otherdoc> otherdocs) {
        this.activity = activity;
        this.meetClinic = meetClinic;
        this.targets = targets;
        this.otherdocs = otherdocs;
        
    }
    
    public void requestMeetClinic() {
        RequestParams params = new RequestParams();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            StringWriter out = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(out);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "mc.requestMeetClinic");
            jg.writeStringField("method", "requestMeetClinic");
            jg.writeFieldName("body");
            jg.writeStartArray();
    
    
            jg.writeObject(meetClinic);
    
            // The body is [meetClinic, targets, otherdocs] in that order, and a null argument is
            // written as JSON null at its position.
            jg.writeObject(targets);
    
            jg.writeObject(otherdocs);
    
            jg.writeEndArray();
    
            jg.writeEndObject();
    
            jg.close();
            String body = out.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A serialisation failure is only printed, and the post still goes out without a body.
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
                // The dialog opens as the request starts and is closed in both onSuccess and
                // onFailure.
                LoadingDialog.show(activity, R.string.consultation_applying);
            }
    
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
    
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                LoadingDialog.dismiss();
                // Checked after dismissing the dialog, so a closed activity loses the response
                // silently but no dialog is left showing.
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
                LoadingDialog.dismiss();
                // Failure always reaches NetErrorHelper, whether or not a failure listener is
                // registered.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
    
}
