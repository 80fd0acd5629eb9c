/*
 * Fetches one lab report's detail from eh.queryLabReportsDetailService by posting
 * queryReportDetailById with four positional arguments. send() writes the JSON envelope, sets the
 * JSON and token headers, and starts an asynchronous xUtils POST. A LoadingDialog covers the
 * activity from onStart until either outcome arrives. Results are then passed to the
 * successListener or failureListener inherited from ResponseHandler.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.syslib.R;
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

public class LabReportDetailRequest extends ResponseHandler {
    private Activity activity;
    private int reportId;
    private int doctorId;
    private String orgCode;
    private String reportType;

    /**
     * The values are kept as given. A null orgCode or reportType is later written as JSON null by
     * Jackson's writeString.
     */
    public LabReportDetailRequest(Activity activity, int reportId, int doctorId, String orgCode, String reportType) {
        this.activity = activity;
        this.reportId = reportId;
        this.doctorId = doctorId;
        this.orgCode = orgCode;
        this.reportType = reportType;
    }

    public void send() {
        RequestParams params = new RequestParams();
        try {

            StringWriter sw = new StringWriter();
            JsonGenerator g = Config.jsonFactory.createGenerator(sw);
            g.writeStartObject();// {
            g.writeStringField("serviceId", "eh.queryLabReportsDetailService");
            g.writeStringField("method", "queryReportDetailById");
            g.writeFieldName("body");
            g.writeStartArray();// [
            // The array order is the contract: reportId, doctorId, orgCode, reportType. For
            // example, 3, 8, "A1" and "lab" produce "body":[3,8,"A1","lab"].
            g.writeNumber(reportId);
            g.writeNumber(doctorId);
            g.writeString(orgCode);
            g.writeString(reportType);
            g.writeEndArray(); // ]
            g.writeEndObject();// }
            // Flushes the generator into sw so that toString() sees the complete envelope.
            g.close();
            String json = sw.toString();
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Must precede the IOException clause, because it is a subclass of it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // AppSession.accessToken is read here, each time send() runs.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Shows a dialog with the library's processing message. The dialog must be closed
                // by one of the two result callbacks below.
                LoadingDialog.show(activity, R.string.data_processing);
                LogUtils.i("conn...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading){
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("Receive response:" + responseInfo.result);
                // Dismissed before the activity check, so the dialog comes down even when the
                // response is then dropped.
                LoadingDialog.dismiss();
                if (!NetErrorHelper.isActivityAlive(LabReportDetailRequest.this.activity))
                    return;
                if (successListener != null) {
                    successListener.processSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // The dialog is dismissed on failure too, before the error is reported and passed
                // to failureListener.
                LoadingDialog.dismiss();
                NetErrorHelper.reportHttpError(LabReportDetailRequest.this.activity, error.getExceptionCode(), msg);
                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
