/*
 * Posts a JSON call for account totals grouped by type and passes the raw response to listeners
 * inherited from ResponseHandler. The constructor stores only the account type, the date range and
 * the owning activity. execute builds the body {serviceId, method, body:[type, beginDate,
 * endDate]}, adds JSON and access-token headers and starts an asynchronous POST to
 * Config.jsonRequestUrl. The listeners are read only when the response arrives, and a success is
 * dropped if the activity is no longer alive.
 */
package com.syteza.ngaridoctor.settings.request;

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

public class AccountTotalByTypeRequest extends ResponseHandler {
    private int accountType;
    private String beginDate;
    private String endDate;
    /**
     * This activity is used for the liveness check before a success is delivered and as the target
     * of error reporting.
     */
    private Activity activity;

    public AccountTotalByTypeRequest(Activity activity, int type, String beginDate, String endDate) {
        accountType = type;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.activity = activity;
    }

    public void execute() {
        RequestParams params = new RequestParams();
        try {
            // request body: serviceId, method and the argument list [type, beginDate, endDate]
            StringWriter dst = new StringWriter();
            // A Jackson streaming generator writing into a StringWriter; nothing is guaranteed to
            // reach dst until the generator is closed.
            JsonGenerator g = Config.jsonFactory.createGenerator(dst);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.doctorAccountDetail");
            g.writeStringField("method", "findInTotalAccountByType");
            g.writeFieldName("body");
            g.writeStartArray();
            g.writeNumber(accountType);
            g.writeString(beginDate);
            g.writeString(endDate);
            g.writeEndArray();
            g.writeEndObject();
            // Closing flushes buffered output, so dst.toString() returns the finished JSON text.
            g.close();
            String message = dst.toString();
            // The JSON is encoded as UTF-8, in line with the charset header below.
            StringEntity stringEntity = new StringEntity(message, "UTF-8");
            params.setBodyEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token comes from AppSession at the moment execute runs, so the session that is
        // current then is used.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // This call does not wait for the server; the results come back later through the callback
        // below.
        http.send(
                HttpRequest.HttpMethod.POST,
                Config.jsonRequestUrl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // If the activity is no longer alive, the response is logged and then
                        // dropped without calling the listener.
                        if (!NetErrorHelper.isActivityAlive(activity)) {
                            return;
                        }
                        // The raw ResponseInfo is passed on unparsed, so the listener must decode
                        // the per-type totals.
                        if (successListener != null) {
                            successListener.processSuccess(responseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                        // NetErrorHelper reports the failure for the activity before the failure
                        // listener gets the same code and message.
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
