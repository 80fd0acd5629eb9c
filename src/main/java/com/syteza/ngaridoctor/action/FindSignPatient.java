/*
 * Builds a JSON call to the eh.relationDoctor method findSignPatientByDoctorIdWithPage and POSTs
 * it with the session token. request() serializes the stored doctorId and start, then passes the
 * POST to xUtils HttpUtils. The callback passes a success to successListener only if the activity
 * is alive, and sends each failure to NetErrorHelper and then to failureListener.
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

import org.apache.http.entity.StringEntity;

/**
 * Sends one POST to eh.relationDoctor per request() call, with only doctorId and start as
 * arguments.
 */
public class FindSignPatient extends ResponseHandler
{

	private Activity activity;
	private int doctorId;
	private int start;

	public FindSignPatient(Activity activity, int doctorId, int start)
	{
		super();

		this.activity = activity;
		this.doctorId = doctorId;
		this.start = start;

	}

	@Override
	public void request()
	{
		RequestParams params = new RequestParams();

		try
		{
			StringWriter s = new StringWriter();
			// Output goes to s and becomes the body after jg.close() flushes it.
			JsonGenerator jg = Config.jsonFactory.createGenerator(s);
			jg.writeStartObject();
			jg.writeStringField("serviceId", "eh.relationDoctor");
			jg.writeStringField("method", "findSignPatientByDoctorIdWithPage");
			jg.writeFieldName("body");
			jg.writeStartArray();

			// doctorId must stay before start.
			jg.writeNumber(doctorId);
			// Example: doctorId 12 and start 20 give the body array [12,20].
			jg.writeNumber(start);

			jg.writeEndArray();
			jg.writeEndObject();

			// This must run before s.toString() so the buffered JSON reaches s.
			jg.close();
			String json = s.toString();

			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		}
		catch (IOException e)
		{
			// One IOException handler covers both the generator calls and StringEntity, because
			// UnsupportedEncodingException extends IOException.
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);
		// The send is asynchronous. The listener fields are read when each callback fires.
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				LogUtils.i("conn...");

			}

			@Override
			public void onLoading(long total, long current,boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogUtils.i("--Receive response:" + responseInfo.result);
				// Once the activity has gone, the logged response is not passed on.
				if (!NetErrorHelper.isActivityAlive(activity))
				{
					return;
				}

				if (successListener != null)
				{
					successListener.processSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
				// The error is reported with no activity-alive check. failureListener is called
				// only if one is set.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

				if (failureListener != null)
				{
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		}

		);
	}
}
