/*
 * Posts one call to eh.comLanService on Config.jsonRequestUrl, carrying a doctor's word entry,
 * with the service method chosen by the caller. The constructor only stores the values. send()
 * then builds a JSON envelope with Jackson, attaches the session access token, and starts an
 * asynchronous xUtils POST. The response callback forwards each outcome to the successListener or
 * failureListener inherited from ResponseHandler, and it drops a success once NetErrorHelper
 * reports the activity no longer alive.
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

public class ComLanRequest extends ResponseHandler {
    private Activity activity;
    private int doctorId;
    private int commonId;
    private String words;
    /**
     * Placed verbatim in the envelope's method field, so it selects which eh.comLanService method
     * runs; the class itself never checks it.
     */
    private String method;
    private int bussType;

    public ComLanRequest(Activity activity, int commonId, int doctorId, int bussType, String words, String method) {
        this.activity = activity;
        this.commonId = commonId;
        this.doctorId = doctorId;
        this.bussType = bussType;
        this.words = words;
        this.method = method;
    }

    /**
     * Builds the body, sets the headers and starts the POST, then returns before any response
     * arrives. Results are seen only through the listeners that the callback reads when the reply
     * comes in.
     */
    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.comLanService");
            g.writeStringField("method", this.method);
            g.writeFieldName("body");
            g.writeStartArray();// [
            g.writeStartObject();// {
            // The three ids go out as JSON strings, not numbers: commonId 7 becomes "commonId":"7"
            // inside the single object of the body array.
            g.writeStringField("commonId", String.valueOf(this.commonId));
            g.writeStringField("doctorId", String.valueOf(this.doctorId));
            g.writeStringField("bussType", String.valueOf(this.bussType));
            g.writeStringField("words", this.words);
            g.writeStringField("createTime", "");
            g.writeStringField("LastModifyTime", "");
            g.writeEndObject();// }
            g.writeEndArray(); // ]

            g.writeEndObject();// }
            // Closing the generator flushes its buffered output into sw. Reading sw before this
            // could return partial JSON.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when send() runs, not when the object is constructed.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading){
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A success that arrives after the activity is reported not alive is only logged,
                // and no listener hears of it.
                if (!NetErrorHelper.isActivityAlive(ComLanRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The failure is reported through NetErrorHelper first, then passed with the same
                // code and message to failureListener if one is set.
                NetErrorHelper.reportHttpError(ComLanRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
