/*
 * Sends one POST asking the eh.doctorTemp service to delete the template whose id is doctorTempId.
 * sendRequest builds a JSON envelope holding that single id, adds the JSON headers and the session
 * token, and posts it to Config.jsonRequestUrl. The HttpUtils callback then hands the response to
 * the successListener or failureListener inherited from ResponseHandler. No loading dialog is
 * shown, so this class gives the user no on-screen progress.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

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

public class DeleteDoctorTempRequest extends ResponseHandler {

    private int doctorTempId;//模板id
    private Activity activity;
    public DeleteDoctorTempRequest(Activity activity, int doctorTempId) {
        this.activity = activity;
        this.doctorTempId = doctorTempId;
    }

    /**
     * For doctorTempId 12 the body is
     * {"serviceId":"eh.doctorTemp","method":"deleteDoctorTempByDoctorTempId","body":[12]}. The id
     * goes in a one-element positional array, not in a named field.
     */
    public  void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);
            g.writeStartObject();//{
            g.writeStringField("serviceId", "eh.doctorTemp");
            g.writeStringField("method", "deleteDoctorTempByDoctorTempId");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorTempId);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // Closing the generator flushes its output into w, which toString reads next.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Errors are printed and swallowed, and the request is still sent, with no body entity
            // if setBodyEntity was not reached.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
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

                // A response that arrives after the activity is gone is logged and then dropped
                // without reaching successListener.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // The error is reported through NetErrorHelper first and then passed on as
                // exception code and message. The report runs whether or not a failureListener is
                // set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }


}
