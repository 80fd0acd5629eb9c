/*
 * Asks the getWorkDateList method of eh.appointSourceService about one date for the doctor held in
 * AppSession, and forwards the reply to the listeners inherited from ResponseHandler. The
 * constructor keeps only the activity and the date. sendRequest formats the date, builds the JSON
 * envelope with the session's doctor id and posts it with the session token. The callback later
 * reports success or failure.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;

public class WorkDateListRequest extends ResponseHandler {
    private Activity activity;
    /**
     * Only the calendar day survives, because the time part is dropped when the date is formatted.
     */
    private Date date;

    public WorkDateListRequest(Activity activity, Date date) {
        this.activity = activity;
        this.date = date;
    }

    public void sendRequest(){
        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // hyphens. It uses the default time zone, so the same Date can map to a different day on a
        // device in another zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(date);
        RequestParams params = new RequestParams();
        try {
            StringWriter strWriter = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(strWriter);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.appointSourceService");
            jgen.writeStringField("method", "getWorkDateList");

            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // The doctor id comes from AppSession when sendRequest runs, not from the constructor,
            // so the same instance sends for whichever doctor the session holds at that moment.
            jgen.writeNumber(Integer.valueOf(AppSession.doctorId).intValue());
            // The body order is the doctor id, then the formatted date string. Swapping these
            // lines changes what the server receives.
            jgen.writeString(dateStr);
            jgen.writeEndArray();

            jgen.writeEndObject();
            // close flushes the JSON into strWriter before it is read.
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
        // The token is read at send time.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Results that arrive after the activity is gone are dropped before any listener
                // runs.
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
                // Errors are shown through NetErrorHelper, then forwarded to failureListener if
                // one is set.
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
