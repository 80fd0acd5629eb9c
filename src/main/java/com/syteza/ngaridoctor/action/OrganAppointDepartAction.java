/*
 * Fetches the appointment departments of one organization for one profession and hands the raw
 * response to the listeners inherited from ResponseHandler. The caller constructs the action with
 * the activity and both ids, sets listeners, then calls fetchOrganAppointDeparts. That call posts
 * asynchronously through xUtils. Failures are reported through NetErrorHelper and then forwarded
 * to the optional failure listener. Success is forwarded only while the activity is alive.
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

public class OrganAppointDepartAction extends ResponseHandler {

    private int organId;
    private Activity activity;
    private int professionId;

    public OrganAppointDepartAction(Activity activity,int organId,int professionId) {
        super();
        this.activity=activity;
        this.organId=organId;
        this.professionId=professionId;
    }

    /**
     * Serializes the findOrganAppointDeparts envelope, sets it as the UTF-8 body with JSON and
     * token headers, and starts the POST without waiting for the result.
     */
    public void fetchOrganAppointDeparts() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.appointDepartService");
            jgen.writeStringField("method", "findOrganAppointDeparts");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Positional arguments: organId first, then professionId, both written as JSON numbers.
            jgen.writeNumber(organId);
            // For organId 3 and professionId 8 the body array becomes [3,8].
            jgen.writeNumber(professionId);
            jgen.writeEndArray();
            jgen.writeEndObject();
            // Closing flushes the generator's buffer into the writer; reading it earlier could
            // give a truncated document.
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
        // AppSession.accessToken is read now, so it must be populated before this method is
        // called.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The error always goes to reportHttpError, and then to failureListener only when
                // one is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // A response arriving after the activity has died is logged and not passed on.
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
