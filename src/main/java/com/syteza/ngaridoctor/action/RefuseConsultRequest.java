/*
 * Sends one JSON POST that calls refuseConsultAndbackMoney on consult.refuseConsultService with a
 * reason text, a consultation id and a flag fixed at 1, and forwards the raw reply to
 * ResponseHandler's listeners. The constructor stores the activity, id and reason.
 * refuseConsultAndRefund builds the envelope, adds JSON and access-token headers, and sends it
 * through HttpUtils. The callback passes success on only while the activity is alive. Failures are
 * reported through NetErrorHelper and then handed to failureListener.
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

/**
 * 拒绝并退款
 */
public class RefuseConsultRequest  extends ResponseHandler {
    /**
     * Checked for liveness before success is delivered, and used as the context when an HTTP error
     * is reported.
     */
    private Activity activity;
    private int consultId;
    /**
     * No constructor parameter or setter changes this field, so every request from this class
     * sends 1 in the third body slot.
     */
    private int refundFlag=1;
    private String refuseReason;

    /**
     * The parameter order differs from the body order. The reason is the last parameter here but
     * the first value written to the body.
     */
    public RefuseConsultRequest(Activity activity, int consultId,String refuseReason) {

        this.activity = activity;
        this.consultId = consultId;
        this.refuseReason=refuseReason;
    }

    /**
     * Asynchronous: the method returns once the request is handed off. Set the listeners before
     * the reply can arrive, because they are read only inside the callback.
     */
    public void refuseConsultAndRefund() {
        RequestParams refuseConsultParams = new RequestParams();

        try {
            StringWriter sw = new StringWriter();
            // For example, reason "busy" and consultId 42 produce
            // {"serviceId":"consult.refuseConsultService","method":"refuseConsultAndbackMoney","body":["busy",42,1]}.
            JsonGenerator generator = Config.jsonFactory.createGenerator(sw);
            generator.writeStartObject();
            generator.writeStringField("serviceId", "consult.refuseConsultService");
            generator.writeStringField("method", "refuseConsultAndbackMoney");

            //设置参数
            generator.writeFieldName("body");
            generator.writeStartArray();
            // The body is positional: reason, then consultId, then refundFlag. Reordering these
            // calls changes what each server slot receives.
            generator.writeString(refuseReason);
            generator.writeNumber(consultId);
            generator.writeNumber(refundFlag);
            generator.writeEndArray();

            generator.writeEndObject();
            // close flushes the generator's buffer into sw before the string is read.
            generator.close();
            String string = sw.toString();
            // The JSON is encoded as UTF-8 so non-ASCII text in the reason survives, consistent
            // with the charset header.
            refuseConsultParams.setBodyEntity(new StringEntity(string, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        refuseConsultParams.addHeader("Content-Type", "application/json");
        refuseConsultParams.addHeader("charset", "UTF-8");
        refuseConsultParams.addHeader("X-Access-Token", AppSession.accessToken);

        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, refuseConsultParams,
                new RequestCallBack<String>() {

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
                        // If the activity is gone, the reply is logged only and no listener is
                        // called.
                        if(!NetErrorHelper.isActivityAlive(activity)){
                            return;
                        }
                        if(successListener!=null){
                            successListener.processSuccess(responseInfo);

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The failure path does not check the activity. The error is reported
                        // first, then the same code and message go to failureListener.
                        NetErrorHelper.reportHttpError(activity,e.getExceptionCode(),s);
                        if(failureListener!=null){
                            failureListener.processFail(e.getExceptionCode(),s);

                        }
                    }


                });
    }


}
