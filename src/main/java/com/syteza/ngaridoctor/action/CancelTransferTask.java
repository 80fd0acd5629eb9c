/*
 * Posts a transfer model to the ts.transfer service's cancelTransferInAddExc method and passes the
 * server's answer to the listeners inherited from ResponseHandler. sendRequest wraps the model in
 * the shared JSON envelope and adds the content-type and X-Access-Token headers. It then sends the
 * request asynchronously through xUtils. The callback ignores a success that arrives after the
 * activity is gone, and reports any failure before forwarding it.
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

import eh.entity.mpi.TransferModel;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * @Description: 拒绝转诊请求,将拒绝原因传到后台
 */
public class CancelTransferTask extends ResponseHandler {

  private Activity      activity;
  /**
   * Serialized only inside sendRequest, so the server receives the model's state at send time, not
   * at construction.
   */
  private TransferModel transferModel;

  public CancelTransferTask(Activity activity, TransferModel transferModel) {
    this.transferModel = transferModel;
    this.activity = activity;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();
      gen.writeStringField("serviceId", "ts.transfer");
      gen.writeStringField("method", "cancelTransferInAddExc");
      gen.writeFieldName("body");
      gen.writeStartArray();
      gen.writeObject(transferModel);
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
        // When NetErrorHelper judges the activity not alive, the result is dropped and
        // successListener is not called.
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
        // Failures are reported through NetErrorHelper first and then forwarded to
        // failureListener, whether or not the activity is still alive.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });

  }
}
