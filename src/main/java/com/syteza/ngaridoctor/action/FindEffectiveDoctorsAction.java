/*
 * Asks the server to filter a list of doctor ids, through service basic.doctorService and method
 * findEffectiveDocByDoctorIdIn. execute writes a JSON envelope of serviceId, method and body into
 * a string and posts it asynchronously to Config.jsonRequestUrl with the session token. Later, the
 * inherited successListener gets the response only while the activity is alive, and failures are
 * reported through NetErrorHelper before going to failureListener. Both listeners are read when
 * the response arrives, so they only need to be set before then.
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
import java.util.List;

import org.apache.http.entity.StringEntity;

public class FindEffectiveDoctorsAction extends ResponseHandler {
    /**
     * Kept by reference, so the contents at the time execute runs are what gets sent.
     */
    private List<Integer> doctorIds;
    private Activity activity;

    public FindEffectiveDoctorsAction(Activity activity, List<Integer> doctorIds) {
        super();
        this.doctorIds = doctorIds;
        this.activity = activity;
    }

    @Override
    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "basic.doctorService");
            gen.writeStringField("method", "findEffectiveDocByDoctorIdIn");

            gen.writeFieldName("body");
            gen.writeStartArray();
            // The whole list is passed to writeObject as one value, so body holds a single element
            // rather than one element per id.
            gen.writeObject(doctorIds);
            gen.writeEndArray();
            gen.writeEndObject();
            // close flushes the generator's buffered text into sw; reading sw before it could give
            // an incomplete document.
            gen.close();
            String echartsDetail = sw.toString();
            params.setBodyEntity(new StringEntity(echartsDetail, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Serialization errors are only printed; execution goes on, and the request below is
            // sent without the body entity that would have been set above.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // send is asynchronous: execute returns at once, and these callbacks run when the exchange
        // ends.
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
                // A reply that arrives after the activity is gone is still logged above, but it
                // never reaches the listener.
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
                // Failures skip the liveness check: they are reported against the activity first,
                // then forwarded with the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
