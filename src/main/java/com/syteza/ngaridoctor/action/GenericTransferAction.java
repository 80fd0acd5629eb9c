/*
 * Sends one ts.transfer call whose method name the caller chooses, passing the transfer id and the
 * logged-in doctor's id as the two arguments. Any server method that takes (transferId, doctorId)
 * can therefore be called through this class. The work is asynchronous, and sendRequest returns
 * before any callback runs. The reply goes to the inherited success listener only while the
 * activity is alive; failures are always reported through NetErrorHelper and to the failure
 * listener.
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

public class GenericTransferAction extends ResponseHandler {
	private Activity activity;
	private int transferId;
	/**
	 * The constructor always overwrites the empty default. A null method is written into the JSON
	 * as null.
	 */
	private String method = "";

	public GenericTransferAction(Activity activity, int transferId, String method) {
		this.activity = activity;
		this.transferId = transferId;
		this.method = method;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator gen;
			gen = Config.jsonFactory.createGenerator(writer);
			gen.writeStartObject();
			gen.writeStringField("serviceId", "ts.transfer");
			gen.writeStringField("method", method);
			gen.writeFieldName("body");
			gen.writeStartArray();
			gen.writeNumber(transferId);
			// AppSession.doctorId is a String parsed here. A null or non-numeric value throws
			// NumberFormatException, which the IOException handlers do not catch, so sendRequest
			// throws before any request is sent. With transferId 5 and doctorId "12", the body is
			// [5,12].
			gen.writeNumber(Integer.parseInt(AppSession.doctorId));
			gen.writeEndArray();
			gen.writeEndObject();
			gen.close();
			String content = writer.toString();
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils client = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is taken from AppSession when sendRequest runs.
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
				// A reply that arrives after the activity is gone is logged and then dropped.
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
				// Unlike onSuccess, this path reports the error whether or not the activity is
				// alive, and only then calls the failure listener.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if(failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
}
