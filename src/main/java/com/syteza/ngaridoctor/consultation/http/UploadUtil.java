/*
 * Uploads a list of image files one at a time and reports progress through UploadListener.
 * startUpload works on the entry at uploadIndex. A path made only of digits counts as an existing
 * file id and needs no network call; any other path goes through UploadDoctorAvatarAction, whose
 * success handler stores the returned fileId and UploadResponse on the file. Each step either
 * advances uploadIndex and calls startUpload again or, on the last file, fires onAllUploaded and
 * rewinds to 0. A failure fires onUploadFailed, shows a toast and clears the list.
 */
package com.syteza.ngaridoctor.consultation.http;

import android.app.Activity;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    /**
     * 要上传的文件
     */
    private ArrayList<UploadableFile> files = new ArrayList<>();
    /**
     * 表示正在上传第几个图片
     */
    private int uploadIndex;
    private UploadListener callback;
    private Activity activity;

    /**
     * ArrayList.clone is shallow, so reset() clearing this copy leaves the caller's list intact,
     * but the UploadableFile objects are shared and get their fileId set in place.
     */
    public UploadUtil(ArrayList<UploadableFile> files, Activity activity) {
        this.files = (ArrayList<UploadableFile>) files.clone();
        this.activity = activity;
    }

    /**
     * Runs once per file, each next step starting from a callback. LoadingDialog.show is called on
     * every step, but dismiss only at the end or on failure.
     */
    public void startUpload() {
        // An empty list stops here, before the dialog is shown.
        if (!CollectionUtils.isNotEmpty(files)) {
            LogUtils.e("UploadUtil: the upload data must not be null!!");
            return;
        }
        LoadingDialog.show(activity, "正在上传图片", false, false);
        // A digit-only path is taken as a file id the server already has, so it is parsed straight
        // into fileId.
        if (isNumericFileId(files.get(uploadIndex).getFilePath())) {
            UploadableFile uploadableFile = files.get(uploadIndex);
            uploadableFile.setFileId(Integer.parseInt(uploadableFile.getFilePath()));
            // With 3 files, indexes 0 and 1 get onFileUploaded and index 2 gets only
            // onAllUploaded; the index then returns to 0 so the same instance can run again.
            if (uploadIndex == files.size() - 1) {
                LoadingDialog.dismiss();
                if (callback != null) {
                    callback.onAllUploaded(files);
                }
                uploadIndex = 0;
            } else {
                if (callback != null) {
                    callback.onFileUploaded(uploadIndex, uploadableFile, null);
                }
                uploadIndex++;
                startUpload();
            }
        } else {
            // Reads AppSession.doctor.doctorId, so a logged-in doctor must be in the session
            // before startUpload is called.
            UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(activity, "cdr-img",
                files.get(uploadIndex).getFilePath(), AppSession.doctor.doctorId, 31, "photo");
            action.setProgressEnabled(false);
            action.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The reply is parsed twice: record.fileId is read as a string and turned
                        // into an int, and the whole record is mapped to UploadResponse with Gson.
                        // For example, a record with fileId "57" gives fileId 57.
                        int fileId = Integer.parseInt(new JSONObject(responseInfo.result).getJSONObject("record").getString("fileId"));
                        UploadResponse uploadResponse = new Gson().fromJson(new JSONObject(responseInfo.result).getJSONObject("record").toString(), UploadResponse.class);
                        UploadableFile uploadableFile = files.get(uploadIndex);
                        uploadableFile.setUploadResponse(uploadResponse);
                        uploadableFile.setFileId(fileId);
                        if (uploadIndex == files.size() - 1) {
                            if (callback != null) {
                                callback.onAllUploaded(files);
                            }
                            LoadingDialog.dismiss();
                            uploadIndex = 0;
                        } else {
                            if (callback != null) {
                                // The network path passes the parsed UploadResponse here, while
                                // the digit-only path passes null.
                                callback.onFileUploaded(uploadIndex, uploadableFile, uploadResponse);
                            }
                            uploadIndex++;
                            startUpload();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            action.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int code, String msg) {
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                    ToastHelper.showShort("上传图片失败");
                    reset();
                    LoadingDialog.dismiss();
                }
            });
            action.upload();
        }
    }

    /**
     * Empties this instance's copy and rewinds the index; the caller's original list is not
     * touched.
     */
    public void reset() {
        files.clear();
        uploadIndex = 0;
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    /**
     * onFileUploaded gets a null UploadResponse for digit-only paths, since nothing was uploaded.
     */
    public interface UploadListener {
        void onUploadFailed();

        void onFileUploaded(int index, UploadableFile uploadableFile, UploadResponse uploadResponse);

        void onAllUploaded(ArrayList<UploadableFile> files);
    }

    /**
     * 判断传进来的String是否为数字
     *
     * @return 如果是数字返回true，反之返回false
     */
    private boolean isNumericFileId(String str) {
        // The pattern must match the whole string, so "123" passes but "12a" or "/img/1.jpg"
        // fails.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }


}
