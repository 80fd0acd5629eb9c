/*
 * Requests meet-clinic reports for several ids at once: sendRequest writes a three-element
 * positional body, the id list followed by doctorId and filter, for service mc.meetClinicResult,
 * method findReportByList. It POSTs this with the session access token. The reply is routed to the
 * success or failure listener inherited from ResponseHandler, and the success listener is skipped
 * once the activity is gone.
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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * Fetches meet-clinic reports for a list of ids, using doctorId and filter.
 */
public class MeetClinicReportQuery extends ResponseHandler {
	private ArrayList<Integer> idList;
	private int doctorId;
	private int filter;
	
	private Activity activity;

	/**
	 * idList is stored by reference without a copy. doctorId and filter are passed on without
	 * a range check.
	 */
	public MeetClinicReportQuery(Activity activity, ArrayList<Integer> idList, int doctorId, int filter) {
		this.activity = activity;
		this.idList = idList;
		this.doctorId = doctorId;
		this.filter = filter;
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
			g.writeStringField("method", "findReportByList");
			
			g.writeFieldName("body");
			g.writeStartArray();	
			
			// The list is written as a nested array in first position, and its contents at the
			// moment sendRequest runs are what gets sent. For example, ids [3, 7] with doctorId 12
			// and filter 0 give the body [[3,7],12,0].
			g.writeObject(idList);
			g.writeNumber(doctorId);
			g.writeNumber(filter);
			
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Either exception prints its trace and falls through, so the POST is still made
			// without a body entity.
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token header is taken from AppSession each time sendRequest runs.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params,
				new RequestCallBack<String>() {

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
						// The alive check guards only the listener call; the response has already
						// been logged above.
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
						// On failure, the error is reported and the listener called without
						// checking whether the activity is alive.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(), msg);
						}
					}
				});
	}

}
