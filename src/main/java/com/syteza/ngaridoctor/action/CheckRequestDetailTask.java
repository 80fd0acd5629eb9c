/*
 * Fetches the detail of one check request for a doctor by posting a JSON service call to
 * Config.jsonRequestUrl. The constructor only stores the activity and the two IDs; nothing goes
 * over the network until sendRequest is called, and each call builds and sends a new request. The
 * response is passed to the success or failure listener inherited from ResponseHandler, and a
 * listener left null means that outcome is only logged.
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

public class CheckRequestDetailTask extends ResponseHandler {
	/**
	 * Used only by the callbacks, to check that the screen is still alive and to report HTTP
	 * errors against it.
	 */
	private Activity activity;
	private int checkRequestId;
	private int doctorId;

	public CheckRequestDetailTask(Activity activity, int checkRequestId,int doctorId) {
		this.activity = activity;
		this.checkRequestId = checkRequestId;
		this.doctorId = doctorId;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			// Config.jsonFactory is shared; each request gets its own generator writing into a
			// fresh StringWriter, so two tasks never mix output.
			JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
			// {"serviceId": ..., "method": ..., "body": [arguments]}
			jgen.writeStartObject();
			jgen.writeStringField("serviceId", "eh.checkRequest");
			jgen.writeStringField("method", "getDetailByCheckRequestId");
			jgen.writeFieldName("body");
			jgen.writeStartArray();
			// The body is positional: checkRequestId first, then doctorId. Swapping them changes
			// the call, and nothing here would report an error.
			jgen.writeNumber(checkRequestId);
			jgen.writeNumber(doctorId);
			jgen.writeEndArray();
			jgen.writeEndObject();
			// Closing the generator flushes its buffered output into the writer; reading the
			// writer before this could give an incomplete JSON string.
			jgen.close();
			String content = writer.toString();
			// If serialization throws, the exception is only printed and execution still reaches
			// the send below.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read from AppSession when sendRequest runs, not when the task is built, so
		// the current session token is the one sent.
		params.addHeader("X-Access-Token", AppSession.accessToken);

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
						// A response that arrives after the activity is gone is logged but never
						// reaches the success listener.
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
						// Unlike the success path, failure reports the error and calls the failure
						// listener without checking that the activity is still alive.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(),msg);
						}
					}
				});
	}
}
