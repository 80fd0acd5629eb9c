/*
 * Posts a startTransferAddExc call to the ts.transfer service carrying a transfer id and a doctor
 * id, then passes the response to the listeners inherited from ResponseHandler. execute builds the
 * JSON envelope, adds the session access token, sends it and returns before the reply. A reply is
 * forwarded only while the activity is alive. Failures are reported through NetErrorHelper before
 * reaching failureListener.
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
 * Calls ts.transfer.startTransferAddExc.
 */
public class StartTransferAddExcTask extends ResponseHandler {

    /**
     * Only the transfer id and doctor id are needed. The activity serves the callbacks alone.
     */
    private Activity activity;
    private int transferId;
    private int doctorId;

	public StartTransferAddExcTask(Activity act,int transferId, int doctorId) {
        this.transferId = transferId;
        this.doctorId = doctorId;
        this.activity = act;
	}

	public void execute(){
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			// With transferId 12 and doctorId 5 the request reads
			// {"serviceId":"ts.transfer","method":"startTransferAddExc","body":[12,5]}. Both ids
			// are written as unquoted JSON numbers.
			g.writeStartObject();
			g.writeStringField("serviceId", "ts.transfer");
			g.writeStringField("method", "startTransferAddExc");

			g.writeFieldName("body");
			g.writeStartArray();
            // transferId goes before doctorId here, while RefuseTransferAddExcTask puts
            // doctorId first. Keep each order as it stands.
            g.writeNumber(transferId);
            // RefuseTransferAddExcTask's body also opens with transferId followed by doctorId.
            g.writeNumber(doctorId);
			g.writeEndArray();

			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			// Build errors are only printed, and the request is still sent without a body entity.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token is read from AppSession when execute runs, so it must already be set by then.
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
                        // The report is made against the stored activity before failureListener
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
