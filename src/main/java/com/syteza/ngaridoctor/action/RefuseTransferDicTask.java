/*
 * Posts a refuseTransferDic call with an empty body to the ts.transfer service and passes the
 * response to the listeners inherited from ResponseHandler. execute builds the JSON envelope, adds
 * the session access token and sends it, returning before the reply arrives. Success is forwarded
 * only while the activity is alive, and failures go through NetErrorHelper before reaching
 * failureListener.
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
 * Fetches the dictionary used when refusing a transfer (ts.transfer.refuseTransferDic).
 */
public class RefuseTransferDicTask extends ResponseHandler {

    /**
     * Only the callbacks use this, for the liveness check and for error reporting. execute itself
     * never reads it.
     */
    private Activity activity;

	public RefuseTransferDicTask(Activity act) {
        this.activity = act;
	}

	public void execute(){
		RequestParams params = new RequestParams();
		// The finished request reads
		// {"serviceId":"ts.transfer","method":"refuseTransferDic","body":[]}. Writing the empty
		// array keeps the body field present even though there are no arguments.
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("serviceId", "ts.transfer");
			g.writeStringField("method", "refuseTransferDic");

			g.writeFieldName("body");
			g.writeStartArray();
			g.writeEndArray();

			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			// Errors while building are only printed, and the request is still sent without a body
			// entity.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // Unlike GetProTitleTask and SendVCodeTask, this call carries the session access token,
        // which is read when execute runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.i("conn...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
                        // A reply that arrives after the activity has gone stops here and never
                        // reaches successListener.
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // failureListener runs after the report, with the same code and message.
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
