/*
 * Lets a doctor write a consultation reply with up to three photos, keep it as a local draft, and
 * then either only save it or save and send it. The record comes from Intent extras read in
 * resloveIntent, and drafts are stored in preferences under the result id and under that id plus
 * "img". Pressing the top-bar text first requires a signature, which is re-checked on every
 * resume. Photos are then scaled and uploaded one at a time, their file ids are joined into
 * reportImgs, and submitReport asks whether to only save or to reply; replying chains the save
 * request into an end request. Photo changes arrive over EventBus, and photoList keeps a trailing
 * add placeholder while it holds fewer than three photos.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveMeetReport_SaveMeetReportNewAction;
import com.syteza.ngaridoctor.action.SaveDoctorTempRequest;
import com.syteza.ngaridoctor.action.EndMeetClinicAction;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter.PhotoReplyEvent;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.consultation.popups.PhotoPickPopup;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.popup.BasePopup;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.ImageFactory;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctortemp;
import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen reached through the router path below; it subscribes itself to EventBus in onCreate and
 * unsubscribes in onDestroy.
 */
@Route(path = "/consult/consultationReply")
public class ConsultationReplyActivity extends SysFragmentActivity {
    /**
     * Reply text; it is restored from the draft cache on create and appended to when a template is
     * picked.
     */
    private EditText commentEdit;

    /**
     * Shows how many characters remain, but only once 50 or fewer of the 5000 remain.
     */
    private TextView textCountView;

    private TextView conditionSummaryText;

    private ScrollView conditionScrollView;

    private GridView replyGridView;

    /**
     * Result id from the Intent, used for draft keys and requests only when meetClinicResult is
     * null.
     */
    private int meetClinicResultId;

    /**
     * When present, its own result id, doctor, organ and department take precedence over
     * meetClinicResultId and the session values.
     */
    private MeetClinicResult meetClinicResult;

    private MeetClinic meetClinic;

    /**
     * Preference store for drafts: the key is the result id for text, and the same id followed by
     * "img" for a comma-separated photo list.
     */
    private PreferenceHelper draftCache;

    /**
     * Grid items; the last one is an add placeholder (isAddFlag true) whenever fewer than
     * maxPhotoCount photos are held.
     */
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photoList;
    private ConsultAdviceReplyAdapter photoAdapter;

    /**
     * Created lazily on the first tap of the add placeholder and reused afterwards.
     */
    private BasePopup photoPopup;

    /**
     * Updated by checkDoctorSign on each resume; while false, pressing the top-bar text only
     * offers to add a signature.
     */
    private boolean hasSignature = false;

    /**
     * Photo limit; it also caps photoList at this size once the placeholder is dropped.
     */
    private int maxPhotoCount = 3;

