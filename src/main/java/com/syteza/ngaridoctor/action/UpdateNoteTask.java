/*
 * Saves a doctor's note text for one patient through the eh.relationPatient service's updateNote
 * method, and passes the reply to the listeners inherited from ResponseHandler. The constructor
 * stores the patient id, doctor id and note. sendRequest writes them as a positional body in the
 * JSON envelope, adds the token header and posts it asynchronously through xUtils. Success is
 * forwarded only while the activity is alive.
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

import org.apache.http.entity.StringEntity;

/**
 * 更新患者备注信息
 */
public class UpdateNoteTask extends ResponseHandler {

  private Activity activity;
  private String   mpiId;
  private String   doctorId;
  /**
   * Sent unchanged as the third body element.
   */
  private String   content;


  public UpdateNoteTask(Activity activity, String mpiId, String doctorId, String content) {
    this.activity = activity;
    this.mpiId = mpiId;
    this.doctorId = doctorId;
    this.content = content;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();
      gen.writeStringField("serviceId", "eh.relationPatient");
      gen.writeStringField("method", "updateNote");
      gen.writeFieldName("body");
      // All three values are written as strings, in a fixed order; for example, mpiId "m1",
      // doctorId "9" and content "hi" give ["m1","9","hi"], and any null becomes JSON null.
      gen.writeStartArray();
      gen.writeString(mpiId);//患者的mpiId
      gen.writeString(doctorId);
      gen.writeString(content);//内容
      gen.writeEndArray();
      gen.writeEndObject();
      gen.close();
      String json = sw.toString();
      params.setBodyEntity(new StringEntity(json, "UTF-8"));
    } catch (IOException e) {
      e.printStackTrace();
    }

    //访问网络请求
    HttpUtils httpUtils = new HttpUtils();
    params.addHeader("Content-Type", "application/json");
    params.addHeader("charset", "UTF-8");
    params.addHeader("X-Access-Token", AppSession.accessToken);
    // onStart and onLoading are not overridden, so only completion is handled here.
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.i("--Receive response:" + responseInfo.result);
        // If the activity is no longer alive, the reply is discarded and successListener is not
        // called.
        if (!NetErrorHelper.isActivityAlive(activity)) {
          return;
        }
        if (successListener != null) {
          successListener.processSuccess(responseInfo);
        }

      }

      @Override
      public void onFailure(HttpException e, String s) {
        LogUtils.d("--onFailure:" + e.getExceptionCode() + " msg :" + s);
        // Errors are reported with the activity before failureListener receives the code and
        // message.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });
  }
}
