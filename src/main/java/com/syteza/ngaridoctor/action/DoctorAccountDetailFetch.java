/*
 * Requests the money in/out records of one doctor's account by posting a JSON envelope naming
 * eh.doctorAccountDetail and findByDoctorIdAndInoutOrder, with the doctor id as the only body
 * element. execute serializes the message, adds content-type, charset and access-token headers,
 * and sends it asynchronously. The outcome goes to the listeners inherited from ResponseHandler.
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
 * 医生账号资金进出信息
 * 
 */
public class DoctorAccountDetailFetch extends ResponseHandler {

	/**
	 * Doctor id written as a JSON number; 1001 gives the body [1001].
	 */
	private int doctorId;
	private Activity activity;

	public DoctorAccountDetailFetch(Activity activity,int doctorId) {
		this.doctorId = doctorId;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			// Writing goes to an in-memory StringWriter, and close must run before sw holds the
			// complete JSON text.
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.doctorAccountDetail");
				msg.writeStringField("method", "findByDoctorIdAndInoutOrder");
				msg.writeFieldName("body");
				{
					msg.writeStartArray();
					msg.writeNumber(doctorId);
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

		HttpUtils httpUtils = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read from AppSession each time execute runs, so the request carries
		// whatever token is current at that moment.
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
						// If the activity is no longer alive when the response arrives, the result
						// is discarded without calling the success listener.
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

						// Failures are always passed to NetErrorHelper, even when no failure
						// listener is set and without checking the activity.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
