/*
 * Fetches one patient record from eh.patient's getByMpiId by posting a JSON envelope whose body
 * array holds only the mpiId string. The constructor stores the Activity and the id. execute
 * serialises the request, adds the JSON, charset and access-token headers, and sends it through
 * HttpUtils. The raw reply string is handed to successListener while the Activity is alive, and
 * failures go to NetErrorHelper and failureListener.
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

public class GetPatientByMpiIdAction extends ResponseHandler {

    private Activity activity;
    private String mpiId;
    public GetPatientByMpiIdAction(Activity activity, String mpiId) {
        this.activity = activity;
        this.mpiId = mpiId;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            // The generator writes into the StringWriter, and the text is taken out only after
            // close().
            JsonGenerator gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.patient");
            gen.writeStringField("method", "getByMpiId");
            gen.writeFieldName("body");
            gen.writeStartArray();
            {
                // The id goes in as a JSON string, with quotes escaped by the generator; an mpiId
                // of "abc" gives body ["abc"].
                gen.writeString(mpiId);
            }
            gen.writeEndArray();
            gen.writeEndObject();
            // Closing flushes pending output before writer.toString() reads it.
            gen.close();
            String content = writer.toString();
            StringEntity entity = new StringEntity(content, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            // The exception is only printed, and the POST still goes out without the entity.
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from AppSession when execute runs.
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

                // Replies for an Activity that is no longer alive are logged and then ignored.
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
                // The error is reported through NetErrorHelper whether or not a listener is set,
                // and then forwarded to the listener if there is one.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

}
