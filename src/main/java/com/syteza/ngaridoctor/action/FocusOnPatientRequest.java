/*
 * Sends one asynchronous POST to the eh.relationPatient service's focuseOnThePatient method,
 * passing a RelationDoctor entity and a list of label strings. focusOnPatient serializes both into
 * the positional body array, attaches the JSON and token headers, and posts to
 * Config.jsonRequestUrl. The reply goes to the inherited successListener only if the activity is
 * still alive. Errors always go through NetErrorHelper first and then to failureListener.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.NetErrorHelper;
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

import eh.entity.mpi.RelationDoctor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class FocusOnPatientRequest extends ResponseHandler {

    private Activity activity;
    private RelationDoctor relationDoctor;
    /**
     * Kept by reference and serialized only when focusOnPatient runs, so changes made to the list
     * before then are what gets sent.
     */
    private List<String> labels;

    public FocusOnPatientRequest(Activity activity, RelationDoctor relationDoctor,List<String> labels) {
        this.activity = activity;
        this.relationDoctor = relationDoctor;
        this.labels = labels;
    }

    public void focusOnPatient() {
        // A serialization IOException is printed and swallowed, and the POST below then goes out
        // without a body entity.
        RequestParams params = new RequestParams();
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = Config.jsonFactory.createGenerator(sw);

            jg.writeStartObject();
            jg.writeStringField("serviceId", "eh.relationPatient");
            jg.writeStringField("method", "focuseOnThePatient");
            jg.writeFieldName("body");
            {

                jg.writeStartArray();
                {
                    // The doctor entity comes first and the labels second, e.g. body
                    // [{...relationDoctor...},["a","b"]]; swapping the two calls swaps their
                    // positions in the array.
                    jg.writeObject(relationDoctor);
                    // The list is serialized through the factory's codec as a JSON array of
                    // strings; in Jackson a null reference is written as JSON null.
                    jg.writeObject(labels);
                }
                jg.writeEndArray();
            }
            jg.writeEndObject();
            // Close flushes buffered generator output into sw before it is read.
            jg.close();

            String jsonString = sw.toString();

            StringEntity body = new StringEntity(jsonString, "UTF-8");
            params.setBodyEntity(body);
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("charset", "UTF-8");
        // Each call creates a fresh HttpUtils and copies the current AppSession token into the
        // header.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        http.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("conn...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> t) {
                LogUtils.i("--Receive response:" + t.result);
                // A reply that arrives after the activity is gone is logged and ignored.
                if (!NetErrorHelper.isActivityAlive(activity)) {
                    return;
                }

                if (successListener != null) {
                    successListener.processSuccess(t);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("--onFailure:" + error.getExceptionCode() + " msg :" + msg);
                // No liveness check here: the error is always reported and then passed on to
                // failureListener if it is set.
                NetErrorHelper.reportHttpError(activity, error.getExceptionCode(), msg);

                if (failureListener != null) {
                    failureListener.processFail(error.getExceptionCode(), msg);
                }
            }
        });
    }
}
