/*
 * Fetches a doctor group's members along with doctor data by posting eh.doctorGroup /
 * findMembersAndDoctor with group id and doctor id as a positional body. execute builds the JSON,
 * adds content-type, charset and access-token headers, and sends the request asynchronously.
 * Outcomes reach the successListener and failureListener inherited from ResponseHandler.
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
 * 查找医生分组医生以及分组成员
 * 
 */
public class DoctorGroupMembersFetch extends ResponseHandler {

	/**
	 * The constructor takes groupId and then doctorId, the same order they take in the body.
	 * Swapping the arguments at a call site sends each value in the other's slot.
	 */
	private int groupId, doctorId;
	private Activity activity;

	public DoctorGroupMembersFetch(Activity activity,int groupId, int doctorId) {
		this.groupId = groupId;
		this.doctorId = doctorId;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.doctorGroup");
				msg.writeStringField("method", "findMembersAndDoctor");
				msg.writeFieldName("body");
				{
					msg.writeStartArray();
					// groupId 3 and doctorId 7 produce the body [3,7].
					msg.writeNumber(groupId);
					msg.writeNumber(doctorId);
					msg.writeEndArray();
				}
				msg.writeEndObject();
			}
			msg.close();
			String json = sw.toString();
			// The JSON text is wrapped as a UTF-8 entity to match the charset header.
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);

		httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {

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
						// A success is ignored once the activity is no longer alive, so the
						// listener never runs for it.
						if(!NetErrorHelper.isActivityAlive(activity)){
							return;
						}

						if (successListener != null)
							successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + error.getExceptionCode()
								+ " msg :" + msg);

						// Failure reporting does not depend on the activity check used for
						// success.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
