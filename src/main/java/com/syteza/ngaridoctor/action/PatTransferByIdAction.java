/*
 * Loads one patient transfer record by posting ts.transfer / getPatTransferByIdNew with the
 * transfer id and the current doctor's id. The raw response string goes to the inherited success
 * listener. The constructor stores the id, and sendRequest does the rest asynchronously. Replies
 * for an activity that is no longer alive are discarded, while failures are reported regardless.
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
 *获取转诊信息
 */
public class PatTransferByIdAction extends ResponseHandler {
	private Activity activity;


	/**
	 * Written unchanged as the first body argument.
	 */
	private int patTransferId;	

	public PatTransferByIdAction(Activity activity,int patTransferId) {
		this.activity = activity;
		this.patTransferId=patTransferId;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator gen;
			gen = Config.jsonFactory.createGenerator(writer);
			gen.writeStartObject();
			gen.writeStringField("serviceId", "ts.transfer");
			gen.writeStringField("method", "getPatTransferByIdNew");
			gen.writeFieldName("body");
			gen.writeStartArray();
			gen.writeNumber(patTransferId);
			// The doctor id comes from the session and is parsed to an int. A null or non-numeric
			// value throws NumberFormatException, which escapes sendRequest because only
			// IOException is caught. For patTransferId 88 and doctorId "3", the body is [88,3].
			gen.writeNumber(Integer.parseInt(AppSession.doctorId));
			
			gen.writeEndArray();
			gen.writeEndObject();
			gen.close();
			String content = writer.toString();
			// StringEntity encodes the JSON as UTF-8 bytes, which matches the charset header added
			// below.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils client = new HttpUtils(); 
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read from AppSession at send time.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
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
				// When the activity is no longer alive, the success listener is not called and the
				// response is only logged.
				if(!NetErrorHelper.isActivityAlive(activity)){
					return;
				}
				if(successListener != null) {
					successListener.processSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
				// This path has no liveness check. NetErrorHelper gets the activity, code and
				// message before the failure listener is called.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if(failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
}
