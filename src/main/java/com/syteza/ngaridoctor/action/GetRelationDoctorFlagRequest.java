/*
 * Asks getRelationDoctorFlag on eh.doctorRelationDoctor about the pair doctorId and
 * relationDoctorId with a single POST. sendRequest writes the two ids into the JSON envelope, adds
 * the JSON headers and the session token, and posts it without a loading dialog. The raw response
 * string reaches the successListener inherited from ResponseHandler, which interprets the returned
 * flag. On failure, the error code and message reach failureListener.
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

public class GetRelationDoctorFlagRequest extends ResponseHandler {
    private int doctorId;//医生id
    private int relationDoctorId;
    private Activity activity;

    public GetRelationDoctorFlagRequest(Activity activity, int doctorId, int relationDoctorId) {
        this.doctorId = doctorId;
        this.relationDoctorId = relationDoctorId;
        this.activity=activity;
    }

    /**
     * For doctorId 5 and relationDoctorId 8 the body is
     * {"serviceId":"eh.doctorRelationDoctor","method":"getRelationDoctorFlag","body":[5,8]}. The
     * order matters because the arguments are positional.
     */
    public void sendRequest() {
        RequestParams params = new RequestParams();
        try {
            StringWriter w = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(w);
             g.writeStartObject();//{
            g.writeStringField("serviceId", "eh.doctorRelationDoctor");
            g.writeStringField("method", "getRelationDoctorFlag");
            g.writeFieldName("body");//"body" :
            g.writeStartArray();//[

            g.writeNumber(doctorId);
            g.writeNumber(relationDoctorId);

            g.writeEndArray();//]
            g.writeEndObject();//}
            // close() flushes the generator, so the string read from w holds the complete object.
            g.close();
            String body = w.toString();
            params.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Encoding and write errors are printed and swallowed. The send below still runs, with
            // no body entity if setBodyEntity was not reached.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // AppSession.accessToken is read at send time, so the token current at that moment is the
        // one sent.
        params.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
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

                // If the activity is no longer alive, the logged response goes no further and
                // successListener is not called.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null)
                    successListener.processSuccess(responseInfo);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :"+ msg);
                // The failure is reported to NetErrorHelper and then forwarded to failureListener
                // if set. No liveness check is made first.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null)
                    failureListener.processFail(error.getExceptionCode(), msg);
            }
        });
    }
}
