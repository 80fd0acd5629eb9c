/*
 * Posts a doChangePwd2 call to eh.changePwdService carrying the old password, username and
 * verification code, with the new password written twice. The response goes to the listeners
 * inherited from ResponseHandler. The constructor stores the five arguments, and sendRequest
 * serialises them by position with Config.jsonFactory before sending through xUtils. No access
 * token header is added, and AppSession is not read. When the request starts, a toast from
 * R.string.pwd_reseting is shown. Success is passed on only while the activity is alive, and
 * failures are reported through NetErrorHelper first.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.syslib.R;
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

public class ChangePasswordRequest extends ResponseHandler {

    /**
     * All four are written as JSON strings, so any one left null becomes JSON null in the body.
     */
    private String username,newPassword,verifyCode,oldPassword;
    private Activity activity;

    /**
     * The parameter order differs from the body order: the constructor takes username first, but
     * the body starts with oldPassword.
     */
    public ChangePasswordRequest(Activity activity, String username, String newPassword, String verifyCode,String oldPassword) {
        this.username = username;
        this.newPassword=newPassword;
        this.verifyCode=verifyCode;
        this.activity=activity;
        this.oldPassword =oldPassword;
    }


    public void sendRequest() {
        RequestParams entity = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();
            g.writeStringField("serviceId", "eh.changePwdService");
            g.writeStringField("method", "doChangePwd2");


            g.writeFieldName("body");

            // Five positional values: oldPassword, username, verifyCode, then newPassword in both
            // the fourth and fifth places. Those last two therefore always match.
            g.writeStartArray();
            g.writeString(oldPassword);
            g.writeString(username);
            g.writeString(verifyCode);
            g.writeString(newPassword);
            g.writeString(newPassword);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String jsonString = sw.toString();
            entity.setBodyEntity(new StringEntity(jsonString,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("charset", "UTF-8");
        // Only the two JSON headers are set here, with no token header.
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, entity, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
                // Shown as soon as the request starts, before any response. It is given
                // Config.shortTimeout as its duration, and neither callback cancels it.
                ToastHelper.showResourceInContext(activity, R.string.pwd_reseting, Config.shortTimeout);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);

                // Listeners are skipped when the activity is no longer alive, though the response
                // was already logged above.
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

                // Reported without the alive check used on the success path, so it runs even after
                // the activity has gone.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }

            }
        });
    }
}
