/*
 * Requests a page of sign records for the signed-in doctor from the eh.signRecordService service's
 * getSignRecordByDoctor method, and passes the reply to the listeners inherited from
 * ResponseHandler. sendRequest combines the session's doctor id with the caller's start value in
 * the JSON envelope, adds the access token header and posts asynchronously through xUtils. Success
 * is forwarded only while the activity is alive. Failures are reported and then forwarded.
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
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

/**
 * @Description: 获取签名记录
 */
public class GetSignRecordsTask extends ResponseHandler {

  private Activity activity;

  /**
   * Written as the second body element, after the doctor id.
   */
  private int start;

  /**
   * Only start comes from the caller; the doctor id is read from AppSession when the request
   * is sent.
   */
  public GetSignRecordsTask(Activity activity, int start) {
    this.activity = activity;
    this.start = start;
  }

  @Override
  public void sendRequest() {
    RequestParams params = new RequestParams();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    try {
      //构建JSON数据
      StringWriter sw = new StringWriter();
      JsonGenerator gen = Config.jsonFactory.createGenerator(sw);
      gen.writeStartObject();
      gen.writeStringField("serviceId", "eh.signRecordService");
      gen.writeStringField("method", "getSignRecordByDoctor");
      gen.writeFieldName("body");
      gen.writeStartArray();
      // The doctor id is sent as a number, so AppSession.doctorId must hold a decimal integer; a
      // null or non-numeric value throws NumberFormatException, which the IOException handlers do
      // not catch, and no request is sent. For doctorId "1001" and start 20 the body is [1001,20].
      gen.writeNumber(Integer.parseInt(AppSession.doctorId));

      gen.writeNumber(start);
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
        // A response for an activity that is no longer alive is dropped before it reaches
        // successListener.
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
        // The failure is reported with the activity and then passed to failureListener, with no
        // liveness check.
        NetErrorHelper.reportHttpError(activity, e.getExceptionCode(), s);
        if (failureListener != null) {
          failureListener.processFail(e.getExceptionCode(), s);
        }
      }
    });

  }
}
