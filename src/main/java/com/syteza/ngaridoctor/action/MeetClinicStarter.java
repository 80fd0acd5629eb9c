/*
 * Starts a meet-clinic by sending a whole MeetClinicResult object: sendRequest serialises it as
 * the single element of the body array for service mc.meetClinicResult, method startMeetClinic,
 * and POSTs the JSON with the session access token. A loading dialog is shown in onStart and
 * dismissed in both onSuccess and onFailure. The outcome goes to the listener inherited from
 * ResponseHandler.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.LoadingDialog;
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

import eh.entity.bus.MeetClinicResult;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

public class MeetClinicStarter extends ResponseHandler {
	private MeetClinicResult meetClinicResult;
	
	private Activity activity;

	public MeetClinicStarter(Activity activity, MeetClinicResult meetClinicResult) {
		this.activity = activity;
		this.meetClinicResult = meetClinicResult;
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
			g.writeStringField("method", "startMeetClinic");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// writeObject nests the entity inside the body array as its only element, in whatever
			// serialised form the factory's codec produces for it.
			g.writeObject(meetClinicResult);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Both handlers print and fall through, so the request is still sent without a body
			// entity.
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.i("conn...");
						// The dialog here is shown without a message argument, unlike the
						// processing text used by MeetClinicEnder.
						LoadingDialog.show(activity);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
						// Dismissing first closes the dialog even when the liveness check below
						// skips the listener.
						LoadingDialog.dismiss();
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
						// The dialog is closed on failure as well as on success, and the error is
						// then reported without a liveness check.
						LoadingDialog.dismiss();
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
