/*
 * Fetches one page of tomorrow's transfers for the logged-in doctor by posting ts.transfer /
 * findTomorrowTransferByRequestDoctorAndLimit with the doctor id, an offset and a fixed page size.
 * The offset is fixed at construction, so each instance fetches one page. sendRequest is
 * asynchronous. Replies go to the inherited success listener only while the activity is alive,
 * while failures always reach NetErrorHelper and the failure listener.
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
 * 获取转诊数据
 * 
 * */
public class TomorrowTransferQueryAction extends ResponseHandler {

	private Activity activity;
	/**
	 * The paging offset, sent unchanged as the second body argument.
	 */
	private int start;
	/**
	 * The page size. There is no setter, so each request asks for 10 items.
	 */
	private int limit = 10;

	public TomorrowTransferQueryAction(Activity activity, int start) {
		this.activity = activity;
		this.start = start;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator gen;
			gen = Config.jsonFactory.createGenerator(writer);
			gen.writeStartObject();
			gen.writeStringField("serviceId", "ts.transfer");
			gen.writeStringField("method", "findTomorrowTransferByRequestDoctorAndLimit");
			gen.writeFieldName("body");
			// Body order is current doctor, start, limit. doctorId "7" with
			// start 30 gives [7,30,10].
			gen.writeStartArray();
			// A null or non-numeric AppSession.doctorId makes parseInt throw
			// NumberFormatException. The IOException handlers do not catch it, so sendRequest
			// throws before sending.
			gen.writeNumber(Integer.parseInt(AppSession.doctorId));
			gen.writeNumber(start);
			gen.writeNumber(limit);

			gen.writeEndArray();
			gen.writeEndObject();
			gen.close();
			String content = writer.toString();
			// The content is encoded as UTF-8 bytes, matching the charset header added below.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils client = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is taken from AppSession at send time.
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
				// If the activity is no longer alive, the page is logged and dropped without
				// calling the success listener.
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
				// The failure is reported whether or not the activity is alive, and only then
				// passed to the failure listener.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if (failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
}
