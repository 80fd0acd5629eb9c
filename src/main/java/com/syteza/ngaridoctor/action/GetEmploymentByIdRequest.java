/*
 * Sends one employment id to the "eh.employment" service's getById method as a positional body
 * array. execute serializes the envelope with Jackson into a UTF-8 entity, adds JSON and
 * access-token headers, and POSTs it to Config.jsonRequestUrl through xUtils. Replies are
 * delivered to the success listener inherited from ResponseHandler, but only while the stored
 * activity is still alive. Errors go to NetErrorHelper first and to the failure listener after
 * that.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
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

import org.apache.http.entity.StringEntity;

/**
 * 根据 employmentId 取该条记录的详情信息
 */
public class GetEmploymentByIdRequest extends ResponseHandler {

    /**
     * Used in the callback to skip replies for a closed screen and as the context when an error is
     * reported.
     */
    private Activity activity;
    /**
     * Written as the only body element; employmentId 21 gives "body":[21].
     */
    private int      employmentId;

    public GetEmploymentByIdRequest(Activity activity, int employmentId) {
        this.employmentId = employmentId;
        this.activity = activity;

    }

    public void execute() {
        RequestParams requestParams = new RequestParams();

        try {
            StringWriter strWriter = new StringWriter();
            com.fasterxml.jackson.core.JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            {
                jgen.writeStringField("serviceId", "eh.employment");
                jgen.writeStringField("method", "getById");
                jgen.writeFieldName("body");
                {
                    jgen.writeStartArray();
                    {
                        jgen.writeNumber(employmentId);
                    }
                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            // The object is complete only once the generator is closed and flushed into strWriter.
            jgen.close();

            String strJsonRequestBody = strWriter.toString();
            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            // Sets the request body to the UTF-8 bytes of the envelope.
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        // Each execute reads the token currently held by AppSession.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // The anonymous callback reads this object's listener fields when each event fires, so
        // listeners set after construction are seen as long as they are in place before the reply.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A reply for a finished activity is dropped after logging.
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
                // Failures reach NetErrorHelper whether or not a failure listener has been set.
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
