/*
 * Asks the findAllConcernedPatientForFollow method of eh.patientService for one page of patients
 * for a doctor, then passes the reply to the listeners inherited from ResponseHandler. The
 * constructor only captures the arguments. sendRequest turns them into a JSON envelope with
 * serviceId, method and a positional body array, and sends it as a UTF-8 POST carrying the session
 * token. The anonymous callback later routes success or failure, and calling sendRequest twice
 * sends two identical requests.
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

/**
 * Requests one page of concerned patients for follow-up, for one doctor. All values
 * are fixed at construction, so each page needs a new instance.
 */
public class FollowPatientListRequest extends ResponseHandler{
    /**
     * Used only by the callbacks, to skip results for a finished screen and to show HTTP errors.
     */
    private Activity activity;
    private int doctorId;
    private int listType;
    private int pageNo;
    private int pageSize;

    /**
     * All four int parameters share one type, so callers must pass them in the declared order. The
     * compiler will not catch a swap.
     */
    public FollowPatientListRequest(Activity activity, int doctorId, int listType, int pageNo, int pageSize) {
        this.activity = activity;
        this.doctorId = doctorId;
        this.listType = listType;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public void sendRequest(){
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.patientService");
            jgen.writeStringField("method", "findAllConcernedPatientForFollow");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The four ints go out as doctorId, listType, pageNo, pageSize. Because they share a
            // type, a swapped line still compiles but sends different values.
            jgen.writeNumber(doctorId);
            jgen.writeNumber(listType);
            jgen.writeNumber(pageNo);
            jgen.writeNumber(pageSize);
            // For doctorId 7, listType 1, pageNo 2 and pageSize 10, the body array is 7, 1, 2, 10
            // in that order.
            jgen.writeEndArray();

            jgen.writeEndObject();
            // Closing flushes the generator so that strWriter holds the full document before it is
            // read.
            jgen.close();
            String jsonDocGroupInfo = strWriter.toString();
            StringEntity entity = new StringEntity(jsonDocGroupInfo, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        HttpUtils http = new HttpUtils();

        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The access token is read now, not at construction.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Late responses for a finished activity are dropped before they reach the success
                // listener.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }
            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + msg);
                // HTTP errors are shown through NetErrorHelper and then forwarded with the same
                // code and message, if a failure listener is set.
                NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(e.getExceptionCode(), msg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });
    }
}
