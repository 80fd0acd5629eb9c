/*
 * Posts one ComplaintRecord to Config.jsonRequestUrl without a request wrapper. send() serialises
 * the record into a one-element JSON array, adds service-routing and access-token headers, and
 * issues an asynchronous xUtils POST. Results go to the successListener and failureListener
 * inherited from ResponseHandler. Those fields are read only when the response arrives, and a null
 * listener means the outcome is only logged.
 */
package com.syteza.ngaridoctor.settings.http.request;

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

import eh.entity.base.ComplaintRecord;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SaveEvaComplaintSender extends ResponseHandler {
    private ComplaintRecord complaintRecord;

    public SaveEvaComplaintSender(ComplaintRecord complaintRecord) {
        this.complaintRecord = complaintRecord;
    }

    public void send() {

        RequestParams params = new RequestParams();

        // If serialising throws, the exception is only printed and the POST below still goes out
        // with no body entity set.
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = Config.jsonFactory.createGenerator(writer);

            // the record is sent as the single element of a JSON array
            generator.writeStartArray();
            generator.writeObject(complaintRecord);

            generator.writeEndArray();
            generator.close();

            String out = writer.toString();
            // The StringEntity constructor encodes the JSON text as UTF-8 bytes and is the source
            // of the UnsupportedEncodingException caught below.
            StringEntity entity = new StringEntity(out, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        // These two headers route the call on the server, matching the service id and method in
        // SaveEvaComplaintRequest.
        params.addHeader("X-Service-Method", "saveEvaComplaint");
        params.addHeader("X-Service-Id", "ev.evaComplaintRecordService");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession at send time, so each call carries whatever session
        // token is current then.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {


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
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The xUtils exception code is what processFail receives as its code argument.
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
