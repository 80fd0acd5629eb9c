/*
 * Sends one mass message: the constructor captures the doctor id, message text, audience flags and
 * two id lists. sendRequest serialises them into a JSON envelope of serviceId, method and a
 * positional body array, then POSTs it asynchronously to Config.jsonRequestUrl with the session
 * access token. The reply reaches the successListener or failureListener inherited from
 * ResponseHandler, so callers set those before calling sendRequest.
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
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MassMsgSender extends ResponseHandler {
	/**
	 * These initial values are always replaced, since the constructor assigns all three fields.
	 */
	private boolean allPatients = true;
	private int groupType = 0;
	private String tagName = "";

	private int doctorId;
	private String content;

	private List<String> checkedIds;
	private List<String> uncheckedIds;
	private Activity activity;

	/**
	 * Both lists are kept by reference, so changes the caller makes before sendRequest runs appear
	 * in the sent body.
	 */
	public MassMsgSender(Activity activity, int doctorId, String content,
			boolean allPatients, int groupType, String tagName, List<String> checkedIds,
			List<String> uncheckedIds) {
		this.activity = activity;
		this.doctorId = doctorId;
		this.content = content;

		this.allPatients = allPatients;
		this.groupType = groupType;
		this.tagName = tagName;

		this.checkedIds = checkedIds;
		this.uncheckedIds = uncheckedIds;
	}

	/**
	 * 异步请求入口
	 */
	public void sendRequest() {
		RequestParams params = new RequestParams();

		try {
			StringWriter sw = new StringWriter();
			JsonGenerator g;

			g = Config.jsonFactory.createGenerator(sw);
			g.writeStartObject();
			g.writeStringField("serviceId", "eh.massRoot");
			g.writeStringField("method", "sendMassMsg");
			g.writeFieldName("body");
			// Body values carry no field names, so only their order tells them apart; inserting or
			// moving a write shifts every later value.
			g.writeStartArray();

			g.writeNumber(doctorId);
			g.writeString(content);

			// writeBoolean is the standard Jackson call. It emits allPatients as a JSON true or false
			// value, not as a string.
			g.writeBoolean(allPatients);
			g.writeNumber(groupType);
			g.writeString(tagName);

			g.writeObject(checkedIds);
			g.writeObject(uncheckedIds);

			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();

			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (IOException e) {
			// After an IOException the trace is printed and execution falls through, so the POST
			// below still goes out with no body entity set.
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read when sendRequest runs, not when the sender is constructed.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params,
				new RequestCallBack<String>() {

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
						LogUtils.i("--Receive response:" + responseInfo.result);
						// If the activity has gone, the response is only logged and the success
						// listener is not called.
						if (!NetErrorHelper.isActivityAlive(activity)) {
							return;
						}

						if (successListener != null) {
							successListener.processSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						LogUtils.d("--onFailure:" + error.getExceptionCode()
								+ " msg :" + msg);
						// Unlike onSuccess, this path reports the error against the activity
						// without checking that it is still alive.
						NetErrorHelper.reportHttpError(activity,
								error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(
									error.getExceptionCode(), msg);
						}
					}
				});
	}

}
