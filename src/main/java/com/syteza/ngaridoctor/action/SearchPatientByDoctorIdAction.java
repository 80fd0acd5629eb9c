/*
 * Searches eh.patient's searchPatientByDoctorId for a doctor's patients by name, ID card and
 * mobile, sent as a positional JSON body in one POST. The constructor only stores the values.
 * execute serialises them, adds the JSON, charset and token headers, and sends the request without
 * waiting. A success reaches successListener if the Activity is still alive, and a failure goes to
 * NetErrorHelper and then to failureListener.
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

public class SearchPatientByDoctorIdAction extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private String mobile;
    private String name;
    private String idCard;
    /**
     * The arguments arrive as mobile, name, idCard, but execute writes them as name, idCard,
     * mobile, so the two orders are not the same.
     */
    public SearchPatientByDoctorIdAction(Activity activity, int doctorId, String mobile, String name, String idCard) {
        this.name = name;
        this.idCard = idCard;
        this.mobile = mobile;
        this.doctorId = doctorId;
        this.activity = activity;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // The generator fills the StringWriter, and its text is read only after close().
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patient");
            gen.writeStringField("method", "searchPatientByDoctorId");
            gen.writeFieldName("body");
            gen.writeStartArray();
            {
                // Doctor 3 with mobile "m", name "n" and idCard "c" gives body [3,"n","c","m"];
                // the server sees only this order.
                gen.writeNumber(doctorId);
                gen.writeString(name);
                gen.writeString(idCard);
                gen.writeString(mobile);
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // close() flushes the generator so the entity gets the full JSON.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            // Failures are only printed, and the POST then goes out without this body.
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at each execute.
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

                // Responses for an Activity that is no longer alive are logged and then dropped.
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
                // The error is reported centrally first and then passed to the listener, if one is
                // set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
