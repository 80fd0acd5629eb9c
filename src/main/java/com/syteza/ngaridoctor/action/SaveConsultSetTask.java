/*
 * Saves a ConsultSet by passing the whole object to the addOrupdateConsultSet method of the
 * eh.consultSet service. It differs from the other tasks in serializing an entity instead of plain
 * numbers, and in showing a loading dialog from the moment the request starts until a success or
 * failure response arrives. Results go to the listeners inherited from ResponseHandler, with the
 * success listener skipped if the activity is gone.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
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

import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SaveConsultSetTask extends ResponseHandler {
	private Activity activity;
	/**
	 * Held by reference and serialized only when sendRequest runs, so changes made to the object
	 * before then are included in the request.
	 */
	private ConsultSet consultSet;

	public SaveConsultSetTask(Activity activity, ConsultSet consultSet) {
		this.consultSet = consultSet;
		this.activity = activity;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
			// {"serviceId": ..., "method": ..., "body": [arguments]}
			jgen.writeStartObject();
			jgen.writeStringField("serviceId", "eh.consultSet");
			jgen.writeStringField("method", "addOrupdateConsultSet");
			jgen.writeFieldName("body");
            jgen.writeStartArray();
            // writeObject needs the generator to have an ObjectCodec, which Jackson takes from the
            // factory; a factory without one makes this throw IllegalStateException, which is not
            // caught here.
            jgen.writeObject(consultSet);
			jgen.writeEndArray();
			jgen.writeEndObject();
			jgen.close();
			String content = writer.toString();
			// Encoding or generator errors are printed, and the request below is still sent.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The access token is taken from AppSession when this method runs.
		params.addHeader("X-Access-Token", AppSession.accessToken);

		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.i("conn...");
						// The dialog is shown when the request starts and stays up until one of
						// the callbacks below dismisses it.
						LoadingDialog.show(activity);
					}

					@Override
					public void onLoading(long total, long current,
						boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before the liveness check, so it closes even
						// when the activity is gone and the listener is skipped.
						LoadingDialog.dismiss();
						LogUtils.i("Receive response:" + responseInfo.result);
						if (!NetErrorHelper.isActivityAlive(activity)) {
							return;
						}
						if (successListener != null) {
							successListener.processSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog also closes on failure, so it never stays open after an error
						// response.
						LoadingDialog.dismiss();
						LogUtils.d("onFailure:"+error.getExceptionCode() +" msg :"+msg);
						// The error is reported and then forwarded to the listener regardless of
						// whether the activity is alive.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(),msg);
						}
					}
				});
	}
}
