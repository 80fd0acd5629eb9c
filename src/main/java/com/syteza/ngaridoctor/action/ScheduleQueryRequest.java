/*
 * Queries findMyScheduleWithMonth on eh.followQueryService with a user id and a month timestamp.
 * It posts the JSON to Config.jsonRequestUrl with the session token and relays the reply to the
 * inherited listeners. sendRequest first turns the stored Date into text, then sets the headers,
 * serialises the body array with Config.jsonFactory and sends through xUtils. The text is
 * recomputed from month on each call whenever month is set. A success reaches the listener only
 * while the activity is alive, and a failure is reported through NetErrorHelper before reaching
 * the failure listener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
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
import java.util.Date;

import org.apache.http.entity.StringEntity;

/**
 * 我的排班查询
 *
 */
public class ScheduleQueryRequest extends ResponseHandler {

    /**
     * The first body value, written as a JSON number.
     */
    private int userId;
    /**
     * Filled only by sendRequest. It stays null when month is null, and Jackson then writes JSON
     * null in its place.
     */
    private String monthText;
    /**
     * The time of day in this Date is kept, because the pattern includes hours, minutes and
     * seconds.
     */
    private Date month;
    private Activity activity;

    public ScheduleQueryRequest(Activity activity, int userId, Date month) {

        this.userId = userId;
        this.activity = activity;
        this.month = month;

    }

    public void sendRequest() {

        if (this.month != null) {
            // The pattern asks for a four-digit year, two-digit month and day, and a 24-hour time
            // to the second, separated by a space.
            this.monthText = DateUtils.formatDateWithPattern(month, (CharSequence) "yyyy-MM-dd HH:mm:ss");
        }

        HttpUtils http = new HttpUtils();
        RequestParams entity = new RequestParams();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        // Headers are added here, before the body is built. The token is read at send time, not at
        // construction.
        entity.addHeader("X-Access-Token", AppSession.accessToken);
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.followQueryService");
            g.writeStringField("method", "findMyScheduleWithMonth");

            g.writeFieldName("body");
            g.writeStartArray();
            // Positional body: userId first, then the month text.
            g.writeNumber(userId);
            g.writeString(monthText);

            g.writeEndArray();

            // Closing flushes the generator into the StringWriter, so its text is read only after
            // this call.
            g.close();
            String jsonString = sw.toString();
            // If serialisation throws, only the trace is printed, and the POST below still goes
            // out without this body.
            entity.setBodyEntity(new StringEntity(jsonString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, entity, new RequestCallBack<String>() {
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

                // The response was already logged, but it is not delivered when the activity is no
                // longer alive.
                if (NetErrorHelper.isActivityAlive(activity) == false) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);

                // Reported whether or not the activity is alive, and before the failure listener
                // check.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }
        });
    }
}
