/*
 * Loads profile data for the logged-in doctor by posting eh.doctorInfoService /
 * getLoginUserInfoNew with the doctor id as its single body value. execute builds the JSON, adds
 * content-type, charset and token headers, and sends the request asynchronously. The reply goes to
 * the ResponseHandler listeners, and a success is dropped if the activity is no longer alive.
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
 * 拉取登录用户信息
 * 
 */
public class LoginUserInfoFetch extends ResponseHandler {

	/**
	 * Doctor id sent as a JSON number; doctor 1001 gives the body [1001].
	 */
	private int doctorId;
	private Activity activity;

	/**
	 * 构造函数
	 * @param doctorId
	 * 		 登录用户
	 */
	public LoginUserInfoFetch(Activity activity,int doctorId) {
		this.doctorId = doctorId;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			// The generator buffers its output, and sw is read only after close has flushed it.
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.doctorInfoService");
				msg.writeStringField("method", "getLoginUserInfoNew");
				msg.writeFieldName("body");
				{
					msg.writeStartArray();
					msg.writeNumber(doctorId);// 医生ID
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
		// The header carries the token that is current in AppSession at the time execute runs.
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
						// Late successes, arriving when the activity is no longer alive, are
						// discarded before the success listener.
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

						// The error code and message are reported through NetErrorHelper and then
						// handed unchanged to the failure listener if one is set.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
