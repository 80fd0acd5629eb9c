/*
 * Fetches meet-clinic results with the same five-int body layout as MeetClinicRequestQuery, but
 * addressed to service mc.meetClinicResult, method findMeetClinicResult. sendRequest builds the
 * JSON envelope, adds the JSON, charset and access-token headers, and POSTs it asynchronously to
 * Config.jsonRequestUrl. The reply is passed to the inherited success or failure listener, with
 * the success listener skipped once the activity is gone.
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

/**
 * Queries meet-clinic results with the five int values given to the constructor. start and
 * limit page through the results.
 */
public class MeetClinicResultQuery extends ResponseHandler {
	private int doctorId;
	private int type;
	private int status;
	private int start;
	private int limit;
	
	private Activity activity;

	/**
	 * Every argument except the activity is a primitive int, so none can be null. No range check
	 * is made on status or start.
	 */
	public MeetClinicResultQuery(Activity activity, int doctorId, int type, int status, int start, int limit) {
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
			g.writeStringField("serviceId", "mc.meetClinicResult");
			g.writeStringField("method", "findMeetClinicResult");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// Values are written in constructor order, so with start 20 and limit 10 the body ends
			// in 20,10]. Because the array has no field names, moving a write changes what the
			// server gets.
			g.writeNumber(doctorId);
			g.writeNumber(type);
			g.writeNumber(status);
			g.writeNumber(start);
			g.writeNumber(limit);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			// StringEntity with UTF-8 encodes the JSON so that it agrees with the charset header
			// set below.
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// On either exception the trace is printed and control falls through, so the POST
			// still happens with no body entity set.
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The access token is looked up from AppSession at send time rather than stored in a
		// field.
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
						// The response is logged before this check, so it is logged even when the
						// listener is skipped.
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
						// Failures are reported and forwarded whether or not the activity is still
						// alive.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
