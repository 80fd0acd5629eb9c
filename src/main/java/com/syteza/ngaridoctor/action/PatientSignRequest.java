/*
 * Sends a patient record with the logged-in doctor's id for service eh.requestSignRecordService,
 * method getOrUpdatePatientToSignNew. sendRequest serialises the patient object and the doctor id
 * as a two-element positional body, then POSTs it with the session access token. The reply goes to
 * the success or failure listener inherited from ResponseHandler.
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

import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class PatientSignRequest extends ResponseHandler {
	private Activity activity;

	private Patient patient;
	public PatientSignRequest(Activity activity, Patient patient) {
		this.activity = activity;
		this.patient = patient;
	}

	/**
	 * 异步请求入口
	 */
	public void sendRequest() {
		RequestParams params = new RequestParams();

		try {
			StringWriter sw = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(sw);
			g.writeStartObject();

			g.writeStringField("serviceId", "eh.requestSignRecordService");
			g.writeStringField("method", "getOrUpdatePatientToSignNew");
			g.writeFieldName("body");
			g.writeStartArray();
			// The patient is nested as the first body element; the doctor id comes from
			// AppSession, not from the constructor.
			g.writeObject(patient);
			// If AppSession.doctorId is null or not a decimal int, Integer.parseInt throws
			// NumberFormatException, which the IOException handlers below do not catch, so
			// sendRequest throws and no request is sent. For "57", the number 57 is written.
			g.writeNumber(Integer.parseInt(AppSession.doctorId));
			g.writeEndArray();
			g.writeEndObject();
			g.close();
			String result = sw.toString();
			params.setBodyEntity(new StringEntity(result, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException only prints its trace; the POST below is still sent, without a body
			// entity.
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read at send time from the same AppSession that supplies the doctor id.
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
						LogUtils.i("Receive response:" + responseInfo.result);
						// A reply arriving after the activity is gone is logged and then dropped.
						if (!NetErrorHelper.isActivityAlive(activity)) {
							return;
						}

						if (successListener != null) {
							successListener.processSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						LogUtils.d("onFailure:" + error.getExceptionCode()
								+ " msg :" + msg);
						// Failure reporting and the failure listener run without the activity
						// check made in onSuccess.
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
