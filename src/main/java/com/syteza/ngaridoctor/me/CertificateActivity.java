/*
 * Lets a doctor choose up to four certification photos, upload them, and then set the doctor's
 * status to 2 on the server. Tapping a slot records it in selectedImageId and opens a source
 * dialog that starts PhotoActivity. The chosen path comes back as a PhotoEvent over EventBus and
 * is stored and displayed in that slot. Submitting checks which photos the doctor's professional
 * title requires, uploads each chosen file under a batch number, and compares successful replies
 * with pendingCount. Once all of them succeed, UpdateDoctorInfoRequest runs, and its success
 * updates the session's doctor and closes the screen.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.filppage.SysFlipPageView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UpdateDoctorInfoRequest;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生认证图片上传
 */
@Route(path = "/user/certificate")
public class CertificateActivity extends SysFragmentActivity {


    private ImageView img1View, img2View, img3View, img4View;
    private Button submitButton;
    private TextView hint1Text, hint2Text, hint3Text;
    private RelativeLayout certLayout;
    private RelativeLayout exampleLayout;
    private SysFlipPageView flipPageView;
    /**
     * Slot n's chosen file path. On submit each slot uploads under its own field name:
     * doctorCertImage, doctorCertImage2, proTitleImage or workCardImage.
     */
    private String img1Path, img2Path, img3Path, img4Path;
    /**
     * The slot tapped last. onEventMainThread uses it to route the returned photo, so only the
     * most recent pick is assigned.
     */
    private int selectedImageId;
    private Doctor doctor;

