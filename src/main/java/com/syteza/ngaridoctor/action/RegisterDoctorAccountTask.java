/*
 * Registers a doctor account by posting the RegisteredDoctorAccount method of the eh.unLoginSevice
 * service with eight personal fields and no access token. The constructor only stores the values.
 * execute serializes them in a fixed order, sends the request and returns before the reply. A
 * loading dialog with the registering text is shown when the request starts. It is dismissed on
 * both success and failure, before the response goes to the listeners inherited from
 * ResponseHandler.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.android.syslib.R;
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
 * This is register for doctor account
 */
public class RegisterDoctorAccountTask extends ResponseHandler {
	
	private Activity activity;
	private String name;
	private String idNumber;
	private String password;
    private String email;
	private String address;
	private String mobile;
	private int sex;
	private long birthday;


	public RegisterDoctorAccountTask(Activity act,String name , String idNumber , String password , int sex , String address, String mobile, long birthday , String email){
		this.name = name;
		this.idNumber = idNumber;
		this.password = password;
		this.address = address;
		this.mobile = mobile;
		this.sex = sex;
		this.birthday = birthday;
		this.activity = act;
        this.email = email;
	}
	
	public void execute(){
		RequestParams params = new RequestParams();
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator g = Config.jsonFactory.createGenerator(writer);
			g.writeStartObject();
			g.writeStringField("serviceId", "eh.unLoginSevice");
			g.writeStringField("method", "RegisteredDoctorAccount");
			
			g.writeFieldName("body");
			// The array follows the constructor's parameter order: name, idNumber, password, sex,
			// address, mobile, birthday, email. The fields are matched by position, so reordering
			// these calls changes what the service receives. sex and birthday go out as bare
			// numbers, so sex 1 and birthday 0 appear as 1 and 0 in their slots, and any null
			// string becomes JSON null.
			g.writeStartArray();
			g.writeString(name);
			g.writeString(idNumber);
			g.writeString(password);
			g.writeNumber(sex);
			g.writeString(address);
			g.writeString(mobile);
			g.writeNumber(birthday);
			g.writeString(email);
			g.writeEndArray();
			
			g.writeEndObject();
			g.close();
			String json = writer.toString();
			StringEntity s = new StringEntity(json, "UTF-8");
			params.setBodyEntity(s);
		} catch (UnsupportedEncodingException e) {
			// Build errors are only printed. The request is still sent, in that case with no body
			// entity.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
        // No X-Access-Token header is sent, so registration does not depend on AppSession.
        params.addHeader("charset","UTF-8");
		http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                        // The dialog text comes from the library's R.string.registering. The
                        // dialog stays up until onSuccess or onFailure dismisses it.
                        LoadingDialog.show(activity, R.string.registering);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // The dialog is dismissed before the liveness check, so it closes even
                        // when the reply is then dropped.
                        LoadingDialog.dismiss();
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The dialog is dismissed before the error report, on this path as on the
                        // success path.
                        LoadingDialog.dismiss();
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
