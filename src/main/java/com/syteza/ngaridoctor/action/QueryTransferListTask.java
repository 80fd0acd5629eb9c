/*
 * Fetches one page of transfer requests for a doctor, status and patient through the ts.transfer
 * service's queryRequestTransferListWithMpiId method, and hands the reply to the listeners
 * inherited from ResponseHandler. The query values are public fields that sendRequest reads at
 * send time. sendRequest builds a five-element positional body, adds the token header and posts it
 * asynchronously through xUtils. Success is forwarded only while the fragment activity lives.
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

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.entity.StringEntity;

public class QueryTransferListTask extends ResponseHandler {
  //请求页码
  public int          pageIndex;
  //每页请求数
  public int          pageSize = 10;
  public String       doctorId;
  public String       mpiId;
  //接诊状态
  public int          status;
  private FragmentActivity fragmentActivity;


  /**
   * pageSize keeps its default of 10 unless the caller assigns it afterwards.
   */
  public QueryTransferListTask(FragmentActivity fragmentActivity, String doctorId, int status, int pageIndex, String mpiId) {
    this.fragmentActivity = fragmentActivity;
    this.doctorId = doctorId;
    this.status = status;
    this.pageIndex = pageIndex;
    this.mpiId = mpiId;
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
      gen.writeStringField("method", "queryRequestTransferListWithMpiId");//调用的服务方法
      gen.writeFieldName("body");//参数部分开始,第一个参数
      // Argument order is positional and must stay as written. For example, doctorId "7", status
      // 1, pageIndex 0 and a null mpiId give ["7",1,0,10,null], since Jackson writes a null string
      // as JSON null.
      gen.writeStartArray();
      gen.writeString(doctorId);//参数1
      gen.writeNumber(status);//参数2
      gen.writeNumber(pageIndex);//参数3
      gen.writeNumber(pageSize);//参数4
      gen.writeString(mpiId);//参数5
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
    // Only the success and failure callbacks are overridden here.
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        LogUtils.i("--Receive response:" + responseInfo.result);
        // When the fragment activity is no longer alive, the page is discarded and successListener
        // is not called.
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
