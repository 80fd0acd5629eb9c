/*
 * Fetches banners for one doctor by posting eh.bannerService / findBannerByDoctorId with the
 * doctor id and the banner type, then hands the reply to the listeners inherited from
 * ResponseHandler. The constructor fixes both arguments. setIgnoreStopped changes how a success is
 * delivered, and the call itself is asynchronous. By default a success is dropped once the
 * activity is no longer alive; with ignoreStopped set, it reaches the success listener regardless.
 * Failures always go to NetErrorHelper and then to the failure listener.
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

public class FindBannerByDoctorAction extends ResponseHandler {
    private int doctorId;
    private String bannerType;

    private Activity activity;

    /**
     * Defaults to false. When true, onSuccess skips the activity liveness check, so the success
     * listener runs even after the activity is gone.
     */
    private boolean ignoreStopped;

    /**
     * Note the argument order: the constructor takes doctorId before bannerType, which matches the
     * body order.
     */
    public FindBannerByDoctorAction(Activity activity, int doctorId, String bannerType) {
        this.activity = activity;
        this.bannerType = bannerType;
        this.doctorId = doctorId;
    }

    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator gen;
            gen = Config.jsonFactory.createGenerator(writer);
            gen.writeStartObject();
            gen.writeStringField("serviceId", "eh.bannerService");
            gen.writeStringField("method", "findBannerByDoctorId");
            gen.writeFieldName("body");
            // Positional arguments: doctorId as a number, then bannerType as a string, in the
            // server's parameter order.
            gen.writeStartArray();
            gen.writeNumber(doctorId);
            gen.writeString(bannerType);
            gen.writeEndArray();
            // Closing flushes the generator's buffered text into writer, so the string has to be
            // taken after this call and not before.
            gen.close();
            String content = writer.toString();
            params.setBodyEntity(new StringEntity(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils client = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The session token is read when the request is built; a later change to AppSession does
        // not affect a request already sent.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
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
                // The field is read when the response arrives, not when the request is sent.
                // Calling setIgnoreStopped after sendRequest therefore still affects a reply that
                // is pending.
                if (!ignoreStopped) {
                    if (!NetErrorHelper.isActivityAlive(activity)) {
                        return;
                    }
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Failures have no liveness or ignoreStopped check. They are reported to
                // NetErrorHelper first, then to the failure listener.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }

    /**
     * Takes effect only for a response that has not yet arrived. It neither resends nor cancels
     * the request.
     */
    public void setIgnoreStopped(boolean ignoreStopped) {
        this.ignoreStopped = ignoreStopped;
    }
}
