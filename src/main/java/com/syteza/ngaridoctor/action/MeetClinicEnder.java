/*
 * Ends a meet-clinic request on the server: sendRequest writes the request id and end reason as a
 * two-element positional body for service mc.meetClinic, method endByRequest, and POSTs it with
 * the session access token. A loading dialog is shown when the request starts and dismissed in
 * both the success and failure callbacks. The outcome is passed to the inherited success or
 * failure listener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.LoadingDialog;
import com.android.syslib.R;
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

public class MeetClinicEnder extends ResponseHandler {
	private int requestId;
	private String endReason;
	
	private Activity activity;

	public MeetClinicEnder(Activity activity, int requestId, String endReason) {
		this.activity = activity;
		this.requestId = requestId;
		this.endReason = endReason;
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
			g.writeStringField("method", "endByRequest");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// The id must come first and the reason second, because the body array carries no
			// field names.
			g.writeNumber(requestId);
			g.writeString(endReason);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is a subclass of IOException, so both branches behave
			// alike: the trace is printed and the POST below is still sent, without a body entity.
			e.printStackTrace();
		} catch (IOException e) {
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
						// R is the resource class from com.android.syslib, so the dialog text is
						// looked up there.
						LoadingDialog.show(activity, R.string.data_processing);
						LogUtils.i("conn...");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
						// Dismissing before the liveness check closes the dialog even when the
						// activity is gone and the listener is skipped.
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
						LoadingDialog.dismiss();
						// The failure is reported and passed on without the liveness check that
						// onSuccess makes.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
