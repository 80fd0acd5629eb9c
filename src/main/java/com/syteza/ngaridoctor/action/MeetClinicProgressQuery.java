/*
 * Asks the server for the progress list of one meet-clinic request: sendRequest wraps the request
 * id as the only body element for service mc.meetClinicResult, method findProgressList, and POSTs
 * the JSON asynchronously with the session access token. No dialog is shown, and the reply goes to
 * the success or failure listener inherited from ResponseHandler.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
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

import org.apache.http.entity.StringEntity;

public class MeetClinicProgressQuery extends ResponseHandler {
	private int requestId;
	
	private Activity activity;

	public MeetClinicProgressQuery(Activity activity, int requestId) {
		this.activity = activity;
		this.requestId = requestId;
	}

	/**
	 * 异步请求入口
	 */
	public void sendRequest() {
		RequestParams params = new RequestParams();

		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
		try {
			StringWriter sw = new StringWriter();
			JsonGenerator g;
			g = Config.jsonFactory.createGenerator(sw);
			
			g.writeStartObject();
			g.writeStringField("serviceId", "mc.meetClinicResult");
			g.writeStringField("method", "findProgressList");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// The body is a one-element array, for example [42] for request id 42, not a bare
			// number.
			g.writeNumber(requestId);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			// The JSON text is encoded as UTF-8, matching the charset header added below.
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Both catch branches print the trace and fall through, so the request is still sent,
			// with no body entity.
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// AppSession.accessToken is read at send time, so a token refreshed after construction is
		// the one used.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params,
				new RequestCallBack<String>() {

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
						// A reply that arrives after the activity is gone is logged but never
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

						LogUtils.d("onFailure:" + error.getExceptionCode()+ " msg :" + msg);
						// Error reporting runs here whether or not the activity is still alive.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
