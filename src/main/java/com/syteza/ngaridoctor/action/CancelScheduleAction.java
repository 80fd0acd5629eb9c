/*
 * Asks the server to cancel one schedule by id and hands the outcome to the success and failure
 * listeners inherited from ResponseHandler. A caller constructs the action with an activity and
 * the id, sets any listeners, then calls cancelSchedule. The request runs asynchronously through
 * xUtils. The activity is used to report HTTP errors and to drop success results once it is no
 * longer alive.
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

public class CancelScheduleAction extends ResponseHandler {

    private int scheduleId;
    private Activity activity;

    public CancelScheduleAction(Activity activity,int scheduleId) {
        super();
        this.scheduleId=scheduleId;
        this.activity=activity;
    }

    /**
     * Serializes the call envelope into a string and sets it as the UTF-8 body. It then adds the
     * JSON and token headers and posts to Config.jsonRequestUrl. The method returns before any
     * response arrives; results reach callers only through the listeners.
     */
    public void cancelSchedule(){
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.followUpdateService");
            jgen.writeStringField("method", "cancelScheduleStatusById");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The id is the only element of the body array, written as a JSON number. For id 42
            // the payload is
            // {"serviceId":"eh.followUpdateService","method":"cancelScheduleStatusById","body":[42]}.
            jgen.writeNumber(scheduleId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator's buffered output into the writer, so reading the
            // writer before this could give an incomplete document.
            jgen.close();
            String bodyParam = writer.toString();
            params.setBodyEntity(new StringEntity(bodyParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils utils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is read from AppSession when this method runs, so it must already be set by
        // then.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error is always passed to reportHttpError first. The listener is a second,
                // optional consumer that gets the same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity is gone, the response is only logged and no listener is called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }
}
