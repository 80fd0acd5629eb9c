/*
 * Fetches meet-clinic requests for a doctor: sendRequest writes five ints, doctorId, type, status,
 * start and limit, as a positional body for service mc.meetClinic, method findMeetClinicRequest.
 * It POSTs the JSON asynchronously with the session access token. No loading dialog is shown, and
 * the reply goes to the success or failure listener inherited from ResponseHandler.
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

public class MeetClinicRequestQuery extends ResponseHandler {
	private int doctorId;
	private int type;
	private int status;
	private int start;
	private int limit;
	
	private Activity activity;

	/**
	 * All query values are primitive ints, so null cannot occur. status and start are not
	 * range-checked here.
	 */
	public MeetClinicRequestQuery(Activity activity, int doctorId, int type, int status, int start, int limit) {
		this.activity = activity;
		this.doctorId = doctorId;
		this.type = type;
		this.status = status;
		this.start = start;
		this.limit = limit;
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
			g.writeStringField("serviceId", "mc.meetClinic");
			g.writeStringField("method", "findMeetClinicRequest");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// Order is fixed because the array holds no names: doctorId 12, type 1, status 0,
			// start 0 and limit 10 give the body [12,1,0,0,10], and swapping two writes would swap
			// their meaning.
			g.writeNumber(doctorId);
			g.writeNumber(type);
			g.writeNumber(status);
			g.writeNumber(start);
			g.writeNumber(limit);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			// The entity is built from the JSON text only after the generator is closed, which
			// flushes its buffered output into the writer.
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Both handlers print and fall through, so the request is still sent with no body
			// entity.
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token header is read from AppSession at send time.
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
						// If the activity has gone, the reply is only logged.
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
						// This path has no liveness check, so the error report always uses the
						// stored activity.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
