/*
 * Loads one consult set by its ID through the getByIdForApp method of the consult-set service,
 * sent as a JSON POST to the app's JSON endpoint. The ID given to the constructor is the only
 * argument in the body. sendRequest builds the body, adds the JSON and token headers and sends
 * asynchronously. The result flows to the listeners inherited from ResponseHandler.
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

public class ConsultSetByIdTask extends ResponseHandler {
	private Activity activity;
	private int consultSetId;

	public ConsultSetByIdTask(Activity activity, int consultsetId) {
		// The constructor does no validation; any int, including zero or a negative value, is sent
		// as given.
		this.consultSetId = consultsetId;
		this.activity = activity;
	}

	public void sendRequest() {
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
			// {"serviceId": ..., "method": ..., "body": [arguments]}
			jgen.writeStartObject();
			jgen.writeStringField("serviceId", "eh.consultSetService");
			jgen.writeStringField("method", "getByIdForApp");
			jgen.writeFieldName("body");
            jgen.writeStartArray();
            // For an ID of 42 the finished payload is
            // {"serviceId":"eh.consultSetService","method":"getByIdForApp","body":[42]}.
            jgen.writeNumber(consultSetId);
			jgen.writeEndArray();
			jgen.writeEndObject();
			jgen.close();
			String content = writer.toString();
			// StringEntity encodes the JSON text as UTF-8, which matches the charset header added
			// below.
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);

		// send returns at once; the outcome arrives only through the callback object passed here.
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,params,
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
						// When the activity has been destroyed, the response is dropped after
						// logging and the success listener is not called.
						if (!NetErrorHelper.isActivityAlive(activity)) {
							return;
						}
						if (successListener != null) {
							successListener.processSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:"+error.getExceptionCode() +" msg :"+msg);
						// The failure path reports the HTTP error to the activity first, then lets
						// the listener react with the same code and message.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
						if (failureListener != null) {
							failureListener.processFail(error.getExceptionCode(),msg);
						}
					}
				});
	}
}
