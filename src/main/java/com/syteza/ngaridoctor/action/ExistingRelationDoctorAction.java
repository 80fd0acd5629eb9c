/*
 * Asks the server whether an existing relation links one doctor to one patient record, given the
 * doctor id and an mpiId string, and passes the raw response to the listeners inherited from
 * ResponseHandler. The caller constructs the action, sets listeners, then calls
 * fetchExistingRelationDoctor. That call posts asynchronously through xUtils. Failures are always
 * reported through NetErrorHelper before the optional listener. Success is forwarded only while
 * the activity is alive.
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

public class ExistingRelationDoctorAction extends ResponseHandler {

    /**
     * Held as a string and sent as a JSON string, unlike the numeric doctorId.
     */
    private String mpiId;
    private int doctorId;
    private Activity activity;

    /**
     * The parameter order is doctorId then mpiId, which differs from the field order, so callers
     * must pass the ids in this order.
     */
    public ExistingRelationDoctorAction(Activity activity,int doctorId,String mpiId) {
        super();
        this.mpiId=mpiId;
        this.doctorId=doctorId;
        this.activity=activity;
    }

    /**
     * Builds the getExisRelationDoctor envelope, sets it as the UTF-8 body, adds headers and
     * posts. The method returns before the reply, which arrives in the callback below.
     */
    public void fetchExistingRelationDoctor(){
        RequestParams params = new RequestParams();

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator jgen = Config.jsonFactory.createGenerator(writer);
            jgen.writeStartObject();
            jgen.writeStringField("serviceId", "eh.followQueryService");
            jgen.writeStringField("method", "getExisRelationDoctor");
            jgen.writeFieldName("body");
            jgen.writeStartArray();
            // Types follow the fields: doctorId goes as a JSON number and mpiId as a JSON string,
            // in this positional order.
            jgen.writeNumber(doctorId);
            // For doctorId 5 and mpiId "m1" the body array is [5,"m1"].
            jgen.writeString(mpiId);

            jgen.writeEndArray();
            jgen.writeEndObject();
            // The generator must be closed so that the writer contains the whole flushed document.
            jgen.close();
            String bodyParam = writer.toString();
            params.setBodyEntity(new StringEntity(bodyParam, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils utils = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // The token is taken from AppSession at call time, so the session must be set before this
        // method runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        utils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // Every failure goes to reportHttpError, and a listener, if set, then receives the
                // same code and message.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // If the activity has gone away, the response is logged only and no listener runs.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }

            }

            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

        });
    }
}
