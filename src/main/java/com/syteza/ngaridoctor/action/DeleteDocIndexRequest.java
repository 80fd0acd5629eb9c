/*
 * Deletes the caller's doc-index entries by sending a list of ids to the "eh.docIndexService"
 * service's delSelfDocIndex method. execute serializes the envelope with Jackson, adds
 * content-type, charset and access-token headers, and POSTs to Config.jsonRequestUrl through
 * xUtils. The callback forwards a successful reply to the inherited success listener only while
 * the stored activity is alive. A failed exchange is reported through NetErrorHelper first and
 * then handed to the failure listener when one exists.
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
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DeleteDocIndexRequest extends ResponseHandler {

    private Activity  activity;
    /**
     * Sent as one element of body, not spread into it, so the server sees a nested array.
     */
    private List<Integer> docIndexIds;

    public DeleteDocIndexRequest(Activity activity, List<Integer> docIndexIds) {
        this.docIndexIds = docIndexIds;
        this.activity = activity;
    }

    public void execute() {
        RequestParams requestParams = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            {
                jgen.writeStringField("serviceId", "eh.docIndexService");
                jgen.writeStringField("method", "delSelfDocIndex");
                jgen.writeFieldName("body");
                {
                    jgen.writeStartArray();
                    // The whole list becomes the single element of body: ids 3 and 4 give
                    // "body":[[3,4]], an empty list gives "body":[[]], and a null list is written
                    // as "body":[null].
                    jgen.writeObject(docIndexIds);
                    jgen.writeEndArray();
                }
            }
            jgen.writeEndObject();
            jgen.close();

            String strJsonRequestBody = strWriter.toString();
            StringEntity params = new StringEntity(strJsonRequestBody, "UTF-8");
            // The entity is only set when building succeeded; the headers and the send below run
            // either way.
            requestParams.setBodyEntity(params);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        requestParams.addHeader("Content-Type", "application/json");
        requestParams.addHeader("charset", "UTF-8");
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        // The callback is an inner class, so it reads this object's activity and listener fields
        // at the moment each callback fires.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A reply for a closed activity is logged above but not delivered to the success
                // listener.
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
                // The error is reported through the helper before any failure listener sees it,
                // and whether or not a listener is set.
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
