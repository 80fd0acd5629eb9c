/*
 * Looks up a doctor's groups together with doctor data by posting eh.doctorGroup /
 * getDoctorGroupAndDoctorByDoctorId with a two-number body of doctor id and start. execute builds
 * the JSON in memory, attaches the JSON content type, charset and session token, and sends it
 * without blocking. The result is delivered later through the success or failure listener from
 * ResponseHandler, which callers set on this object.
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
 * 按医生ID查找医生分组及医生
 * 
 */
public class DoctorGroupByDoctorFetch extends ResponseHandler {

	/**
	 * Both values are sent as JSON numbers; doctorId 7 and start 0 yield the body [7,0].
	 */
	private int doctorId, start;
	private Activity activity;

	public DoctorGroupByDoctorFetch(Activity activity,int doctorId, int start) {
		this.doctorId = doctorId;
		this.start = start;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			// Generator output is buffered into sw and becomes the complete JSON string only after
			// close.
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.doctorGroup");
				msg.writeStringField("method", "getDoctorGroupAndDoctorByDoctorId");
				msg.writeFieldName("body");
				{
					// Positional body: doctorId, then start. Reordering these lines changes the
					// meaning on the server side.
					msg.writeStartArray();
					msg.writeNumber(doctorId);

					msg.writeNumber(start);
					msg.writeEndArray();
				}
				msg.writeEndObject();
			}
			msg.close();
			String json = sw.toString();
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A new HttpUtils is created for each execute call, so each call issues an independent
		// request.
		HttpUtils httpUtils = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);

		httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {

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
						// Responses that come back after the activity is no longer alive are
						// dropped before the success listener is reached.
						if(!NetErrorHelper.isActivityAlive(activity)){
							return;
						}

						if (successListener != null)
							successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + error.getExceptionCode()
								+ " msg :" + msg);

						// Error reporting through NetErrorHelper happens whether or not a failure
						// listener is set.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
