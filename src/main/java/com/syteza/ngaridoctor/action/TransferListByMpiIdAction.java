/*
 * Queries a paged list of transfers filtered by doctor, status and mpiId by posting ts.transfer /
 * queryTransferListWithMpiId. The arguments live in public fields, so a caller can change status,
 * pageIndex, pageSize or mpiId between construction and sendRequest, and the new values are the
 * ones serialized. The reply goes to the inherited success listener only while the activity is
 * alive; failures go to NetErrorHelper and then to the failure listener.
 */
package com.syteza.ngaridoctor.action;

import android.support.v4.app.FragmentActivity;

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

import org.apache.http.entity.StringEntity;

public class TransferListByMpiIdAction extends ResponseHandler {
	/**
	 * Sent as a JSON string, not parsed to a number the way the other actions treat
	 * AppSession.doctorId. A null value becomes JSON null.
	 */
	public String doctorId;
	public int status;
	public String mpiId;
	public int pageIndex;
	/**
	 * The default page size. Because the field is public, it can be changed before sendRequest,
	 * and the new value is the one sent.
	 */
	public int pageSize = 10;
	private FragmentActivity activity;

	/**
	 * Constructor order (status, pageIndex, mpiId) differs from body order, which puts pageSize
	 * before mpiId.
	 */
	public TransferListByMpiIdAction(FragmentActivity activity, String doctorId, int status, int pageIndex, String mpiId) {
		this.activity = activity;
		this.doctorId = doctorId;
		this.status = status;
		this.pageIndex = pageIndex;
		this.mpiId = mpiId;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator gen;
			gen = Config.jsonFactory.createGenerator(writer);
			gen.writeStartObject();
			gen.writeStringField("serviceId", "ts.transfer");
			gen.writeStringField("method", "queryTransferListWithMpiId");
			gen.writeFieldName("body");
			// Body order is doctorId, status, pageIndex, pageSize, mpiId. With status 0, pageIndex
			// 1 and the default size it gives [doctorId,0,1,10,mpiId].
			gen.writeStartArray();
			// All five fields are read here at send time, not captured at construction.
			gen.writeString(doctorId);
			gen.writeNumber(status);
			gen.writeNumber(pageIndex);
			gen.writeNumber(pageSize);
			// A null mpiId is written as JSON null.
			gen.writeString(mpiId);
			gen.writeEndArray();
			gen.writeEndObject();
			gen.close();
			String content = writer.toString();
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils client = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read from AppSession when sendRequest runs.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("--Receive response:" + responseInfo.result);
				// A reply for an activity that is no longer alive is logged and then dropped.
				if (!NetErrorHelper.isActivityAlive(activity)) {
					return;
				}
				if (successListener != null) {
					successListener.processSuccess(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
				// Failures have no liveness check. NetErrorHelper reports the error first, then
				// the failure listener receives the same code and message.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if (failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
}
