/*
 * Fetches one page of a doctor's unfinished consultations with patient data via
 * findUnfinishedConsultAndPatientByDoctorId on the consult service. The doctor ID, the offset
 * chosen by the caller and a fixed page size of 10 are sent in that order in a JSON POST with the
 * session token. Responses go to the listeners inherited from ResponseHandler.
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

public class UnfinishedConsultListTask extends ResponseHandler {
	private FragmentActivity activity;
	private int doctorId;
	private int offset = 0;
	/**
	 * Constant in practice, because nothing else in the class assigns it.
	 */
	private int pageSize = 10;

	public UnfinishedConsultListTask(FragmentActivity activity, int doctorId, int offset) {
		this.activity = activity;
		this.doctorId = doctorId;
		// Overwrites the default of 0, so the field always holds the caller's offset.
		this.offset = offset;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
			// {"serviceId": ..., "method": ..., "body": [arguments]}
			jgen.writeStartObject();
			jgen.writeStringField("serviceId", "consult.consultService");
			jgen.writeStringField("method", "findUnfinishedConsultAndPatientByDoctorId");
			jgen.writeFieldName("body");
			jgen.writeStartArray();
			jgen.writeNumber(doctorId);
			jgen.writeNumber(offset);
			// For doctor 12 on the first page at offset 0, the body is [12,0,10].
			jgen.writeNumber(pageSize);
			jgen.writeEndArray();
			jgen.writeEndObject();
			jgen.close();
			String content = writer.toString();
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);

		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,params,
			new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i("--Receive response:" + responseInfo.result);
					// If the activity has been destroyed, the page is logged and discarded.
					if (!NetErrorHelper.isActivityAlive(activity)) {
						return;
					}
					if (successListener != null) {
						successListener.processSuccess(responseInfo);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// This failure handler skips the log line the other tasks write and goes
					// straight to reporting the error.
					NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
					if (failureListener != null) {
						failureListener.processFail(error.getExceptionCode(),msg);
					}
				}
			});
	}
}
