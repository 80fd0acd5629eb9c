/*
 * Sends a groupEnable call to the consult service for one consultation, as a JSON POST with the
 * session token. The constructor keeps the activity and the ID; sendRequest serializes them, adds
 * headers and sends asynchronously. The result reaches the listeners inherited from
 * ResponseHandler; the success listener is called only while the activity is still alive.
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
 * 人员组启用
 */
public class GroupEnableTask extends ResponseHandler {
	private Activity activity;
	private int consultId;

	public GroupEnableTask(Activity activity,int consultId) {
		// No check is made on the ID; zero and negative values are sent as they are.
		this.consultId = consultId;
		this.activity = activity;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			// A fresh StringWriter and generator per call keep separate sendRequest calls from
			// sharing output.
			JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
			// {"serviceId": ..., "method": ..., "body": [arguments]}
			jgen.writeStartObject();
			jgen.writeStringField("serviceId", "consult.consultService");
			jgen.writeStringField("method", "groupEnable");
			jgen.writeFieldName("body");
            jgen.writeStartArray();
            // consultId is the only positional argument sent to groupEnable on
            // consult.consultService.
            jgen.writeNumber(consultId);
			jgen.writeEndArray();
			jgen.writeEndObject();
			// The JSON text is complete in the writer only after close has flushed the generator.
			jgen.close();
			String content = writer.toString();
			// The UTF-8 encoding here agrees with the charset header below.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token value is read at the moment of sending, from the static AppSession field.
		params.addHeader("X-Access-Token", AppSession.accessToken);

		// sendRequest returns straight away; the result arrives later through the callback.
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.i("conn...");
					}

					@Override
					public void onLoading(long total, long current,
						boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
						// A destroyed activity means the response is only logged and the success
						// listener is never called.
						if (!NetErrorHelper.isActivityAlive(activity)) {
							return;
						}
						if (successListener != null) {
							successListener.processSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:"+error.getExceptionCode() +" msg :"+msg);
						// Failures reach NetErrorHelper and the failure listener whatever state
						// the activity is in.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(),msg);
						}
					}
				});
	}
}
