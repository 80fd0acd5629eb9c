/*
 * Saves a doctor account record by posting it, serialized as the only body element, to the
 * addOrUpdateDoctorAccount method of the eh.doctorAccount service. The constructor keeps the
 * account reference and execute serializes it only when called, so changes made to the object
 * before execute are included in the request. Success and failure are forwarded to the
 * ResponseHandler listeners, and a success is dropped if the activity has gone.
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

import eh.entity.base.DoctorAccount;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 保存医生账号
 * 
 */
public class DoctorAccountSave extends ResponseHandler {

	/**
	 * Entity sent as the request body; it is assigned by reference in the constructor and read at
	 * execute time.
	 */
	private DoctorAccount account;
	private Activity activity;

	public DoctorAccountSave(Activity activity,DoctorAccount account) {
		this.account = account;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.doctorAccount");
				msg.writeStringField("method", "addOrUpdateDoctorAccount");
				msg.writeFieldName("body");
				{
					msg.writeStartArray();
					// writeObject hands the account to the generator's codec, so its JSON shape
					// depends on how Config.jsonFactory maps DoctorAccount fields.
					msg.writeObject(account);
					msg.writeEndArray();
				}
				msg.writeEndObject();
			}
			msg.close();
			String json = sw.toString();
			// The UTF-8 entity encoding matches the charset header added below.
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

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
						// Success is forwarded only while the activity is alive; otherwise the
						// response is logged and ignored.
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

						// NetErrorHelper gets the error code and message first, then the optional
						// failure listener receives the same pair.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
