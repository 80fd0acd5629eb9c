/*
 * Sends changed text for a template id, through service eh.doctorTemp and method updateDoctorTemp.
 * execute writes the text and then the id into the JSON body, posts the envelope asynchronously
 * with the session token, and returns at once. A successful reply reaches successListener only
 * while the activity is alive. A failure is reported through NetErrorHelper and then forwarded to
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

public class UpdateDoctorTempAction extends ResponseHandler {
    private int doctorTempId;
    private String tempContent;
    private Activity activity;

    /**
     * The constructor takes the text before the id, the same order as in body, so ("hello", 5)
     * gives body ["hello",5].
     */
    public UpdateDoctorTempAction(Activity activity, String tempContent, int doctorTempId) {
        super();
        this.doctorTempId = doctorTempId;
        this.tempContent = tempContent;
        this.activity = activity;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.doctorTemp");
            gen.writeStringField("method", "updateDoctorTemp");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // tempContent is handed to the generator before doctorTempId, so swapping these two
            // calls changes the order inside body.
            gen.writeString(tempContent);
            // Written as a JSON number, unlike the quoted text before it.
            gen.writeNumber(doctorTempId);
            gen.writeEndArray();
            gen.writeEndObject();
            // close flushes the generator into sw; the string is read only after this.
            gen.close();
            String schedDetail = sw.toString();
            // Encoded as UTF-8, so non-ASCII template text keeps its bytes, matching the charset
            // header.
            params.setBodyEntity(new StringEntity(schedDetail, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Serialization errors are printed only; the request below is still sent without this
            // body entity.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // Asynchronous POST; the result is known only in the callbacks.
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
                // If the activity is gone, the request was still sent; only the success notice is
                // dropped.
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
                // Every failure is reported for the activity first, then passed to the listener
                // with the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
