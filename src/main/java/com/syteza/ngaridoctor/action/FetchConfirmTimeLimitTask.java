/*
 * Looks up a time limit for one organ id by calling the eh.serviceConfig service's
 * getConfirmTimeLimit method, and hands the reply to the listeners inherited from ResponseHandler.
 * The constructor stores the activity and id. sendRequest builds the JSON envelope, attaches the
 * access token and posts it asynchronously with xUtils. The callback drops a success once the
 * activity has gone, and reports any failure before forwarding it.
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

public class FetchConfirmTimeLimitTask extends ResponseHandler {

  private Activity activity;
  /**
   * Sent as the only element of the request body.
   */
  private int      organId;

  public FetchConfirmTimeLimitTask(Activity activity, int organId) {
    this.activity = activity;
    this.organId = organId;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();
      gen.writeStringField("serviceId", "eh.serviceConfig");
      gen.writeStringField("method", "getConfirmTimeLimit");
      gen.writeFieldName("body");
      gen.writeStartArray();
      // For organId 5 the body becomes [5], so the full payload is
      // {"serviceId":"eh.serviceConfig","method":"getConfirmTimeLimit","body":[5]}.
      gen.writeNumber(organId);
      gen.writeEndArray();
      gen.writeEndObject();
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
        // When the activity is no longer alive, the result is discarded and successListener is not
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
        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
        // The failure is reported with the activity before failureListener receives the same code
        // and message.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });

  }
}
