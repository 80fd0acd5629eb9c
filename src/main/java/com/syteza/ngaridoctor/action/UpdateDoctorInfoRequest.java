/*
 * Changes one field of a doctor's record by sending a property map to the "eh.doctor" service's
 * updateDoctorByDoctorId method. The map holds the doctor id plus one caller-chosen field and
 * value, and is written as the single element of the body array. execute POSTs the JSON with token
 * headers to Config.jsonRequestUrl through xUtils and shows a loading dialog for the duration. The
 * callback dismisses the dialog on success or failure before it decides whether to deliver the
 * reply. Successes then reach the inherited success listener while the activity is alive, and
 * failures go to NetErrorHelper and the failure listener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.android.syslib.R;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UpdateDoctorInfoRequest extends ResponseHandler {

    private Activity activity;
    private int   doctorId;
    /**
     * Used as a JSON key beside "doctorId"; a fieldName of "doctorId" would share that key.
     */
    private String fieldName;
    /**
     * Typed as Object so any value Jackson can serialize may be sent, such as a string or a
     * number.
     */
    private Object fieldValue;

    public UpdateDoctorInfoRequest(Activity activity, int doctorId, String fieldName, Object fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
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
                jgen.writeStringField("method", "updateDoctorByDoctorId");
                jgen.writeFieldName("body");
                {
                    jgen.writeStartArray();
                    {
                        // A HashMap gives no fixed key order, so the two properties may appear in
                        // either order in the JSON.
                        Map<String, Object> proMap = new HashMap<String, Object>();
                        proMap.put("doctorId", doctorId);
                        // Put after the id, so if fieldName is "doctorId" this replaces the id in
                        // the map. With doctorId 5, fieldName "name" and value "x", body is
                        // [{"doctorId":5,"name":"x"}] with keys in any order.
                        proMap.put(fieldName, fieldValue);
                        // The whole map becomes one JSON object inside body rather than separate
                        // array elements.
                        jgen.writeObject(proMap);
                    }
                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            jgen.close();

            // the generator is closed here, which writes the complete object to the writer
            String strJsonRequestBody = strWriter.toString();

            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // The token is taken from AppSession at send time.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
                // The dialog is opened when the request starts and must be dismissed on both
                // outcomes, which the two methods below do.
                LoadingDialog.show(activity, R.string.dc_update_doctor_info_hint);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Dismissed before the liveness check, so the dialog is closed even when the reply
                // is then dropped.
                LoadingDialog.dismiss();
                // A reply for a finished activity is not passed on to the success listener.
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
                // The dialog is closed before the error is reported, and whether or not a failure
                // listener exists.
                LoadingDialog.dismiss();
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
