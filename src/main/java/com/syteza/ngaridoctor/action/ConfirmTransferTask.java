/*
 * Sends a Transfer object to the ts.transfer service's confirmTransferAddExc method and delivers
 * the reply to the listeners inherited from ResponseHandler. sendRequest serializes the transfer
 * into the JSON envelope, adds headers including the session token, and posts it asynchronously
 * with xUtils. Success is forwarded only while the fragment activity is alive. Failure is always
 * reported and then forwarded.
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

import eh.entity.bus.Transfer;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.entity.StringEntity;

/**
 * @Description: 确认接受处理
 */
public class ConfirmTransferTask extends ResponseHandler {

  private Transfer transfer;
  /**
   * Used both for the liveness check on success and as the context for error reporting on failure.
   */
  private FragmentActivity fragmentActivity;

  public ConfirmTransferTask(FragmentActivity fragmentActivity, Transfer transfer) {
    this.fragmentActivity = fragmentActivity;
    this.transfer = transfer;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();//json start
      gen.writeStringField("serviceId", "ts.transfer");//调用的服务
      gen.writeStringField("method", "confirmTransferAddExc");//调用的服务方法
      gen.writeFieldName("body");//参数部分开始,第一个参数
      gen.writeStartArray();
      // Writes the transfer as a nested JSON object, the single element of body.
      gen.writeObject(transfer);//参数1
      gen.writeEndArray();//参数部分结束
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
    // Only onSuccess and onFailure are overridden, so onStart and onLoading keep RequestCallBack's
    // own behaviour.
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.i("--Receive response:" + responseInfo.result);
        // A reply for an activity that is no longer alive is discarded before successListener is
        // reached.
        if (!NetErrorHelper.isActivityAlive(fragmentActivity)) {
          return;
        }
        if (successListener != null) {
          successListener.processSuccess(responseInfo);
        }

      }

      @Override
      public void onFailure(HttpException e, String s) {
        LogUtils.d("--onFailure:" + e.getExceptionCode() + " msg :" + s);
        NetErrorHelper.reportHttpError(fragmentActivity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });
  }
}
