/*
 * Builds a JSON call to the eh.relationDoctor method getAllPatientNumByDoctorId with the stored
 * doctorId and pageSize, and POSTs it with the session token. request() serializes the body and
 * passes the POST to xUtils HttpUtils. The callback sends a success to successListener only while
 * the activity is alive, and sends each failure to NetErrorHelper and then to failureListener.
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
 * Sends one POST to eh.relationDoctor per request() call, with doctorId and pageSize as its
 * arguments.
 */
public class GetAllPatientNum extends ResponseHandler
{

	private Activity activity;
	private int doctorId;
	private int pageSize;

	public GetAllPatientNum(Activity activity, int doctorId, int pageSize) {
		super();
		this.doctorId = doctorId;
		this.pageSize = pageSize;
		this.activity = activity;

	}

	@Override
	public void request()
	{
		RequestParams params = new RequestParams();
		try
		{
			StringWriter s = new StringWriter();
			// Jackson writes into s. The text becomes the body after close().
			JsonGenerator jg = Config.jsonFactory.createGenerator(s);
			jg.writeStartObject();
			jg.writeStringField("serviceId", "eh.relationDoctor");
			jg.writeStringField("method", "getAllPatientNumByDoctorId");
			jg.writeFieldName("body");
			jg.writeStartArray();

			// The order doctorId, pageSize must be kept.
			jg.writeNumber(doctorId);
			// Example: doctorId 12 and pageSize 10 give the body array [12,10].
			jg.writeNumber(pageSize);

			jg.writeEndArray();
			jg.writeEndObject();

			// Flushes the generator's buffer so that s holds the whole JSON.
			jg.close();
			String json = s.toString();

			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{

			// This handler must come before the IOException one because
			// UnsupportedEncodingException extends IOException. Both print the trace, and the code
			// then goes on to the send.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);
		// The send is asynchronous. Each callback reads the listener fields when it fires.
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
				LogUtils.i("Receive response:" + responseInfo.result);
				// A late response for a finished activity is logged and then dropped.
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
				LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
				// The error is reported without an alive check. failureListener is called only if
				// it is non-null.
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
