/*
 * Submits a sign record, together with a card type and card id, to the eh.requestSignRecordService
 * service's saveSign method, and delivers the reply to the listeners inherited from
 * ResponseHandler. The constructor fills public fields that sendRequest reads when it runs.
 * sendRequest builds the JSON envelope, attaches the access token and posts it asynchronously
 * through xUtils. The callback ignores a success once the activity has gone, and reports any
 * failure before forwarding it.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.OnsiteSignBean;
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

public class SaveSignTask extends ResponseHandler {
  /**
   * The fields are public and read only in sendRequest, so any reassignment before that call
   * changes what is sent.
   */
  public OnsiteSignBean signBean;
  public String         cardType;
  public String         cardId;
  public Activity       activity;

  public SaveSignTask(Activity activity, OnsiteSignBean signBean, String cardType, String cardId) {
    this.activity = activity;
    this.signBean = signBean;
    this.cardType = cardType;
    this.cardId = cardId;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();//json start
      gen.writeStringField("serviceId", "eh.requestSignRecordService");//调用的服务
      gen.writeStringField("method", "saveSign");//调用的服务方法
      gen.writeFieldName("body");//参数部分开始,第一个参数
      gen.writeStartArray();
      // The bean becomes a nested JSON object as the first body element, followed by the card type
      // and card id as strings: [{...bean fields...},"cardType value","cardId value"].
      gen.writeObject(signBean);//BeanToJson
      gen.writeString(cardType);
      gen.writeString(cardId);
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
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
      @Override
      public void onStart() {
        LogUtils.i("conn...");
      }

      // Upload progress is ignored.
      @Override
      public void onLoading(long total, long current, boolean isUploading) {

      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.i("--Receive response:" + responseInfo.result);
        // A result for an activity that is no longer alive is dropped before successListener is
        // reached.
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
        // The failure is reported with the activity first and then forwarded to failureListener
        // with the same code and message.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });
  }
}