    /**
     * Plain launcher with no extras. resloveIntent ignores the intent in any case.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CertificateActivity.class);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_certificate, com.hyphenate.easeui.R.id.topbar_fragment,
                -1);
        img1View = (ImageView) findViewById(R.id.img1);
        img2View = (ImageView) findViewById(R.id.img2);
        img3View = (ImageView) findViewById(R.id.img3);
        img4View = (ImageView) findViewById(R.id.img4);
        submitButton = (Button) findViewById(R.id.renzheng);

        hint1Text = (TextView) findViewById(R.id.tv_hint1);
        hint2Text = (TextView) findViewById(R.id.tv_hint2);
        hint3Text = (TextView) findViewById(R.id.tv_hint3);
        String hint1 = hint1Text.getText().toString();
        String hint2 = hint2Text.getText().toString();
        String hint3 = hint3Text.getText().toString();
        SpannableStringBuilder ha1 = new SpannableStringBuilder(hint1);
        // Span offsets are fixed character positions in the hint strings (7–11, 5–9 and 8–12),
        // each colouring four characters black. Each string must be at least that long, or setSpan
        // throws IndexOutOfBoundsException.
        ha1.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannableStringBuilder ha2 = new SpannableStringBuilder(hint2);
        ha2.setSpan(new ForegroundColorSpan(Color.BLACK), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannableStringBuilder ha3 = new SpannableStringBuilder(hint3);
        ha3.setSpan(new ForegroundColorSpan(Color.BLACK), 8, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hint1Text.setText(ha1);
        hint2Text.setText(ha2);
        hint3Text.setText(ha3);
        certLayout = (RelativeLayout) findViewById(R.id.zhichenzhengshu_layout);
        exampleLayout = (RelativeLayout) findViewById(R.id.example_layout);
        flipPageView = (SysFlipPageView) mFragmentManager.findFragmentById(R.id.flippage_fragment);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        // The extra certificate section is shown only when the title text equals protitle_1 or
        // protitle_2. The same test makes slot 3 mandatory on submit.
        if (doctor.getProTitleText().equals(getString(R.string.protitle_1))
                || doctor.getProTitleText().equals(getString(R.string.protitle_2))) {
            certLayout.setVisibility(View.VISIBLE);
        } else {
            certLayout.setVisibility(View.GONE);
        }
        setClickableItems(R.id.hint1, R.id.hint2, R.id.hint3, R.id.img1, R.id.img2, R.id.img3, R.id.img4,
                R.id.renzheng, R.id.example_layout, com.hyphenate.easeui.R.id.righttext);
        // Registration must happen before a photo is picked, or the PhotoEvent is never delivered
        // here. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handle(View view, Object param) {
        if (view == null)
            return;

        int id = view.getId();
        switch (id) {
            case com.hyphenate.easeui.R.id.left:
                super.finish();
                break;
        }
    }

    @Override
    public Object getInstanceParam(Object o) {//o表示当前Fragment
        Object result = null;
        // Only the top bar fragment gets parameters: a back icon, a title and a right text, whose
        // tap opens the help page in onClick. Every other fragment gets null.
        if (o.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(getResources().getText(R.string.certificate).toString());
            topbarParam.setRightText("帮助".toString());
            result = topbarParam;
        }
        return result;
    }

    //    点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hint1:
                exampleLayout.setVisibility(View.VISIBLE);
                String[] strings1 = {"assets/example/2.png", "assets/example/3.png"};
                // Titles and links are arrays of the same length as the image list, so each
                // example page gets a matching null title and link.
                String[] titles1 = new String[2];
                String[] urls1 = new String[2];
                flipPageView.setTitles(titles1);
                flipPageView.setImages(strings1);
                flipPageView.setLinks(urls1);
                // Auto-play is off so the user pages through the examples by hand. Tapping
                // example_layout hides the overlay again.
                flipPageView.setAutoPlay(false);
                flipPageView.buildPages();

                break;
            case R.id.hint2:
                exampleLayout.setVisibility(View.VISIBLE);
                String[] strings2 = {"assets/example/5.png"};
                String[] titles2 = new String[1];
                String[] urls2 = new String[1];
                flipPageView.setTitles(titles2);
                flipPageView.setImages(strings2);
                flipPageView.setLinks(urls2);
                flipPageView.setAutoPlay(false);
                flipPageView.buildPages();
                break;
            case R.id.hint3:
                exampleLayout.setVisibility(View.VISIBLE);
                String[] strings3 = {"assets/example/1.png"};
                String[] titles3 = new String[1];
                String[] urls3 = new String[1];
                flipPageView.setTitles(titles3);
                flipPageView.setImages(strings3);
                flipPageView.setLinks(urls3);
                flipPageView.setAutoPlay(false);
                flipPageView.buildPages();
                break;
            case R.id.example_layout:
                exampleLayout.setVisibility(View.GONE);
                break;
            case R.id.renzheng:
                // When no photo is chosen at all, a dedicated message is shown before the
                // per-title checks.
                if (StringUtils.isEmpty(img1Path) && StringUtils.isEmpty(img2Path)
                        && StringUtils.isEmpty(img3Path) && StringUtils.isEmpty(img4Path)) {
                    ToastHelper.showResource(R.string.func_renzhengtupianqueshi, Config.shortTimeout);
                    return;
                }
                // For protitle_1 and protitle_2, slots 1, 2 and 3 are required; for any other
                // title only slots 1 and 2. Slot 4 is never required.
                if (doctor.getProTitleText().equals(getString(R.string.protitle_1))
                        || doctor.getProTitleText().equals(getString(R.string.protitle_2))) {
                    if (StringUtils.isEmpty(img1Path) || StringUtils.isEmpty(img2Path)) {
                        ToastHelper.showResource(R.string.func_renzhenghint1, Config.shortTimeout);
                        return;
                    }

                    if (StringUtils.isEmpty(img3Path)) {
                        ToastHelper.showResource(R.string.func_queshengzhaopian2, Config.shortTimeout);
                        return;
                    }

                } else {
                    if (StringUtils.isEmpty(img1Path) || StringUtils.isEmpty(img2Path)) {
                        ToastHelper.showResource(R.string.func_renzhenghint1, Config.shortTimeout);
                        return;
                    }
                }
                // Counters are reset and the batch number advances before any upload starts.
                // Listeners built from batch ignore callbacks once a newer submit has raised
                // submitBatch, so a late reply from an earlier attempt is not counted toward this
                // one.
                uploadedCount = 0;
                pendingCount = 0;
                final int batch = ++submitBatch;
                ResponseHandler.SuccessListener success = batchSuccess(batch);
                ResponseHandler.FailureListener fail = batchFail(batch);
                // The loading dialog cannot be cancelled. It stays up until the last upload
                // succeeds or any reply is handled as a failure.
                LoadingDialog.show(this, com.hyphenate.easeui.R.string.uploading, false, false);

                // Only chosen slots are uploaded and counted. For example, with slots 1, 2 and 3
                // filled, pendingCount becomes 3, and the status update fires after the third
                // successful reply.
                if (!StringUtils.isEmpty(img1Path)) {
                    //有图片，则上传
                    pendingCount += 1;
                    // Each photo goes through the same upload action with the doctor id and a
                    // field name that identifies which certificate the file is.
                    UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(this, img1Path, doctor.getDoctorId(),
                            0, "doctorCertImage");
                    action.setSuccessListener(success);
                    action.setFailureListener(fail);
                    action.setProgressEnabled(false);
                    action.upload();
                }
                if (!StringUtils.isEmpty(img2Path)) {
                    //有图片，则上传
                    pendingCount += 1;
                    UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(this, img2Path, doctor.getDoctorId(),
                            0, "doctorCertImage2");
                    action.setSuccessListener(success);
                    action.setFailureListener(fail);
                    action.setProgressEnabled(false);
                    action.upload();
                }
                if (!StringUtils.isEmpty(img3Path)) {
                    pendingCount += 1;

                    UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(this, img3Path, doctor.getDoctorId(),
                            0, "proTitleImage");
                    action.setSuccessListener(success);
                    action.setFailureListener(fail);
                    action.setProgressEnabled(false);
                    action.upload();
                }
                if (!StringUtils.isEmpty(img4Path)) {
                    pendingCount += 1;

                    UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(this, img4Path, doctor.getDoctorId(),
                            0, "workCardImage");
                    action.setSuccessListener(success);
                    action.setFailureListener(fail);
                    action.setProgressEnabled(false);
                    action.upload();
                }

                LogUtils.w(pendingCount + "张需要上传");
                break;
            case R.id.img1:
                selectedImageId = R.id.img1;
                showPhotoSourceDialog();
                break;
            case R.id.img2:
                selectedImageId = R.id.img2;
                showPhotoSourceDialog();
                break;
            case R.id.img3:
                selectedImageId = R.id.img3;
                showPhotoSourceDialog();
                break;
            case R.id.img4:
                selectedImageId = R.id.img4;
                showPhotoSourceDialog();
                break;
            // The top bar's right text opens a help page in a web view titled with
            // func_renzhengwenti7.
            case com.hyphenate.easeui.R.id.righttext:
                WebViewActivity.start(view.getContext(),"http://slides.example/doc/regist_info/",getResources().getString(R.string.func_renzhengwenti7));
                break;
        }
    }

    /**
     * Item 0 of the source array starts PhotoActivity with 1, and item 1 with 2. Passing this
     * class name lets onEventMainThread ignore photos requested by other screens.
     */
    private void showPhotoSourceDialog() {
        String[] stringArray = getResources().getStringArray(com.hyphenate.easeui.R.array.source);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.photo_select_title);
        builder.setItems(stringArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        PhotoActivity.start(CertificateActivity.this,
                                1,
                                CertificateActivity.class.getName());
                        break;
                    case 1:
                        PhotoActivity.start(CertificateActivity.this,
                                2,
                                CertificateActivity.class.getName());
                        break;
                }
            }
        });
        builder.show();
    }

    // 接受图片路径，更新显示图片
    public void onEventMainThread(PhotoEvent event) {
        // EventBus delivers every PhotoEvent here on the main thread. Events tagged with another
        // class name are skipped.
        String className = event.getClassName();
        if (!className.equals(CertificateActivity.class.getName())) {
            //判断从哪个横切面启动的照相机
            return;
        }
        String path = event.getMsg();
        // An empty path changes nothing, so the slot keeps its previous photo and path.
        if (!StringUtils.isEmpty(path)) {
            if (selectedImageId == R.id.img1) {
                img1Path = path;
                Log.i("mImg1Path", img1Path);
                loadImage(img1View, img1Path);
            } else if (selectedImageId == R.id.img2) {
                img2Path = path;
                Log.i("mImg2Path", img2Path);
                loadImage(img2View, img2Path);
            } else if (selectedImageId == R.id.img3) {
                img3Path = path;
                loadImage(img3View, img3Path);
            } else if (selectedImageId == R.id.img4) {
                img4Path = path;
                loadImage(img4View, img4Path);
            }
        }
    }

    /**
     * A new BitmapUtils is made on each call. The placeholder image serves as both the loading and
     * the failure image. Decoding is capped at a third of the screen size.
     */
    private void loadImage(ImageView view, String path) {
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.zhaopian);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.zhaopian);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        bitmapUtils.display(view, path);
    }

    /**
     * uploadedCount counts successful replies in the current batch, pendingCount counts the
     * uploads that batch started, and submitBatch identifies the current submit. All three are
     * reset or advanced in the submit branch of onClick.
     */
    private volatile int uploadedCount;
    private int pendingCount;
    private int submitBatch;

    /**
     * Wraps uploadSuccessCallback so it runs only while batch is still the latest submit.
     */
    private ResponseHandler.SuccessListener batchSuccess(final int batch) {
        return new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                if (batch == submitBatch) {
                    uploadSuccessCallback.processSuccess(response);
                }
            }
        };
    }

    /**
     * Applies the same filter to failures, so a failure from an old batch cannot dismiss the
     * dialog or reset the counters of a newer one.
     */
    private ResponseHandler.FailureListener batchFail(final int batch) {
        return new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
                if (batch == submitBatch) {
                    uploadFailCallback.processFail(errorCode, errorMsg);
                }
            }
        };
    }
    private List<String> fileIds = new ArrayList<>();
    private ResponseHandler.FailureListener uploadFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            // A failure ends the batch for the user: the dialog closes, a toast asks for a retry,
            // and the success count is cleared so a resubmit starts from zero.
            LoadingDialog.dismiss();
            ToastHelper.show("图片上传失败请重试", Toast.LENGTH_SHORT);
            uploadedCount = 0;
        }
    };
    /**
     * 图片上传回调：记录返回的fileId，全部图片上传成功后提交医生状态更新（status 为 2）
     */

    private ResponseHandler.SuccessListener uploadSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {

            String string = response.result;
            try {
                // A reply counts as a success only if it contains the literal "success":true and a
                // non-empty record.fileId. A reply missing record or fileId throws JSONException,
                // which is handled like a failure below.
                if (string.indexOf("\"success\":true") != -1) {
                    JSONObject jsonObject = new JSONObject(response.result);
                    JSONObject recordObj = jsonObject.getJSONObject("record");
                    String fileId = recordObj.getString("fileId");
                    if (!StringUtils.isEmpty(fileId)) {
                        //已成功上传图片的累计数量
                        fileIds.add(fileId);
                        uploadedCount += 1;
                        if (doctor.getProTitleText().equals(getString(R.string.protitle_1))
                                || doctor.getProTitleText().equals(getString(R.string.protitle_2))) {
                            // The status update is sent only when the success count reaches the
                            // number of uploads started, that is, after the last upload of the
                            // batch succeeds.
                            if (uploadedCount == pendingCount) {
                                LoadingDialog.dismiss();
                                // 更新医生信息
                                UpdateDoctorInfoRequest updateDoctorInfoRequest = new UpdateDoctorInfoRequest(CertificateActivity.this, doctor.getDoctorId(), "status", 2);
                                updateDoctorInfoRequest.setSuccessListener(updateSuccessCallback);
                                updateDoctorInfoRequest.setFailureListener(updateFailCallback);
                                updateDoctorInfoRequest.execute();
                            }
                        } else {
                            if (uploadedCount == pendingCount) {
                                for (int i = 0; i < fileIds.size(); i++) {
                                    LogUtils.w(fileIds.get(i) + " ");
                                }
                                LoadingDialog.dismiss();
                                // 更新医生信息
                                UpdateDoctorInfoRequest updateDoctorInfoRequest = new UpdateDoctorInfoRequest(CertificateActivity.this, doctor.getDoctorId(), "status", 2);
                                updateDoctorInfoRequest.setSuccessListener(updateSuccessCallback);
                                updateDoctorInfoRequest.setFailureListener(updateFailCallback);
                                updateDoctorInfoRequest.execute();
                            }
                        }
                    }
                } else {
                    // A reply without the success marker gets the same handling as a failed
                    // request.
                    LoadingDialog.dismiss();
                    ToastHelper.show("图片上传失败请重试", Toast.LENGTH_SHORT);
                    uploadedCount = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LoadingDialog.dismiss();
                ToastHelper.show("图片上传失败请重试", Toast.LENGTH_SHORT);
                uploadedCount = 0;
            }


        }
    };

    private ResponseHandler.FailureListener updateFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            ToastHelper.showResource(R.string.dc_update_doctor_info_failed, Config.shortTimeout);
        }
    };
    private ResponseHandler.SuccessListener updateSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // The update counts only if the reply contains "code":200. The local doctor and the
            // session copy then get status 2, so later reads of the session see the new state.
            if (response.result.indexOf("\"code\":200") != -1) {
                doctor.setStatus(2);
                AppSession.getInstance().getLoginUser().getBody().getProperties().setDoctor(doctor);
                AlertDialogBuilder builder = new AlertDialogBuilder(CertificateActivity.this);
                builder.setTitle(R.string.func_tijiaochenggongtitle);
                builder.setMessage(getString(R.string.func_tijiaochenggong));
                builder.setPositiveButton(com.hyphenate.easeui.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // InquireGuideDocStauts is posted before finish, and the screen closes
                        // only after the user confirms the dialog.
                        EventBus.getDefault().post(new InquireGuideDocStauts());
                        finish();

                    }
                }).create().show();
                return;
            }
            // Any other reply shows the same message as a failed request and leaves the screen
            // open for another attempt.
            ToastHelper.showResource(R.string.dc_update_doctor_info_failed, Config.shortTimeout);
        }
    };

    @Override
    public void resloveIntent(Intent intent) {

    }

}
