/*
 * Calls getProTitle on the eh.unLoginSevice service for a single proCode and passes the response
 * to the listeners inherited from ResponseHandler. execute writes a JSON envelope whose body array
 * holds only that code, posts it without an access token and returns before the reply. On success
 * the response is forwarded only while the activity is alive. On failure the error is first
 * reported through NetErrorHelper and then handed to failureListener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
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
 * This is class for getting the professional title of doctor
 */
public class GetProTitleTask extends ResponseHandler {
	
	private Activity activity;
	/**
	 * This becomes the only element of the body array. A null code is written as JSON null, so the
	 * array reads [null].
	 */
	private String proCode;

	public GetProTitleTask(Activity act,String proCode) {
		this.proCode = proCode;
		this.activity = act;
	}
	
	public void execute(){
		RequestParams params = new RequestParams();
		// For proCode "A1" the request reads
		// {"serviceId":"eh.unLoginSevice","method":"getProTitle","body":["A1"]}. An exception here
		// is only printed, and the request below still goes out with no body entity.
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("serviceId", "eh.unLoginSevice");
			g.writeStringField("method", "getProTitle");
			
			g.writeFieldName("body");
			g.writeStartArray();
			g.writeString(proCode);
			g.writeEndArray();
			
			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
			params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		// No X-Access-Token header is added, so this call never reads AppSession.
		params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.i("conn...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
                        // A reply that comes back after the activity has gone is logged and then
                        // dropped, and never reaches successListener.
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The error is reported against the activity before failureListener
                        // receives the same code and message.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener != null)
                            failureListener.processFail(e.getExceptionCode(),s);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						{
						}
					}
				});
	}

}