    /**
     * 回调
     */
    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {

        // Final step of the reply path, run after EndMeetClinicAction; success is detected by
        // searching the raw response for the text "code":200 rather than by parsing it.
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new InformRefreshEvent());
                // With paymentType 1, only a refresh is posted; any other value also asks other
                // pages to finish.
                if (paymentType != 1) {
                    EventBus.getDefault().post(new InformFinishPageEvent());
                }
                ConsultationReplyActivity.this.finish();
            } else {
                ToastHelper.show(ConsultationReplyActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
                // Clears the upload bookkeeping so the doctor can press the top-bar text again.
                ConsultationReplyActivity.this.resetUploadState();
            }
        }
    };

    /**
     * Read from the Intent extra "paymentType" (default 0); it decides whether pages are finished
     * and how a 609 response is shown.
     */
    private int paymentType;

    /**
     * Handles the "only save" choice: on success, the text and the uploaded file ids are written
     * to the draft cache so reopening shows what the server holds.
     */
    private ResponseHandler.SuccessListener saveReplyCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (meetClinicResult != null) {
                    draftCache.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()), commentEdit.getText().toString());
                    // reportImgs now holds server file ids, so the restored grid treats them as
                    // already uploaded (isNumeric) and skips re-uploading them.
                    draftCache.putString(meetClinicResult.getMeetClinicResultId() + "img", StringUtils.isEmpty(reportImgs) ? "" : reportImgs);
                } else {
                    draftCache.putString(String.valueOf(meetClinicResultId), commentEdit.getText().toString());
                    draftCache.putString(meetClinicResultId + "img", StringUtils.isEmpty(reportImgs) ? "" : reportImgs);
                }
                ConsultationReplyActivity.this.finish();
            } else {
                ToastHelper.show(ConsultationReplyActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
                ConsultationReplyActivity.this.resetUploadState();
            }
            // Posted after both success and failure.
            EventBus.getDefault().post(new InformRefreshEvent());
        }
    };

    /**
     * Handles the "reply" choice: a successful save goes on to end the consultation with
     * saveCallback, so the reply is only complete after two requests.
     */
    private ResponseHandler.SuccessListener saveAndSendCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (meetClinicResult != null) {
                    EndMeetClinicAction endMeetClinicAction = new EndMeetClinicAction(ConsultationReplyActivity.this,
                            meetClinicResult.getMeetClinicId(), meetClinicResult.getMeetClinicResultId());
                    endMeetClinicAction.setSuccessListener(saveCallback);
                    endMeetClinicAction.setFailureListener(failCallback);
                    endMeetClinicAction.endMeetClinic();
                } else {
                    // Without a result object, the id comes from meetClinic and the Intent extra
                    // instead.
                    EndMeetClinicAction endMeetClinicAction = new EndMeetClinicAction(ConsultationReplyActivity.this,
                            meetClinic.getMeetClinicId(), meetClinicResultId);
                    endMeetClinicAction.setSuccessListener(saveCallback);
                    endMeetClinicAction.setFailureListener(failCallback);
                    endMeetClinicAction.endMeetClinic();
                }
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    msg = jsonObject.getString("msg");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (paymentType == 1) {
                    ToastHelper.show(ConsultationReplyActivity.this, msg, Config.shortTimeout);
                } else {
                    // The dialog cannot be cancelled, so the only way out refreshes, finishes
                    // other pages and closes this one.
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ConsultationReplyActivity.this);
                    builder.setMessage(msg);
                    builder.setCancelable(false).setNegativeButton(R.string.ngr_consult_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new InformRefreshEvent());
                            EventBus.getDefault().post(new InformFinishPageEvent());
                            ConsultationReplyActivity.this.finish();
                        }
                    }).show();
                }
            } else {
                ToastHelper.show(ConsultationReplyActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
                ConsultationReplyActivity.this.resetUploadState();
            }
        }
    };

    /**
     * Shared failure handler for the save and end requests; it resets upload state so a retry
     * starts from the first photo.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(ConsultationReplyActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
            ConsultationReplyActivity.this.resetUploadState();
        }
    };

    /**
     * Comma-separated server file ids built once every photo has an id, for example "12,34"; it is
     * sent with the report and stored as the draft photo list.
     */
    private String reportImgs = "";
    /**
     * File ids collected in photo order during one upload run.
     */
    private ArrayList<String> uploadedFileIds = new ArrayList<>();
    /**
     * Position of the photo being processed in the current run; uploadPhotos advances it one photo
     * per call.
     */
    private int uploadIndex = 0;
    /**
     * Blocks a second upload run while one is in progress; it is cleared on completion or failure.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is given the layout and the top-bar container; getInstanceParam supplies
        // that top bar's settings.
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_reply, R.id.topbar_fragment, -1);
        // When the session refuses this screen, no views, listeners or event subscription are set
        // up.
        if (!AppSession.getInstance().isActivityAllowed(this))
            return;

        draftCache = new PreferenceHelper(this, AppConstants.PREFS_NAME);

        commentEdit = (EditText) findViewById(R.id.comment_content);
        textCountView = (TextView) findViewById(R.id.textcount);
        conditionSummaryText = (TextView) findViewById(R.id.bingqingzhaiyao);

        // Needs meetClinic from the Intent to build the condition summary text.
        conditionSummaryText.setText(getText(R.string.ngr_consult_consultation_bingqingzhaiyao) + meetClinic.getPatientCondition());
        conditionScrollView = (ScrollView) findViewById(R.id.layout_bingqingzhaiyao);

        replyGridView = (GridView) findViewById(R.id.gv_consult_reply);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Example: 4960 characters typed leave 40, shown in gray; 4995 leave 5, shown in
                // red; 4900 leave 100, so nothing is shown.
                int indicateLength = 5000;
                int temp = edt.toString().length();
                int remainderLength = indicateLength - temp;
                if (remainderLength > 50) {
                    textCountView.setText("");
                } else if (remainderLength <= 50 && remainderLength > 10) {
                    String word = String.valueOf(remainderLength);
                    textCountView.setText(word);
                    int color = Color.parseColor("#636363");
                    textCountView.setTextColor(color);
                } else if (remainderLength <= 10) {
                    String word = String.valueOf(remainderLength);
                    textCountView.setText(word);
                    int color = Color.RED;
                    textCountView.setTextColor(color);
                }
            }
        });
        //从草稿箱读出回复意见
        if (meetClinicResult != null) {
            // Restores the draft text saved by the back-button dialog or saveReplyCallback for the
            // same result id.
            commentEdit.setText(draftCache.getString(String.valueOf(meetClinicResult.getMeetClinicResultId()), ""));
        } else {
            commentEdit.setText(draftCache.getString(String.valueOf(meetClinicResultId), ""));
        }
        // Must run after the draft cache is created, because it reads the saved photo list from
        // it.
        initPhotoGrid();

        setClickableItems(new int[]{R.id.choosetemplate, R.id.addtemplate});

        // Registered last, so template, photo and photo-list events are only received once the
        // views and photoList exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so that a signature added on the settings page is seen when
        // the doctor returns.
        checkDoctorSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so that posted events no longer reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        photoList = null;
    }

    /**
     * Top-bar clicks: the left view is the back action and the right text submits.
     */
    @Override
    public void handle(View v, Object param) {
        if (v == null)
            return;
        int id = v.getId();
        if (id == R.id.left) {
            final String text = commentEdit.getText().toString();
            ArrayList<PhotoReplyEvent> photos = getPhotoPaths();
            // With no text and no real photos there is nothing to keep, so the screen closes
            // without asking.
            if (StringUtils.isEmpty(text) && !CollectionUtils.isNotEmpty(photos)) {
                this.finish();
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            for (PhotoReplyEvent photo : photos) {
                paths.add(photo.photoPath);
            }
            // Joins the photo paths by removing the list's brackets and spaces, for example
            // [a.jpg, 12] becomes "a.jpg,12"; entries may be local paths or server ids.
            final String photoPaths = paths.toString().substring(1, paths.toString().length() - 1).replace(" ", "");
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setMessage(R.string.ngr_consult_consultation_huizhenyijiantuichutishi);
            builder.setPositiveButton(R.string.ngr_consult_consultation_baocun, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saved under the same keys that onCreate and initPhotoGrid read, so the draft
                    // comes back on the next visit.
                    if (meetClinicResult != null) {
                        draftCache.putString(String.valueOf(meetClinicResult.getMeetClinicResultId()), commentEdit.getText().toString());
                        draftCache.putString(meetClinicResult.getMeetClinicResultId() + "img", StringUtils.isEmpty(photoPaths) ? "" : photoPaths);
                    } else {
                        draftCache.putString(String.valueOf(meetClinicResultId), commentEdit.getText().toString());
                        draftCache.putString(meetClinicResultId + "img", StringUtils.isEmpty(photoPaths) ? "" : photoPaths);
                    }
                    ConsultationReplyActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.ngr_consult_consultation_bubaocun, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConsultationReplyActivity.this.finish();
                }
            }).create().show();
        } else if (id == R.id.righttext) {
            // A reply cannot be submitted without a signature; the dialog routes to the signature
            // page with a flag naming this flow.
            if (!hasSignature) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage("您还没有个人签名，\n添加签名后再来回复会诊意见吧~");
                builder.setPositiveButton("添加签名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        com.alibaba.android.arouter.launcher.ARouter
                                .getInstance()
                                .build("/settings/mysign")
                                .withBoolean("fromConsulation", true)
                                .navigation(ConsultationReplyActivity.this);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }

            // The state is reset before each run so ids from an earlier failed attempt do not leak
            // into reportImgs.
            if (!uploading) {
                resetUploadState();
                ArrayList<PhotoReplyEvent> photos = getPhotoPaths();
                // The entries are shared with photoList (clone is shallow), so scaled paths
                // replace the originals in the grid data too.
                photos = scaleImages(photos);
                uploadPhotos(photos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choosetemplate) {
            // Opens the template list with type "2"; the chosen template comes back as a
            // TemplateEvent.
            DoctorTemplateListActivity.launch(this, "2");
        } else if (id == R.id.addtemplate) {
            saveAsTemplate();
        }
    }

    /**
     * Fills the record fields from Intent extras; a missing result id defaults to 0 and a missing
     * paymentType defaults to 0.
     */
    @Override
    public void resloveIntent(Intent intent) {
        meetClinicResultId = intent.getIntExtra("meetclinicResultId", 0);
        meetClinicResult = (MeetClinicResult) intent.getSerializableExtra("mMeetclinicResult");
        meetClinic = (MeetClinic) intent.getSerializableExtra("mMeetclinic");
        paymentType = intent.getIntExtra("paymentType", 0);
    }

    /**
     * Supplies the top bar's layout, back icon, right text and title; other fragment types get
     * null.
     */
    @Override
    public Object getInstanceParam(Object object) {
        if (object.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightText(getText(R.string.ngr_consult_consultation_wancheng).toString());
            param.setText(getText(R.string.ngr_consult_consultation_huizhenyijianbiaoti).toString());
            // Uses a larger title size in landscape.
            if (OrientationUtils.isLandscape(this)) {
                param.setTitleTextSize(getResources().getDimensionPixelOffset(R.dimen.textsize_48));
            }
            return param;
        }
        return null;
    }

    /**
     * Appends the picked template's text to whatever has been typed, keeping earlier text.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp doctortemp = event.getTemplate();
        String typedText = commentEdit.getText().toString();
        commentEdit.setText(typedText + doctortemp.getTempText());
    }

    /**
     * Saves the current text as a type "2" template for the logged-in doctor; photos cannot be
     * part of a template.
     */
    private void saveAsTemplate() {
        final String temp = commentEdit.getText().toString();
        // A first item that is not the add placeholder means photos exist; with photos but no
        // text, a dedicated message is shown instead of the empty-text one.
        if (!photoList.get(0).isAddFlag && TextUtils.isEmpty(temp)) {
            ToastHelper.showText("暂不支持添加图片为模板");
            return;
        }
        if (TextUtils.isEmpty(temp)) {
            ToastHelper.show(R.string.ngr_consult_consultation_shurumobanneirong, Toast.LENGTH_SHORT);
            return;
        }
        // The doctor id is parsed from the session string, so a non-numeric value would throw
        // here.
        SaveDoctorTempRequest request = new SaveDoctorTempRequest(this, Integer.parseInt(AppSession.doctorId), "2", commentEdit.getText().toString());
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastHelper.show(R.string.ngr_consult_consultation_baocunshibai, Toast.LENGTH_SHORT);
            }
        });

        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                ToastHelper.show(R.string.ngr_consult_consultation_baocunchenggong, Toast.LENGTH_SHORT);
            }
        });
        request.sendRequest();
    }

    /**
     * Returns all upload bookkeeping to its initial state; it is called before each submit and
     * after any upload or request failure.
     */
    private void resetUploadState() {
        reportImgs = "";
        uploadedFileIds.clear();
        uploadIndex = 0;
        uploading = false;
    }

    /**
     * Asks the server whether the doctor has a signature and stores the flag; a failure leaves
     * hasSignature unchanged.
     */
    private void checkDoctorSign() {
        IsDoctorSignRequest request = new IsDoctorSignRequest();
        request.docId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        // Shows a loading dialog that either callback dismisses.
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                IsDoctorSignResponse signResponse = (IsDoctorSignResponse) response;
                hasSignature = signResponse.flag;
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds photoList from the draft: each comma-separated entry becomes a photo, and the add
     * placeholder is appended while there is room.
     */
    private void initPhotoGrid() {
        photoList = new ArrayList<>();
        String imgStr = "";
        if (meetClinicResult != null) {
            imgStr = draftCache.getString(meetClinicResult.getMeetClinicResultId() + "img", "");
        } else {
            imgStr = draftCache.getString(meetClinicResultId + "img", "");
        }
        if (StringUtils.isEmpty(imgStr)) {
            photoList.add(new PhotoReplyEvent(null, true));
        } else {
            // Example: the draft "12,34" gives two photos plus the placeholder, three items in
            // total; three ids give no placeholder.
            ArrayList<String> imgFileIds = new ArrayList<>(Arrays.asList(imgStr.split(",")));
            for (String fileId : imgFileIds) {
                photoList.add(new PhotoReplyEvent(fileId, false));
            }
            if (photoList.size() < maxPhotoCount) {
                photoList.add(new PhotoReplyEvent(null, true));
            }
        }
        photoAdapter = new ConsultAdviceReplyAdapter(photoList, this, new ConsultAdviceReplyAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(View v, int position, boolean addFlag) {
                // The placeholder opens the gallery/camera popup, and a real photo opens the photo
                // pager on that position.
                if (addFlag) {
                    if (photoPopup == null) {
                        photoPopup = new PhotoPickPopup(ConsultationReplyActivity.this, R.layout.ngr_consult_popwin_advice_reply_img);
                        photoPopup.setListener(new ClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                if (v.getId() == R.id.tv_gallery) {
                                    photoPopup.dismiss();
                                    // Remaining slots are maxPhotoCount minus the size plus one,
                                    // because the size includes the placeholder; one photo gives a
                                    // size of 2, so 3 - 2 + 1 = 2 more may be picked.
                                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoList.size() + 1);

                                } else if (v.getId() == R.id.tv_camera) {
                                    photoPopup.dismiss();
                                    // Mode 1 is used for the camera and 2 for the gallery; both
                                    // tag the result with this class name so
                                    // onEventMainThread(PhotoEvent) accepts it.
                                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1, ConsultationReplyActivity.class.getName(), maxPhotoCount - photoList.size() + 1);

                                } else if (v.getId() == R.id.tv_cancel) {
                                    photoPopup.dismiss();

                                }
                            }
                        });
                    }
                    // Hides the keyboard so it does not cover the popup.
                    hideKeyboard();
                    photoPopup.show();

                } else {
                    ConsultationPhotoPageActivity.start(ConsultationReplyActivity.this, photoList, position, true);
                }
            }
        });
        replyGridView.setAdapter(photoAdapter);
    }

    /**
     * Receives picked photos; events tagged with another class name are ignored.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!ConsultationReplyActivity.class.getName().equals(event.getClassName()))
            return;
        List<String> fileIds = event.getMultiList();
        for (String fileId : fileIds) {
            // Inserts before the last item, which is the placeholder, so new photos keep their
            // order ahead of it.
            photoList.add(photoList.size() - 1, new PhotoReplyEvent(fileId, false));
        }
        // Once the list holds three photos plus the placeholder (4 items), index 3 is the
        // placeholder and is dropped.
        if (photoList.size() == maxPhotoCount + 1) {
            photoList.remove(maxPhotoCount);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole grid with a list posted on EventBus, then re-appends the placeholder if
     * fewer than three photos remain.
     */
    public void onEventMainThread(ArrayList<PhotoReplyEvent> allPhotoList) {
        photoList.clear();
        photoList.addAll(allPhotoList);
        if (photoList.size() < maxPhotoCount) {
            photoList.add(new PhotoReplyEvent(null, true));
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a shallow copy of photoList without the trailing placeholder, so only real photos
     * are processed.
     */
    private ArrayList<PhotoReplyEvent> getPhotoPaths() {
        ArrayList<PhotoReplyEvent> photoReplyEvents = (ArrayList<PhotoReplyEvent>) photoList.clone();
        if (photoReplyEvents.get(photoReplyEvents.size() - 1).isAddFlag) {
            photoReplyEvents.remove(photoReplyEvents.size() - 1);
        }
        return photoReplyEvents;
    }

    /**
     * 将已选的图片缩放
     */
    private ArrayList<PhotoReplyEvent> scaleImages(ArrayList<PhotoReplyEvent> photoList) {
        for (PhotoReplyEvent reply : photoList) {
            // Numeric entries are server file ids that are already uploaded, so only local paths
            // are scaled.
            if (isNumeric(reply.photoPath)) {
                continue;
            } else {
                reply.photoPath = ImageFactory.getScaleImage(reply.photoPath);
            }
        }
        return photoList;
    }

    /**
     * Uploads photos one at a time by recursion on uploadIndex; when the last one has an id, it
     * builds reportImgs and calls submitReport. With no photos it goes straight to submitReport
     * with an empty reportImgs.
     */
    private void uploadPhotos(final ArrayList<PhotoReplyEvent> photos) {
        if (!CollectionUtils.isNotEmpty(photos)) {
            submitReport(photos);
            return;
        }
        uploading = true;
        LoadingDialog.show(this, "正在上传图片", false, false);

        // An entry that is already a file id is added without a network call and the next index is
        // processed.
        if (isNumeric(photos.get(uploadIndex).photoPath)) {
            uploadedFileIds.add(photos.get(uploadIndex).photoPath);

            // The last index completes the run: for ids "12" and "34", "[12, 34]" becomes "12,34".
            if (uploadIndex == photos.size() - 1) {
                LoadingDialog.dismiss();
                reportImgs = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                submitReport(photos);
                uploadIndex = 0;
                uploading = false;
            } else {
                uploadIndex++;
                uploadPhotos(photos);
            }
        } else {
            // A local file is uploaded; the next photo is only started from the success callback,
            // so uploads never overlap.
            UploadDoctorAvatarAction uploadDoctorAvatarAction = new UploadDoctorAvatarAction(this,
                    "cdr-img", photos.get(uploadIndex).photoPath, (int) AppSession.doctor.doctorId, 31, "photo");
            uploadDoctorAvatarAction.setProgressEnabled(false);

            uploadDoctorAvatarAction.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject data = new JSONObject(responseInfo.result);
                        JSONObject params = data.getJSONObject("record");
                        // The server's file id is read from record.fileId in the JSON response.
                        int fileId = Integer.parseInt(params.getString("fileId"));
                        uploadedFileIds.add("" + fileId);
                        if (uploadIndex == photos.size() - 1) {
                            reportImgs = uploadedFileIds.toString().substring(1, uploadedFileIds.toString().length() - 1).replace(" ", "");
                            submitReport(photos);
                            LoadingDialog.dismiss();
                            uploadIndex = 0;
                            uploading = false;
                        } else {
                            uploadIndex++;
                            uploadPhotos(photos);
                        }

                    } catch (JSONException e) {
                        // An unparsable response ends the run like a failed upload, and the ids
                        // collected so far are discarded.
                        e.printStackTrace();
                        ToastHelper.showText("上传图片失败");
                        ConsultationReplyActivity.this.resetUploadState();
                        LoadingDialog.dismiss();
                    }
                }
            });

            uploadDoctorAvatarAction.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    ToastHelper.showText("上传图片失败");
                    ConsultationReplyActivity.this.resetUploadState();
                    LoadingDialog.dismiss();
                }
            });

            uploadDoctorAvatarAction.upload();
        }
    }

    /**
     * Offers the final choice once uploads are done; with neither text nor photos it shows a toast
     * and sends nothing.
     */
    private void submitReport(ArrayList<PhotoReplyEvent> photos) {
        final ArrayList<PhotoReplyEvent> finalPhotos = photos;
        if (StringUtils.isEmpty(commentEdit.getText().toString()) && !CollectionUtils.isNotEmpty(finalPhotos)) {
            ToastHelper.show(R.string.ngr_consult_text_is_null);
            return;
        }

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_consult_consultation_huizhenyijianhuifuqueren);
        // The negative button only saves the report, and saveReplyCallback then stores it as a
        // draft.
        builder.setNegativeButton(R.string.ngr_consult_consultation_jinbaocun, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveMeetReport_SaveMeetReportNewAction.Param1 reportParam = new SaveMeetReport_SaveMeetReportNewAction.Param1();
                reportParam.meetReport = commentEdit.getText().toString();
                reportParam.reportImgs = reportImgs;
                if (meetClinicResult != null) {
                    if (meetClinicResult.getExeDepart() != null) {
                        reportParam.exeDepart = meetClinicResult.getExeDepart();
                    }
                    reportParam.exeDoctor = meetClinicResult.getExeDoctor();
                    reportParam.exeOrgan = meetClinicResult.getExeOrgan();
                    reportParam.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
                } else {
                    // Without a result object, the doctor, organ and department come from the
                    // logged-in session.
                    reportParam.exeDepart = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment();
                    reportParam.exeDoctor = AppSession.doctor.doctorId;
                    reportParam.exeOrgan = AppSession.doctor.getOrgan();
                    reportParam.meetClinicResultId = meetClinicResultId;
                }
                SaveMeetReport_SaveMeetReportNewAction meetReportAction = new SaveMeetReport_SaveMeetReportNewAction(ConsultationReplyActivity.this,
                        reportParam);
                meetReportAction.setSuccessListener(saveReplyCallback);
                meetReportAction.setFailureListener(failCallback);
                meetReportAction.saveMeetReport();
            }
        }).setPositiveButton(R.string.ngr_consult_consultation_huifuyijian, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveMeetReport_SaveMeetReportNewAction.Param1 reportParam = new SaveMeetReport_SaveMeetReportNewAction.Param1();
                reportParam.meetReport = commentEdit.getText().toString();
                reportParam.reportImgs = reportImgs;
                if (meetClinicResult != null) {
                    if (meetClinicResult.getExeDepart() != null) {
                        reportParam.exeDepart = meetClinicResult.getExeDepart();
                    }
                    reportParam.exeDoctor = meetClinicResult.getExeDoctor();
                    reportParam.exeOrgan = meetClinicResult.getExeOrgan();
                    reportParam.meetClinicResultId = meetClinicResult.getMeetClinicResultId();
                } else {
                    reportParam.exeDepart = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment();
                    reportParam.exeDoctor = AppSession.doctor.doctorId;
                    reportParam.exeOrgan = AppSession.doctor.getOrgan();
                    reportParam.meetClinicResultId = meetClinicResultId;
                }
                SaveMeetReport_SaveMeetReportNewAction meetReportAction = new SaveMeetReport_SaveMeetReportNewAction(ConsultationReplyActivity.this,
                        reportParam);
                meetReportAction.setSuccessListener(saveAndSendCallback);
                meetReportAction.setFailureListener(failCallback);
                meetReportAction.saveMeetReport();
            }
        }).create().show();
    }

    /**
     * Shows a one-time hint popup next to the photo grid; the preference flag keeps it from
     * showing again.
     */
    private void showPhotoGuide() {
        boolean isShowed = PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_ADVICE_PHOTO_GUIDE, false);
        if (isShowed) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.ngr_consult_layout_acvice_photo_guide, null);
        PopupWindow puw = new PopupWindow(this);
        puw.setContentView(view);
        puw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        puw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        puw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        puw.setOutsideTouchable(true);

        int[] location = new int[2];
        replyGridView.getLocationOnScreen(location);
        // The popup is placed 80dp right and 15dp below the grid's top-left corner on screen.
        puw.showAtLocation(replyGridView, Gravity.NO_GRAVITY, location[0] + DisplayUtils.dpToPx(80.0F), location[1] + DisplayUtils.dpToPx(15.0F));
        PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_ADVICE_PHOTO_GUIDE, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        showPhotoGuide();
    }

    /**
     * Checks whether a photo entry is a server file id; the pattern allows zero digits, so an
     * empty string also counts as numeric.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the soft keyboard attached to the reply field's window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }
}
