/*
 * Fetches doctor templates from findAllDoctorTemp on eh.doctorTemp for doctorId, passing condition
 * as the second argument. sendRequest serializes both into the JSON envelope, attaches the headers
 * and the session token, and posts without a loading dialog. The callback gives the raw response
 * string to the successListener inherited from ResponseHandler, which does any parsing. On failure
 * it gives the exception code and message to failureListener.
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

public class FindAllDoctorTempRequest extends ResponseHandler {
    private int doctorId;
    private String condition;
    private Activity activity;

    public FindAllDoctorTempRequest(Activity activity, int doctorId, String condition) {
        this.doctorId = doctorId;
        this.condition = condition;
        this.activity=activity;
    }

    /**
     * For doctorId 7 and condition "abc" the body array is [7,"abc"]. Jackson escapes quotes and
     * control characters in condition, and a null condition is written as JSON null.
     */
    public  void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);

            g.writeStartObject();//{
            g.writeStringField("serviceId","eh.doctorTemp");
            g.writeStringField("method","findAllDoctorTemp");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorId);
            g.writeString(condition);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // Closing flushes the generator's buffered output into w before it is read.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Errors are printed but not rethrown, so the request below is still sent, possibly
            // with no body entity.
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

                // A late response for a finished activity is logged and then discarded, and
                // successListener is not called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // NetErrorHelper reports the error against the activity first. The same code and
                // message are then forwarded to failureListener if one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }


}
