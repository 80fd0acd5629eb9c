/*
 * Asks the server's eh.sessionDetail service to run addWelcomeMessage for one session and user,
 * then relays the outcome to the listeners inherited from ResponseHandler. The constructor only
 * stores its arguments. sendRequest builds the JSON envelope, attaches the session token and hands
 * the call to xUtils. The asynchronous callback drops a success result when the activity is no
 * longer alive, and reports a failure before forwarding it.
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

public class AddWelcomeMessageTask extends ResponseHandler {
  private String   userId;
  private int      sessionId;
  private Activity activity;

  /**
   * Read only in onSuccess; while it is false, its default value, a response that arrives after
   * the activity has gone is dropped.
   */
  private boolean skipActivityCheck;//是否跳过activity的判断

  public AddWelcomeMessageTask(Activity activity, String userId, int sessionId) {
    this.userId = userId;
    this.sessionId = sessionId;
    this.activity = activity;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      // The envelope always holds serviceId, method and a positional body array; for example,
      // sessionId 42 and userId "u1" give
      // {"serviceId":"eh.sessionDetail","method":"addWelcomeMessage","body":[42,"u1"]}.
      gen.writeStartObject();
      gen.writeStringField("serviceId", "eh.sessionDetail");
      gen.writeStringField("method", "addWelcomeMessage");
      gen.writeFieldName("body");
      gen.writeStartArray();
      gen.writeNumber(sessionId);
      gen.writeString(userId);
      gen.writeEndArray();
      gen.writeEndObject();
      // Closing flushes the generator into the StringWriter, so toString below sees the complete
      // JSON text.
      gen.close();
      String json = sw.toString();
      params.setBodyEntity(new StringEntity(json, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    //访问网络请求
    HttpUtils httpUtils = new HttpUtils();
    params.addHeader("Content-Type", "application/json");
    params.addHeader("charset", "UTF-8");
    // The token is read when the request is sent, not when the task is built.
    params.addHeader("X-Access-Token", AppSession.accessToken);
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
      @Override
      public void onStart() {
        LogUtils.i("conn...");
      }

      @Override
      public void onLoading(long total, long current, boolean isUploading) {

      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.i("Receive response:" + responseInfo.result);
        if (!skipActivityCheck) {
          if (!NetErrorHelper.isActivityAlive(activity)) {
            return;
          }
        }

        if (successListener != null) {
          successListener.processSuccess(responseInfo);
        }

      }

      @Override
      public void onFailure(HttpException e, String s) {
        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
        // The error goes to NetErrorHelper together with the activity before failureListener
        // receives the code and message; unlike onSuccess, no liveness check runs here.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });
  }

}
