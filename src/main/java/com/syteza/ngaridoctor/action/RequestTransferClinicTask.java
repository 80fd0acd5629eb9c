/*
 * Submits a clinic transfer request through the requestTransferClinic method of the
 * ts.requestTransferService service. The body array carries three serialized values: the Transfer,
 * the list of Otherdoc entries and the list of AppointRecord entries. execute builds and posts
 * that JSON with the session access token and returns before the reply. Success is forwarded to
 * successListener only while the activity is alive. Failures are reported through NetErrorHelper
 * and then passed to failureListener.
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

import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * The operation for applying the service of transferring patients to other doctors the clinic way.
 */
public class RequestTransferClinicTask extends ResponseHandler {
    private Transfer transfer;
    /**
     * The caller's list reference is stored here, so changes the caller makes before execute runs
     * appear in the request.
     */
    private List<Otherdoc> otherDocs;
    private List<AppointRecord> appointRecords;
    private Activity activity;

    public RequestTransferClinicTask(Activity act,Transfer trans,List<Otherdoc> otherDocs,List<AppointRecord> appointRecords){
        this.transfer = trans;
        this.otherDocs = otherDocs;
        this.activity = act;
        this.appointRecords = appointRecords;
    }

    public void execute(){
        RequestParams params = new RequestParams();
        try {
            StringWriter writer = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(writer);
            g.writeStartObject();
            g.writeStringField("serviceId", "ts.requestTransferService");
            g.writeStringField("method", "requestTransferClinic");

            g.writeFieldName("body");
            // writeObject passes each value to the generator's object serialization, so the array
            // has exactly three elements: the transfer, then otherDocs, then appointRecords. A
            // null argument becomes JSON null in its slot, which keeps the positions fixed, for
            // example [{...},null,[...]].
            g.writeStartArray();
            g.writeObject(transfer);
            g.writeObject(otherDocs);
            g.writeObject(appointRecords);
            g.writeEndArray();

            g.writeEndObject();
            g.close();
            String json = writer.toString();
            StringEntity s = new StringEntity(json, "UTF-8");
            params.setBodyEntity(s);
        } catch (UnsupportedEncodingException e) {
            // Any build or serialization error is only printed, and the request then goes out
            // without a body entity.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset","UTF-8");
        // The token is read from AppSession when execute runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.i("conn...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("Receive response:" + responseInfo.result);
                        // A reply that arrives after the activity has gone is dropped here.
                        if(!NetErrorHelper.isActivityAlive(activity))
                            return;
                        if(successListener != null)
                            successListener.processSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.d("onFailure:" + e.getExceptionCode() + " msg :" + s);
                        // The error is reported against the activity before failureListener sees
                        // it.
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
