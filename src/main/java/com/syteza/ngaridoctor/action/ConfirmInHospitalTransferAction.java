/*
 * Asks the ts.transfer service to run confirmTransferWithInHospitalAddExc, passing the transfer
 * and the inpatient appointment as its two arguments, and relays the outcome to the listeners
 * inherited from ResponseHandler. The caller builds the action, sets the listeners and calls
 * sendRequest. The result arrives later through the callback, not as a return value. A success is
 * passed on only while the activity is still alive, but a failure is always reported through
 * NetErrorHelper and then given to the failure listener.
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

import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.entity.StringEntity;

public class ConfirmInHospitalTransferAction extends ResponseHandler{
	private Transfer transfer;
	private AppointInhosp appointInhosp;
	private FragmentActivity activity;
	public ConfirmInHospitalTransferAction(FragmentActivity activity,Transfer transfer,AppointInhosp appointInhosp){
		this.activity=activity;
		this.transfer=transfer;
		this.appointInhosp=appointInhosp;
	}
	public void sendRequest(){
		RequestParams params = new RequestParams();
		try {
		    StringWriter writer = new StringWriter();  
		    JsonGenerator gen;
			// The envelope is {"serviceId":...,"method":...,"body":[transfer, appointInhosp]}. The
			// order of the body array is the server method's argument order, so swapping the two
			// writeObject calls changes the call.
			gen = Config.jsonFactory.createGenerator(writer);
			 gen.writeStartObject(); 
			 gen.writeStringField("serviceId", "ts.transfer");
			 gen.writeStringField("method", "confirmTransferWithInHospitalAddExc");
			 gen.writeFieldName("body");
			 gen.writeStartArray();
			 gen.writeObject(transfer);
			 gen.writeObject(appointInhosp);
			 gen.writeEndArray();
			 gen.writeEndObject();
			 // Closing the generator flushes its buffered output into writer, so the string is
			 // read only after this call.
			 gen.close();
		    String content = writer.toString();
			params.setBodyEntity(new StringEntity(content, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils client = new HttpUtils(); 
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		// The token is read from AppSession when sendRequest runs, not when the action is
		// constructed.
		params.addHeader("X-Access-Token", AppSession.accessToken);
		client.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("--Receive response:" + responseInfo.result);
				// When NetErrorHelper reports the activity as not alive, the response is dropped
				// after logging and the success listener is not called.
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
				// Unlike onSuccess, this path has no liveness check. The error is first reported
				// against the activity, then the failure listener gets the same code and message.
				NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
				if (failureListener != null) {
					failureListener.processFail(error.getExceptionCode(), msg);
				}
			}
		});
	}
	
}
