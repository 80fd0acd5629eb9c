/*
 * Builds rows of tag TextViews inside a TagFlowLayout, uploads a batch of pictures with one
 * request per new file while tracking progress, and asks the server to start a callback call
 * between two phone numbers. The three tag methods share one layout recipe and end the row with a
 * "..." view. Uploads start in uploadPictures, which reuses earlier results from uploadedDocs and
 * calls uploadPhoto for each new file. Each success callback advances currentIndex until it
 * reaches totalCount, and then finishUpload posts uploadedDocs on EventBus. The counters, results
 * and pending tasks are static, so all callers share one batch, and a new uploadPictures call
 * first cancels tasks still listed.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.RelationLabel;
import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicTagView {


    /**
     * Rebuilds the row from scratch, and removeAllViews runs first so repeated calls don't stack
     * tags. A null list leaves the layout empty, while an empty list still gets the trailing "..."
     * view, because addEllipsis runs after the loop whenever the list is non-null.
     */
    public static void showLabels(final TagFlowLayout tagLayout, List<RelationLabel> booksArray) {
        if (tagLayout == null) {
            return;
        }
        tagLayout.removeAllViews();

        final Context context = tagLayout.getContext();

        if (booksArray != null) {
            for (int i = 0; i < booksArray.size(); i++) {
                final String label = booksArray.get(i).getLabelName();
                TextView textview = new TextView(context);
                textview.setBackgroundResource(R.drawable.tagbackgro);
                textview.setText(label);
                textview.setTextColor(context.getResources().getColor(R.color.white));
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first tag sits flush; each later tag gets a 5dp gap from the one before
                // it.
                if (i != 0)
                    lp.leftMargin = DisplayUtils.dpToPx(5.0F);
                textview.setLayoutParams(lp);
                textview.setPadding(DisplayUtils.dpToPx(5.0F), 0,
                        DisplayUtils.dpToPx(5.0F), 0);
                // The size is passed as raw pixels because getDimensionPixelSize already converts
                // the resource to px; passing the same number in the default sp unit would scale
                // it a second time.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(
                                R.dimen.textsize_24));
                textview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                tagLayout.addView(textview);
            }
            addEllipsis(tagLayout, context);
        }
    }

    /**
     * Same layout recipe as showLabels, but it takes plain strings and uses the blue-outline
     * background with blue text.
     */
    public static void showBlueLineTags(final TagFlowLayout tagLayout, List<String> booksArray) {
        if (tagLayout == null) {
            return;
        }
        tagLayout.removeAllViews();

        final Context context = tagLayout.getContext();

        if (booksArray != null) {
            for (int i = 0; i < booksArray.size(); i++) {
                final String label = booksArray.get(i);
                TextView textview = new TextView(context);
                textview.setBackgroundResource(R.drawable.tag_blueline);
                textview.setText(label);
                textview.setTextColor(context.getResources().getColor(R.color.textColorBlue_for_tag));
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0)
                    lp.leftMargin = DisplayUtils.dpToPx(5.0F);
                textview.setLayoutParams(lp);
                textview.setPadding(DisplayUtils.dpToPx(5.0F), 0,
                        DisplayUtils.dpToPx(5.0F), 0);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(
                                R.dimen.textsize_24));
                textview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                tagLayout.addView(textview);
            }
            addEllipsis(tagLayout, context);
        }
    }

    /**
     * Same recipe as showBlueLineTags with a different background and white text. Its trailing
     * "..." is built inline and differs from addEllipsis only in its white text color.
     */
    public static void showBlueLineNewTags(final TagFlowLayout tagLayout, List<String> booksArray) {
        if (tagLayout == null) {
            return;
        }
        tagLayout.removeAllViews();

        final Context context = tagLayout.getContext();

        if (booksArray != null) {
            for (int i = 0; i < booksArray.size(); i++) {
                final String label = booksArray.get(i);
                TextView textview = new TextView(context);
                textview.setBackgroundResource(R.drawable.tag_bluelinenew);
                textview.setText(label);
                textview.setTextColor(context.getResources().getColor(R.color.white));
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0)
                    lp.leftMargin = DisplayUtils.dpToPx(5.0F);
                textview.setLayoutParams(lp);
                textview.setPadding(DisplayUtils.dpToPx(5.0F), 0,
                        DisplayUtils.dpToPx(5.0F), 0);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(
                                R.dimen.textsize_24));
                textview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                tagLayout.addView(textview);
            }
            TextView textview = new TextView(context);
            textview.setBackgroundColor(context.getResources().getColor(
                    R.color.transparent));
            textview.setText("...");
            textview.setPadding(DisplayUtils.dpToPx(3.0F), 0, 0, 0);
            textview.setTextColor(context.getResources().getColor(R.color.white));
            textview.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tagLayout.addView(textview);
        }
    }

    /**
     * 在标签末尾添加省略号
     */
    private static void addEllipsis(final TagFlowLayout tagLayout, final Context context) {
        // The marker is added as one more child of the flow layout, so it is always placed after
        // the last tag.
        TextView textview = new TextView(context);
        textview.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));
        textview.setText("...");
        textview.setPadding(DisplayUtils.dpToPx(3.0F), 0, 0, 0);
        textview.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
        textview.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tagLayout.addView(textview);
    }

    /**
     * Number of pictures the current batch must finish; uploadPictures sets it to the list size,
     * minus one when a plus entry is present.
     */
    private static int totalCount;
    /**
     * 1-based position of the upload now in progress. Each finished picture either bumps it or,
     * when it already equals totalCount, ends the batch.
     */
    private static int currentIndex = 1;

    /**
     * Results of the current batch, which the next uploadPictures call also checks to match paths
     * that were already uploaded.
     */
    public static List<Otherdoc> uploadedDocs = new ArrayList<>();//避免重复上传

    public static void uploadPictures(final List<DocTransferBean> picpaths, final Activity activity, int wendanid) {
        // Cancelling also clears uploadedDocs, so the finished results are copied out first and
        // put back, letting the matching step below reuse them.
        if (CollectionUtils.isNotEmpty(uploadTasks)) {//先取消掉之前的上传
            List<Otherdoc> finishedDocs = new ArrayList<>(uploadedDocs);
            cancelUploads();
            uploadedDocs.addAll(finishedDocs);
        }
        // An entry whose path matches a finished result takes that Otherdoc and has its path set
        // to null, so the loop below counts it without uploading it again.
        if (CollectionUtils.isNotEmpty(uploadedDocs)) {//把还在上传队列中的图片路径去掉，防止重复上传
            for (int i = 0; i < picpaths.size(); i++) {
                for (int j = 0; j < uploadedDocs.size(); j++) {
                    if (picpaths.get(i).plusFlag) {
                        break;
                    }
                    if (picpaths.get(i).picPath != null && uploadedDocs.get(j).picPath != null && picpaths.get(i).picPath.equals(uploadedDocs.get(j).picPath)) {
                        picpaths.get(i).otherDoc = uploadedDocs.get(j);//完成已上传
                        picpaths.get(i).picPath = null;//避免重复上传
                        break;
                    }
                }
            }
        }
        currentIndex = 1;//每次调用都初始化当前上传的序号
        // Because of the break, only the first entry with plusFlag is subtracted; for [A, B, plus]
        // totalCount is 2.
        totalCount = picpaths.size();
        for (int i = 0; i < picpaths.size(); i++) {
            if (picpaths.get(i).plusFlag) {
                totalCount--;
                break;
            }
        }
        // Cleared after matching, so it is rebuilt for this batch: reused entries are added in
        // list order and uploaded ones as their responses arrive.
        uploadedDocs.clear();
        LoadingDialog.show(activity, buildProgressText(totalCount, currentIndex), true, false);//先显示上传进度对话框
        for (int i = 0; i < picpaths.size(); i++) {
            if (!picpaths.get(i).plusFlag) {
                // Worked case for [A already uploaded, B new, plus]: totalCount is 2, A bumps
                // currentIndex to 2, B's upload starts, and its success sees 2 == 2 and finishes
                // the batch.
                if (picpaths.get(i).picPath == null && picpaths.get(i).otherDoc.getDocContent() != null) {//已上传过的图片直接计入结果
                    uploadedDocs.add(picpaths.get(i).otherDoc);
                    if (currentIndex == totalCount) {
                        finishUpload();
                    } else {
                        currentIndex++;
                        LoadingDialog.setMessage(buildProgressText(totalCount, currentIndex));
                    }
                } else if (!StringUtils.isEmpty(picpaths.get(i).picPath)) {
                    final Otherdoc otherdoc = picpaths.get(i).otherDoc;
                    // The path is copied onto the Otherdoc so a later call can match it against
                    // uploadedDocs.
                    picpaths.get(i).otherDoc.picPath = picpaths.get(i).picPath;
                    uploadPhoto(activity, picpaths.get(i).picPath, wendanid, otherdoc, i);
                }
            } else {
                // For a list holding only the plus entry, totalCount is 0 and no upload can end
                // the batch, so it finishes here and posts the just-cleared, empty list.
                if (totalCount == 0 && i == picpaths.size() - 1) {
                    finishUpload();
                }
            }

        }

    }
    /**
     * Requests started by uploadPhoto, kept so cancelUploads can abort them. They are not removed
     * when they complete, so uploadPictures cancels whatever is listed.
     */
    private static List<UploadDoctorAvatarAction> uploadTasks = new ArrayList<UploadDoctorAvatarAction>();

    /**
     * 取消上传任务
     */
    public static void cancelUploads() {
        if (uploadTasks != null) {
            for (UploadDoctorAvatarAction task : uploadTasks) {
                if (task != null) {
                    task.getHandler().cancel();
                }
            }
            // Because uploadedDocs is cleared here, a caller that wants to keep finished results
            // must copy them first, as uploadPictures does.
            uploadTasks.clear();
            uploadedDocs.clear();
        }
    }

    /**
     * Starts one asynchronous upload, passing mPatientId through to the request. Progress goes
     * only through the shared dialog and counters, so any success moves the batch on by one,
     * whichever picture finished.
     */
    public static void uploadPhoto(final Activity activity, String picPathCompressed, int mPatientId, final Otherdoc otherDoc, final int index) {
        // If uploadPictures already showed its progress dialog, that dialog is kept; a direct call
        // opens a plain one.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(activity);
        }

        final UploadDoctorAvatarAction UploadPhoto = new UploadDoctorAvatarAction(activity, "cdr-img", picPathCompressed, mPatientId, 31, "photo");
        UploadPhoto.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                // A failure shows a toast and closes the dialog but leaves currentIndex alone and
                // posts no results, so no EventBus event is sent for this batch.
                ToastHelper.show(activity.getString(R.string.publictagview_uploadphoto_fail), Toast.LENGTH_SHORT);
                LoadingDialog.dismiss();
            }
        });
        UploadPhoto.setProgressEnabled(false);
        UploadPhoto.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.e("PublicTagView", "第" + currentIndex + "张图片上传成功");
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Expects a response shaped like {"record":{"fileId":n}}. The fileId becomes
                    // the Otherdoc's docContent, which is how a later call recognises it as
                    // uploaded. A JSONException is only printed, and the counter does not move.
                    JSONObject record = json.getJSONObject("record");
                    otherDoc.setDocContent(record.getInt("fileId"));
                    uploadedDocs.add(otherDoc);
                    if (currentIndex == totalCount) {
                        finishUpload();
                    } else {
                        currentIndex++;
                        LoadingDialog.setMessage(buildProgressText(totalCount, currentIndex));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        UploadPhoto.upload();
        // Registered right after upload() starts so that cancelUploads can reach it.
        uploadTasks.add(UploadPhoto);

    }

    /**
     * Posts the shared uploadedDocs list itself, so subscribers receive the same object that the
     * next uploadPictures or cancelUploads call clears.
     */
    private static void finishUpload() {
        LogUtils.e("" + LoadingDialog.isShowing());
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        EventBus.getDefault().post(uploadedDocs);
    }

    /**
     * Example: buildProgressText(5, 2) returns 正在上传中(2/5). The total comes first and the current
     * index second.
     */
    private static String buildProgressText(int countt, int currentt) {
        return "正在上传中(" + currentt + "/" + countt + ")";
    }


    /**
     * Refuses to call the doctor's own number. Otherwise it asks the server to connect the
     * logged-in doctor's mobile and the target mobile, in that order.
     */
    public static void startCall(final Activity activity, String mobile) {
        String selfMobile = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().mobile;
        if (selfMobile.equals(mobile)) {
            ToastHelper.show(activity.getString(R.string.zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }
        LoadingDialog.show(activity, activity.getString(R.string.zhuanzhen_callwaitplease), true, false);
        List<String> list = new ArrayList<>();
        list.add(selfMobile);
        list.add(mobile);
        SdkCallbackRequest request = new SdkCallbackRequest(activity, list);
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                // A failed request only closes the wait dialog and shows no message.
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                // Success is detected by a raw substring match on "code":200, so it relies on the
                // server writing that pair without spaces. Any other reply is parsed as JSON and
                // its body string is shown as the message.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    ToastHelper.show(activity.getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        ToastHelper.show(object.getString("body"), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }

}
