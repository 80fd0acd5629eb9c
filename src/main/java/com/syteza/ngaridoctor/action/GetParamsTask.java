/*
 * Sends a getParams call with no arguments to the eh.unLoginSevice service and passes the raw
 * response to the success and failure listeners inherited from ResponseHandler. execute builds a
 * JSON envelope of serviceId, method and an empty body array, adds the session access token, posts
 * it to Config.jsonRequestUrl and returns before any reply. When the reply arrives, onSuccess
 * forwards it only if the activity is still alive, and setSkipCheck can turn that check off.
 * Failures go to failureListener alone.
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
 * This is class for getting the params of config on the backend.
 */
public class GetParamsTask extends ResponseHandler {

    private Activity activity;
    /**
     * Defaults to false, so a reply that arrives after the activity has gone is dropped. The flag
     * is read inside onSuccess, not in execute, so a setSkipCheck call made after execute still
     * counts if it comes before the reply.
     */
    private boolean skipCheck;

	public GetParamsTask(Activity act) {
        this.activity = act;
	}

	public void execute(){
		RequestParams params = new RequestParams();
		// The body written below reads
		// {"serviceId":"eh.unLoginSevice","method":"getParams","body":[]}. If building it throws,
		// the stack trace is printed and the request is still sent with no body entity set.
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("serviceId", "eh.unLoginSevice");
			g.writeStringField("method", "getParams");

			g.writeFieldName("body");
			g.writeStartArray();
			g.writeEndArray();

			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token is read once, when execute runs, so it must already be in AppSession by then.
        params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.i("conn...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
                        if(!skipCheck) {
                            if (!NetErrorHelper.isActivityAlive(activity))
                                return;
                        }
                        // The listeners are only looked up when the reply arrives, so they may be
                        // attached after execute if that happens before the reply.
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException e, String s) {
                        // No NetErrorHelper.reportHttpError call is made here, so the code and
                        // message reach only failureListener.
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        if(failureListener != null)
                            failureListener.processFail(e.getExceptionCode(),s);
					}

					// Progress updates are ignored.
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						{
						}
					}
				});
	}

    /**
     * @desc skips the check whether the activity is alive before the success listener is called.
     */
    public void setSkipCheck(boolean skip){
        skipCheck = skip;
    }

}
