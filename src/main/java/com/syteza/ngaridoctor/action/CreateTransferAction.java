/*
 * Creates a transfer on the server by posting ts.transfer / createTransferAdd, with the transfer
 * and its list of other documents as positional arguments. The reply goes to the success or
 * failure listener inherited from ResponseHandler. sendRequest builds the JSON body, attaches the
 * session token and starts an asynchronous POST, so it returns nothing. Responses that arrive
 * after the activity is no longer alive are dropped, while failures are always reported.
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

import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CreateTransferAction extends ResponseHandler {
	private Transfer transfer;
	private List<Otherdoc> otherDocs;
	private Activity activity;

	public CreateTransferAction(Activity activity, Transfer transfer, List<Otherdoc> otherDocs) {
		this.transfer = transfer;
		this.otherDocs = otherDocs;
		this.activity = activity;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator gen;
			gen = Config.jsonFactory.createGenerator(writer);
			gen.writeStartObject();
			gen.writeStringField("serviceId", "ts.transfer");
			gen.writeStringField("method", "createTransferAdd");
			gen.writeFieldName("body");
			gen.writeStartArray();
			gen.writeObject(transfer);
			// The list is written as a nested JSON array, so the body is [transfer, [doc, ...]].
			// An empty list gives [], and a null list is written as JSON null.
			gen.writeObject(otherDocs);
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
		// The token is read from AppSession at send time, so a token refreshed after construction
		// is still the one sent.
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
				// If the activity is no longer alive, the success listener is skipped and only the
				// log line remains.
				if (!NetErrorHelper.isActivityAlive(activity)) {
					return;
				}
				if (successListener != null) {
					successListener.processSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
				// The failure is reported to NetErrorHelper whether or not the activity is alive,
				// and then passed to the failure listener.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if (failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
}
