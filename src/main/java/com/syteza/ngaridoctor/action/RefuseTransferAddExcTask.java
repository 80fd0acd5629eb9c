/*
 * Posts a refuseTransferAddExc call to the ts.transfer service with a transfer id, a doctor id, a
 * refusal date and a reason, then hands the response to the listeners inherited from
 * ResponseHandler. The constructor only stores the five values. execute serializes them into a
 * JSON envelope, adds the session access token and sends it, returning before the reply. When the
 * reply arrives, success is forwarded only while the activity is alive, and a failure is reported
 * through NetErrorHelper before failureListener sees it.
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
 * Calls ts.transfer.refuseTransferAddExc.
 */
public class RefuseTransferAddExcTask extends ResponseHandler {

    private Activity activity;
    private int doctorId;
    private int transferId;
    private String reason;
    private String refuseDate;

	/**
	 * The constructor takes arguments in a different order from the body: transferId and
	 * doctorId are swapped, and so are reason and refuseDate.
	 */
	public RefuseTransferAddExcTask(Activity act,int doctorId, String reason, int transferId, String refuseDate) {
        this.doctorId = doctorId;
        this.refuseDate = refuseDate;
        this.transferId = transferId;
        this.reason = reason;
        this.activity = act;
	}

	public void execute(){
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("serviceId", "ts.transfer");
			g.writeStringField("method", "refuseTransferAddExc");

			g.writeFieldName("body");
			// With transferId 12, doctorId 5, refuseDate "d" and reason "r", this array becomes
			// [12,5,"d","r"]. The ids go out as unquoted numbers, and a null string is written as
			// JSON null.
			g.writeStartArray();
            // The body goes transferId, doctorId, refuseDate, reason, which is not the
            // constructor's order. Keep this sequence as it is when editing.
            g.writeNumber(transferId);
            g.writeNumber(doctorId);
            g.writeString(refuseDate);
            g.writeString(reason);
			g.writeEndArray();

			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			// Errors while encoding or writing are only printed. Execution continues, and the POST
			// below goes out without a body entity.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The access token is read from AppSession when execute runs, not when the reply arrives.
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
                        // Checked before the listener, so a reply that arrives after the activity
                        // has gone is dropped instead of being passed to successListener.
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The report is made against the stored activity first, and
                        // failureListener then receives the same exception code and message.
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
