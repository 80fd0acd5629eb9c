/*
 * Uploads a local image file as a multipart POST to Config.apiUrl. The file is sent with catalog,
 * mode and doctorId fields and an empty field whose name the caller chooses. upload builds the
 * parameters, sends them with a four-minute client, and keeps the returned HttpHandler so
 * getHandler can expose the request in flight. If showProgress is set, a loading dialog opens on
 * start and closes on success or failure. A success goes to successListener while the Activity is
 * alive, and a failure goes to failureListener and then shows a toast.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.http.ResponseHandler;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * 上传图片
 */
public class UploadDoctorAvatarAction extends ResponseHandler {
    private Activity activity;
    /**
     * Holds the handler from the last upload call, and stays null until upload has run.
     */
    private HttpHandler handler;
    /**
     * The five-argument constructor keeps this default; the six-argument constructor replaces it
     * with the caller's catalog.
     */
    private String catalog = "doctor-avatar";
    private int doctorId;
    private String filePath;
    private String paramName;
    private int mode;
    /**
     * 是否显示提示进度
     */
    private boolean showProgress = true;

    public UploadDoctorAvatarAction(Activity activity, String filePath,
                                    int doctorId, int mode, String paramName) {
        this.filePath = filePath;
        this.doctorId = doctorId;
        this.mode = mode;
        this.activity = activity;
        this.paramName = paramName;
    }

    public UploadDoctorAvatarAction(Activity activity, String catalog, String filePath,
                                    int doctorId, int mode, String paramName) {
        this.filePath = filePath;
        this.doctorId = doctorId;
        this.mode = mode;
        this.activity = activity;
        this.paramName = paramName;
        this.catalog = catalog;
    }

    /**
     * Returns null before upload is called. After that it returns the handler for the latest
     * upload.
     */
    public HttpHandler getHandler() {
        return handler;
    }

    public void upload() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("catalog", this.catalog);
        // Numbers are sent as text form fields, so mode 2 and doctor 8 go out as "2" and "8".
        params.addBodyParameter("mode", this.mode + "");
        params.addBodyParameter("doctorId", this.doctorId + "");
        // Only the name of this field varies, and its value is always empty.
        params.addBodyParameter(paramName, "");
        // The path is wrapped in a File without any existence check here.
        params.addBodyParameter("file", new File(filePath));
        // 4 * 60 * 1000 = 240000 ms, four minutes, given to HttpUtils as its timeout for this
        // large body.
        HttpUtils http = new HttpUtils(4 * 60 * 1000);
        // No JSON Content-Type is added, unlike the JSON actions, because this body is built from
        // form fields and a file.
        params.addHeader("charset","UTF-8");
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The handler returned by send is kept for getHandler.
        handler = http.send(HttpRequest.HttpMethod.POST, Config.apiUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        LogUtils.d("conn...");
                        // showProgress is read when the callback fires, so setProgressEnabled
                        // takes effect if it is called before the upload starts.
                        if (showProgress) {
                            LoadingDialog.show(activity,
                                    R.string.uploading);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // The same callback reports both directions, so isUploading selects the
                        // log label.
                        if (isUploading) {
                            LogUtils.d("upload: " + current + "/" + total);
                        } else {
                            LogUtils.d("reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("Receive response:" + responseInfo.result);
                        // The dialog is closed before the Activity check, so it is dismissed even
                        // when the reply is then dropped.
                        if (showProgress) {
                            LoadingDialog.dismiss();
                        }

                        if (!NetErrorHelper.isActivityAlive(activity)) {
                            return;
                        }

                        if (successListener != null) {
                            successListener.processSuccess(responseInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("Receive fail: " + msg);
                        if (showProgress) {
                            LoadingDialog.dismiss();
                        }

                        // The listener is told before the failure toast appears; unlike the JSON
                        // actions, this path does not call NetErrorHelper.
                        if (failureListener != null) {
                            failureListener.processFail(error.getExceptionCode(), msg);
                        }
                        ToastHelper.showResourceInContext(activity, R.string.photo_upload_failed,
                                Config.mediumTimeout);
                    }
                });
    }

    /**
     * 设置是否显示进度
     *
     * @param showProgress true:显示 false:隐藏
     */
    public void setProgressEnabled(boolean showProgress) {
        // Only upload's callbacks read this flag, so it changes the dialog for later callbacks and
        // does not affect one already shown.
        this.showProgress = showProgress;
    }
}
