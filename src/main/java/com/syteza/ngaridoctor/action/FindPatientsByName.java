/*
 * Sends the eh.relationDoctor method findThreePagesByName as a JSON POST built from a name, a
 * doctor id, a search type and a page index. The constructor stores the values. request() turns
 * them into a body array, adds the JSON and access-token headers, and passes the POST to xUtils
 * HttpUtils. The anonymous callback logs each response. It forwards a success to successListener
 * only while the activity is alive. It sends a failure to NetErrorHelper and then to
 * failureListener if that is set. Each request() call builds a new body from the stored fields.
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

public class FindPatientsByName extends ResponseHandler {

    /**
     * Used by the callback for the alive check and for error reporting. It is not part of the
     * request body.
     */
    private Activity activity;
    private String name;
    /**
     * Sent as the third body value. The code here does not limit its range.
     */
    private int searchType;
    private int doctorId;
    private int pageIndex;

    /**
     * The parameter order here differs from the order of values sent in request(); searchType is
     * sent between doctorId and pageIndex.
     */
    public FindPatientsByName(Activity activity, int doctorId, int pageIndex, int searchType, String name) {
        super();
        this.doctorId = doctorId;
        this.pageIndex = pageIndex;
        this.searchType = searchType;
        this.name = name;
        this.activity = activity;

    }

    @Override
    public void request() {
        RequestParams params = new RequestParams();

        try {
            StringWriter s = new StringWriter();
            // The generator writes to s, which is read as the body only after jg.close() has
            // flushed it.
            JsonGenerator jg = Config.jsonFactory.createGenerator(s);
            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationDoctor");
            jg.writeStringField("method", "findThreePagesByName");
            jg.writeFieldName("body");
            jg.writeStartArray();
            // The values are sent as name, doctorId, searchType, pageIndex; unlike the label
            // classes, the string comes first.
            jg.writeString(name);
            // Example: name "x", doctorId 12, searchType 1 and pageIndex 0 give the body array
            // ["x",12,1,0]. Jackson writes a null name as JSON null.
            jg.writeNumber(doctorId);
            jg.writeNumber(searchType);
            jg.writeNumber(pageIndex);
            jg.writeEndArray();
            jg.writeEndObject();

            // Closing flushes buffered output into s, so this must run before s.toString().
            jg.close();
            String json = s.toString();

            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            // This handler must come before the IOException one because
            // UnsupportedEncodingException extends it. Both only print the trace, and the code
            // then goes on to the send.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read each time request() runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The send is asynchronous. The listener fields are checked inside each callback when it
        // fires, so listeners set after request() returns but before the response arrives are
        // still used.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

                                                             @Override
                                                             public void onStart() {
                                                                 LogUtils.i("conn...");

                                                             }

                                                             @Override
                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                 LogUtils.i("Receive response:" + responseInfo.result);
                                                                 // A late response for a finished activity is dropped
                                                                 // after it has been logged.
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
                                                                 // No alive check is made here, so NetErrorHelper is
                                                                 // called even when the activity has gone.
                                                                 // failureListener is then called only if it is
                                                                 // non-null.
                                                                 NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                                                                 if (failureListener != null) {
                                                                     failureListener.processFail(error.getExceptionCode(), msg);
                                                                 }
                                                             }

                                                             // Upload and download progress is ignored.
                                                             @Override
                                                             public void onLoading(long total, long current, boolean isUploading) {
                                                             }
                                                         }

        );
    }


}
