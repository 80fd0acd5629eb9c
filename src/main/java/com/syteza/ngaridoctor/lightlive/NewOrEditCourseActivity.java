/*
 * Lets a doctor create a course, or edit an existing course or draft, and then submit it to the
 * server or save it as a draft. In new-course mode one organ-configuration request fills the price
 * hint and the cover and card material lists. In edit mode loadCourse fills the form from the
 * course-info request and then loads the same configuration. For in-person courses (isLine),
 * submit opens NgrLightliveActivitySetInfoActivity, which posts a props list back through
 * EventBus, and that event triggers createOrUpdateCourse. Other courses go straight to
 * createOrUpdateCourse, and both paths build the payload with buildCourseBean from fields shared
 * across the class: coverPhoto, cardPhoto, speakerPhoto, labels, courseProps and the saveAsDraft
 * and pendingSave flags.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.lightlive.adapter.NewLabelAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.bean.CourseCoverBean;
import com.syteza.ngaridoctor.lightlive.bean.CoursePropsInitData;
import com.syteza.ngaridoctor.lightlive.bean.CoursePropsPage;
import com.syteza.ngaridoctor.lightlive.bean.Label;
import com.syteza.ngaridoctor.lightlive.https.CourseConfigService_getCourseParamForDoctorRequest;
import com.syteza.ngaridoctor.lightlive.https.CourseDraftApi;
import com.syteza.ngaridoctor.lightlive.https.LiveCoursePropsService_findLiveCoursePropsByCourseIdRequest;
import com.syteza.ngaridoctor.lightlive.https.Live_createOrUpdateCourseRequest;
import com.syteza.ngaridoctor.lightlive.https.Live_getAppLiveCourseInfoRequest;
import com.syteza.ngaridoctor.lightlive.https.Live_getAppLiveCourseInfoResponse;
import com.syteza.ngaridoctor.lightlive.https.response.CourseConfigService_getCourseParamForDoctorResponse;
import com.syteza.ngaridoctor.lightlive.https.response.FindLiveCoursePropsByCourseIdResponse;
import com.syteza.ngaridoctor.lightlive.https.response.Live_createOrUpdateCourseResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class NewOrEditCourseActivity extends SysFragmentActivity implements View.OnClickListener {
    private EditText nameEdit, addressEdit, introEdit, speakerNameEdit, speakerIntroEdit, priceEdit;
    private ImageView coverImage, cardImage, picImage, dateImage;
    private Button commitButton, draftButton;
    private TextView dateView, hintPriceView, hintCoverView, hintPicView, hintNameView;
    private LinearLayout dateLayout, priceLayout, speakerNameLayout, speakerIntroLayout;
    /**
     * 2 for an in-person course (isLine) and 1 otherwise, set in resloveIntent; it is sent in the
     * bean and decides the boolean passed to InvitationWebActivity.
     */
    private int liveType;
    private SpinnerPopup coverPopup, cardPopup;
    private RecyclerView cardList, coverList;
    private LinearLayout coverLayout, cardLayout, lessonDocLayout, addressLayout, introLayout;
    /**
     * Organ configuration that arrives asynchronously; buildCourseBean reads its liveCoursePrice
     * and submit reads its liveCoursePropsList, so those paths need this response to have arrived.
     */
    private CourseConfigService_getCourseParamForDoctorResponse courseParam;
    private BaseRecyclerViewAdapter<CourseCoverBean> coverAdapter, cardAdapter;
    /**
     * Comes from the intent, but the EventBus handlers below also flip it: false after a props
     * list arrives, true after a CoursePropsPage with count 0.
     */
    private boolean isLine;
    /**
     * Non-null switches hasUnsavedChanges to comparing against the loaded course; it is filled
     * from the "response" extra and then replaced when loadCourse succeeds.
     */
    private Live_getAppLiveCourseInfoResponse courseInfo;
    private Doctor doctor;
    /**
     * speakerPhoto starts as "" so that hasUnsavedChanges treats the photo as unchanged until a
     * value is loaded or uploaded.
     */
    private String startTime, coverPhoto, cardPhoto, speakerPhoto = "", eventPhoto, doctorInfo;
    /**
     * 0 while the speaker photo is the doctor's own photo, 1 after an upload or when the loaded
     * course uses a different photo; it is sent as bean.speakerPhotoType.
     */
    private int speakerPhotoType = 0;
    private RecyclerView labelRecycler;
    private ConfirmDialog exitDialog;
    private int courseId;
    private ScrollView scrollView;
    private Dialog addLabelDialog;
    private List<Label> labels;
    private NewLabelAdapter labelAdapter;
    /**
     * Props list received from the set-info screen or a CoursePropsPage; when non-null it becomes
     * bean.liveCoursePropsList.
     */
    private ArrayList<CoursePropsInitData> courseProps;
    /**
     * Message 1 toggles the soft keyboard; showAddLabelDialog sends it 200 ms after showing the
     * dialog, once the label field is on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    };
    /**
     * True only while the exit dialog's save button runs submit() synchronously; it makes submit
     * call createOrUpdateCourse directly for in-person courses instead of opening the set-info
     * screen.
     */
    private boolean pendingSave=false;
    /**
     * Each successful configuration response appends one entry per material, and the popups'
     * adapters render these lists in place.
     */
    private ArrayList<CourseCoverBean> coverBeans = new ArrayList<>();
    private ArrayList<CourseCoverBean> cardBeans = new ArrayList<>();
    /**
     * The cover and card preselected in new-course mode, kept so hasUnsavedChanges can tell
     * whether the user changed them.
     */
    private String defaultCoverPhoto, defaultCardPhoto;

    /**
     * Handles the speaker-photo upload: it first requires the text "success":true in the raw body,
     * then reads record.fileId. A non-empty id is shown in picImage and stored as speakerPhoto
     * with type 1; a JSON error is only printed.
     */
    private ResponseHandler.SuccessListener uploadCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                if (responseInfo.result.indexOf("\"success\":true") == -1) {
                    return;
                }

                JSONObject json = new JSONObject(responseInfo.result);
                json = json.getJSONObject("record");
                String photoPath = json.getString("fileId");
                if (!StringUtils.isEmpty(photoPath)) {
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + photoPath + SysImageSizeConfig.DoctorAvatar.toString()).centerCrop().into(picImage);
                    speakerPhoto = photoPath;
                    speakerPhotoType=1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by the draft button and by both exit-dialog save buttons; while it is true,
     * createOrUpdateCourse leaves draftFlag unset.
     */
    private boolean saveAsDraft=false;


    /**
     * Launches without a response extra; when courseImportId is zero or more, initViews treats the
     * screen as an edit and calls loadCourse.
     */
    public static void start(Context context, int courseImportId, boolean isLine) {
        Intent intent = new Intent(context, NewOrEditCourseActivity.class);
        intent.putExtra("courseId", courseImportId);
        intent.putExtra("isLine", isLine);
        context.startActivity(intent);
    }

    /**
     * The response extra fills courseInfo right away, so hasUnsavedChanges compares against it
     * until loadCourse replaces it.
     */
    public static void startWithResponse(Context context, int courseImportId, Live_getAppLiveCourseInfoResponse response, boolean isLine) {
        Intent intent = new Intent(context, NewOrEditCourseActivity.class);
        intent.putExtra("courseId", courseImportId);
        intent.putExtra("response", response);
        intent.putExtra("isLine", isLine);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_newcourse);
        // The logged-in doctor supplies the organ id for the configuration requests, the default
        // speaker name and photo, and the id for photo uploads.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        initViews();
        // Registration lets the onEventMainThread handlers receive photo and props events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The action-bar navigation button goes through the same unsaved-changes check as the back
        // key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

    }

    /**
     * Finishes at once when nothing changed. Otherwise it shows a confirm dialog that is built
     * once and cached, so the variant picked on the first show is the one reused later. A
     * published course (courseStatus above 0) saves through submit, and any other course saves
     * through saveDraft.
     */
    private void showExitDialog(){
        if(hasUnsavedChanges()){
            if(exitDialog==null){
                if(courseInfo!=null&&courseInfo.course.courseStatus>0){//不是草稿阶段编辑时候提示保存旧数据
                    exitDialog=new ConfirmDialog.AlertDialogBuilder(this).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // submit reads both flags before any asynchronous step, so resetting
                            // them right after it returns is enough; pendingSave skips the
                            // set-info screen, and saveAsDraft keeps draftFlag unset.
                            pendingSave=true;
                            dialog.dismiss();
                            saveAsDraft = true;
                            submit();
                            pendingSave=false;
                            saveAsDraft = false;
                        }
                    }).setMessage("保存已编辑的内容?").create();
                }else{
                    exitDialog= new ConfirmDialog.AlertDialogBuilder(this).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // saveDraft posts through CourseDraftApi, not createOrUpdateCourse,
                            // and finishes the screen when the request succeeds.
                            saveAsDraft = true;
                            saveDraft();
                        }
                    }).setMessage("将编辑的内容保存为草稿?").create();

                }
            }
            exitDialog.show();
        }else {
            finish();
        }
    }

    /**
     * With a loaded course, each field is compared against courseInfo.course and any difference
     * returns true. With no course loaded (new mode), it returns true unless the form still holds
     * its initial state.
     */
    public boolean hasUnsavedChanges(){
        if(courseInfo!=null){
            boolean isSamePrice=true;
            // The price field is normalised the same way buildCourseBean parses it: "12元" becomes
            // 12.0, a bare "元" counts as 1, and "免费" as 0. The result is compared with == against
            // coursePrice, and an empty field counts as unchanged.
            if(!TextUtils.isEmpty(priceEdit.getText().toString())){
                String price  = this.priceEdit.getText().toString();
                if ("元".equals(price)) {
                    price = "1";
                } else {
                    price = price.replace("元", "");
                }
                price = price.replace("免费", "0");
                isSamePrice = Double.parseDouble(price) == courseInfo.course.coursePrice;
            }
            boolean isSameDate=true;
            // The server time has the form yyyy-MM-dd HH:mm:ss; dropping the last three characters
            // gives yyyy-MM-dd HH:mm, the form dateView shows.
            String oldDate=StringUtils.isEmpty(courseInfo.course.startTime) ? "" : courseInfo.course.startTime.substring(0, courseInfo.course.startTime.length() - 3);
            if(!dateView.getText().toString().equals(oldDate)){
                isSameDate=false;
            }
            boolean isSameLoc=true;
            // The address only matters for in-person courses, the only ones that show the address
            // field.
            if(isLine){
                isSameLoc=addressEdit.getText().toString().equals(""+courseInfo.course.address);
            }
            boolean isSameCourseProps=true;
            // Compared only when both lists exist. Different sizes count as a change; equal sizes
            // of 4 count as unchanged without looking at entries; any other equal size compares
            // only the last propName, for example index 4 when both lists have 5 entries.
            if(courseInfo.course.liveCoursePropsList != null&&courseProps!=null ){
                int oldSize = courseInfo.course.liveCoursePropsList.size();
                if(oldSize == courseProps.size()){
                    if(oldSize == 4){
                        isSameCourseProps=true;
                    } else {
                        isSameCourseProps = courseInfo.course.liveCoursePropsList.get(oldSize - 1).propName.equals(courseProps.get(oldSize - 1).propName);
                    }
                }else{
                    isSameCourseProps=false;
                }

            }
            boolean isSametags=true;

            // Both lists null counts as unchanged and exactly one null as changed; otherwise sizes
            // must match and each label content must equal the server tag at the same position, so
            // reordering counts as a change.
            if(!(courseInfo.course.liveCourseTabsList == null && labels ==null)){
                if(!(courseInfo.course.liveCourseTabsList != null && labels != null)){
                    isSametags=false;
                }else{
                    if(courseInfo.course.liveCourseTabsList.size() != labels.size()){
                        isSametags = false;
                    }else {
                        for (int i = 0;i <courseInfo.course.liveCourseTabsList.size();i++){
                            if(!courseInfo.course.liveCourseTabsList.get(i).equals(labels.get(i).content)){
                                isSametags=false;
                                break;
                            }
                        }
                    }

                }

            }
            boolean isSameSpeakerPhoto=true;
            // An empty speakerPhoto counts as unchanged.
            if(!StringUtils.isEmpty(speakerPhoto)){
                isSameSpeakerPhoto=(""+courseInfo.course.speakerPhoto).equals(speakerPhoto);

            }

        return !(nameEdit.getText().toString().equals("" + courseInfo.course.courseName))||
        !(introEdit.getText().toString().equals("" + courseInfo.course.courseIntroduce))||
        !isSamePrice||
        !(speakerNameEdit.getText().toString().equals("" + courseInfo.course.speakerName))||
        !(speakerIntroEdit.getText().toString().equals("" + courseInfo.course.speakerIntroduce))||
        !isSameSpeakerPhoto||
        !coverPhoto.equals("" + courseInfo.course.coursePhoto)||
        !cardPhoto.equals("" + courseInfo.course.invitationCardBackground)||
        !isSameLoc||
        !isSameDate||
        !isSameCourseProps||
        !isSametags;
        }
        //新建课程逻辑
        boolean isNewEmpty= (labels !=null ? (labels.size() == 0) : true);
        // In new mode speakerPhoto starts as doctor.photo, so only an upload makes this false.
        boolean isSameHeader =true;
        if(!StringUtils.isEmpty(speakerPhoto)){
            isSameHeader = ("" + doctor.photo).equals(speakerPhoto);
        }else{
            isSameHeader=true;
        }
        // In new-course mode, nothing counts as changed only while: all text fields are empty, the
        // speaker intro still equals the generated doctorInfo, the speaker photo is still the
        // doctor's own, the cover and card are still the ones preselected at load, and no label
        // exists. The preselected cover and card are kept in defaultCoverPhoto and
        // defaultCardPhoto.
        return  !(TextUtils.isEmpty(nameEdit.getText().toString()) &&
        TextUtils.isEmpty(dateView.getText().toString()) &&
        TextUtils.isEmpty(priceEdit.getText().toString()) &&
        TextUtils.isEmpty(introEdit.getText().toString()) &&
        TextUtils.isEmpty(speakerNameEdit.getText().toString()) &&
        speakerIntroEdit.getText().toString().equals(doctorInfo) &&
        isSameHeader &&
        TextUtils.equals(coverPhoto, defaultCoverPhoto) &&
        TextUtils.equals(cardPhoto, defaultCardPhoto) &&
                                    isNewEmpty
                                    );

    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the registration in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        courseId = intent.getIntExtra("courseId", 0);
        isLine = intent.getBooleanExtra("isLine", false);
        liveType = isLine ? 2 : 1;
        courseInfo = (Live_getAppLiveCourseInfoResponse) intent.getSerializableExtra("response");
    }

    /**
     * A label longer than five characters takes two of the grid's three columns, for example a
     * six-character label gets span 2; any other label gets 1.
     */
    private int getLabelSpan(int position, List<Label> data) {
        if (data != null && data.size() != 0) {
            if (data.get(position).content.length() > 5) {
                return 2;
            }
        }
        return 1;

    }

    private void initViews() {
        addressLayout = (LinearLayout) findViewById(R.id.llDidian);
        dateImage = (ImageView) findViewById(R.id.ivDate);
        nameEdit = (EditText) findViewById(R.id.etName);
        addressEdit = (EditText) findViewById(R.id.etDidian);
        dateView = (TextView) findViewById(R.id.tvDate);
        dateLayout = (LinearLayout) findViewById(R.id.llDate);
        priceEdit = (EditText) findViewById(R.id.etPrice);
        priceLayout = (LinearLayout) findViewById(R.id.llPrice);
        introEdit = (EditText) findViewById(R.id.etCourseIntroduce);
        introLayout = (LinearLayout) findViewById(R.id.llIntroduce);
        speakerNameEdit = (EditText) findViewById(R.id.etDocName);
        speakerNameLayout = (LinearLayout) findViewById(R.id.llDocName);
        speakerIntroEdit = (EditText) findViewById(R.id.etSpeakerIntroduce);
        speakerIntroLayout = (LinearLayout) findViewById(R.id.llDocIntroduce);
        hintPicView = (TextView) findViewById(R.id.tvHintPic);
        picImage = (ImageView) findViewById(R.id.ivPic);
        lessonDocLayout = (LinearLayout) findViewById(R.id.llLessonDoc);
        hintCoverView = (TextView) findViewById(R.id.tvHintCover);
        coverImage = (ImageView) findViewById(R.id.ivCover);
        coverLayout = (LinearLayout) findViewById(R.id.llCover);
        commitButton = (Button) findViewById(R.id.btnCommit);
        hintPriceView = (TextView) findViewById(R.id.tvHintPrice);
        hintNameView = (TextView) findViewById(R.id.tvHintName);
        cardLayout = (LinearLayout) findViewById(R.id.llCard);
        cardImage = (ImageView)findViewById( R.id.ivCard);
        draftButton = (Button)findViewById(R.id.btnSubmitDraft);
        scrollView=(ScrollView) findView(R.id.scrollView);
        labelRecycler = (RecyclerView) findViewById(R.id.rlLabel);
        // Three columns, so short labels fit three per row, and long labels take two of the three.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(NewOrEditCourseActivity.this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position at or past the end of labels gets one column, so getLabelSpan is only
                // asked about labels that exist.
                if (position >= labels.size()) return 1;
                else return getLabelSpan(position, labels);
            }
        });
        labelRecycler.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The adapter holds this same list instance, so later code adds and removes in place and
        // calls notifyDataSetChanged; the null checks at 595 and 667 only create a list when none
        // exists.
        labels = new ArrayList<>();
        labelAdapter = new NewLabelAdapter(NewOrEditCourseActivity.this, labels);
        labelRecycler.setAdapter(labelAdapter);
        labelRecycler.setItemAnimator(new DefaultItemAnimator());
        // In-person courses show the address field, and the commit button is relabelled because
        // submit then opens the set-info screen rather than saving.
        if (isLine) {
            addressLayout.setVisibility(View.VISIBLE);
            commitButton.setText("下一步");
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        // Edit mode. Opened from outside the draft list, the date cannot be changed and the price
        // is disabled. Opened from the draft list, the date row is clickable and the price gets
        // the hint watcher and the focus handling below.
        if (courseId >= 0) {//编辑
            mHintView.getActionBar().setTitle("编辑课程");
            if (!ActivityStack.hasActivity(DraftActivity.class)) {
                setClickableItems(new View[]{lessonDocLayout, commitButton, coverLayout, cardLayout, draftButton});
                priceEdit.setEnabled(false);

            } else {//草稿编辑的跳转
                setClickableItems(new View[]{lessonDocLayout, commitButton, coverLayout, cardLayout, draftButton, dateLayout});
                priceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The hint shows "元" while the typed text lacks that suffix and "1元" when
                        // the field is empty, the same price buildCourseBean uses for an empty
                        // draft price.
                        if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
                            if (!priceEdit.getText().toString().contains("元")) {
                                hintPriceView.setText("元");
                            }
                        } else {
                            hintPriceView.setText("1元");
                        }
                    }
                });
                priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On a focus change, "免费" becomes "0元" so the number can be edited. The
                        // posted runnable then puts the caret before the last character, the
                        // suffix: for "0元" (length 2) the caret goes to index 1.
                        if ((priceEdit.getText().toString()).equals("免费")) {
                            priceEdit.setText("0" + "元");

                        }
                        priceEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                priceEdit.setSelection(priceEdit.getText().toString().length() - 1);
                            }
                        });
                    }
                });

            }
            // The date arrow is hidden in edit mode.
            dateImage.setVisibility(View.INVISIBLE);
            loadCourse();

        } else {//新建
            // New-course mode: the organ configuration supplies the default price, whether the
            // price may be edited, and the cover and card materials.
            LoadingDialog.show(this);
            final CourseConfigService_getCourseParamForDoctorRequest request = new CourseConfigService_getCourseParamForDoctorRequest();
            request.organId = doctor.organ;
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable response) {
                    LoadingDialog.dismiss();
                    courseParam = (CourseConfigService_getCourseParamForDoctorResponse) response;
                    // "#.#" keeps at most one decimal, so 9.5 shows as "9.5元" and 10.0 as "10元".
                    priceEdit.setEnabled(courseParam.canModifyLiveCoursePrice);
                    hintPriceView.setText(new DecimalFormat("#.#").format(courseParam.liveCoursePrice) + "元");
                    hintPriceView.setText(new DecimalFormat("#.#").format(courseParam.liveCoursePrice) + "元");

                    // Both material lists need at least one entry, because get(0) below and
                    // nextInt(size) need one. The first cover is preselected, and both the applied
                    // and the staged index start at 0.
                    for (String photo : courseParam.sysCourseMaterials) {
                        CourseCoverBean coverBean = new CourseCoverBean();
                        coverBean.photo = photo;
                        coverBean.isCheck = false;
                        coverBeans.add(coverBean);
                    }
                    coverIndex = 0;
                    coverBeans.get(coverIndex).isCheck = true;
                    checkedCoverIndex = coverIndex;
                    coverPhoto = coverBeans.get(coverIndex).photo;
                    defaultCoverPhoto = coverPhoto;
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + coverPhoto + SysImageSizeConfig.DoctorAvatar.toString()).placeholder(R.drawable.ngr_lightlive_live_03).centerCrop().into(coverImage);
                    for (String photo : courseParam.invitationCardMaterials) {
                        CourseCoverBean cardBean = new CourseCoverBean();
                        cardBean.photo = photo;
                        cardBean.isCheck = false;
                        cardBeans.add(cardBean);
                    }
                    // The card is chosen at random, for example index 0, 1 or 2 out of 3
                    // materials, and is kept as defaultCardPhoto for the unsaved-changes check.
                    cardIndex = (new Random()).nextInt(cardBeans.size());
                    cardBeans.get(cardIndex).isCheck = true;
                    cardPhoto = cardBeans.get(cardIndex).photo;
                    defaultCardPhoto = cardPhoto;
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + cardPhoto + SysImageSizeConfig.DoctorAvatar.toString()).placeholder(R.drawable.ngr_lightlive_live_03).centerCrop().into(cardImage);

                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errcode, String errmsg) {
                    LoadingDialog.dismiss();
                }
            });
            mHintView.getActionBar().setTitle("新建课程");
            setClickableItems(new View[]{dateLayout, lessonDocLayout, coverLayout, commitButton, cardLayout,draftButton});
            // Builds the default speaker introduction: organ text, department and professional
            // title, then the personal introduction and specialty, each with its own prefix.
            // hasUnsavedChanges treats this exact text as unchanged.
            UserInfoResponse.Properties properties = AppSession.getInstance().getLoginUser().getBody().getProperties();
            doctorInfo = "";
            String department = "";
            if (properties.getEmployment() != null) {
                department = properties.getEmployment().getDepartmentText();
            }
            if (!TextUtils.isEmpty(properties.getDoctor().getOrganText() + properties.getDoctor().organProfessionText)) {
                doctorInfo = doctorInfo + properties.getDoctor().getOrganText() + department + properties.getDoctor().getProTitleText() ;
            }
            if (!TextUtils.isEmpty(properties.getDoctor().introduce)) {
                doctorInfo = doctorInfo + "   " + "个人介绍：" + properties.getDoctor().introduce;
            }
            if (!TextUtils.isEmpty(properties.getDoctor().domain.trim())) {
                doctorInfo = doctorInfo + "   " + "擅长领域 ：" + properties.getDoctor().domain;
            }
            speakerIntroEdit.setText(doctorInfo);
            // The speaker defaults to the doctor: their photo with type 0, and their name shown as
            // a hint that the name watcher clears while the user types a name.
            speakerPhoto = doctor.photo;
            hintNameView.setText(doctor.name);
            Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + speakerPhoto + SysImageSizeConfig.DoctorAvatar.toString()).placeholder("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female).centerCrop().into(picImage);
            priceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Unlike the draft watcher, this shows "元" for any non-empty text, because in
                    // new mode buildCourseBean parses the plain number typed here.
                    if (!TextUtils.isEmpty(s)) {
                        hintPriceView.setText("元");
                    } else {
                        hintPriceView.setText("1元");
                    }
                }
            });
            speakerNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // buildCourseBean falls back to doctor.name when the speaker name is empty,
                    // and this hint shows that fallback.
                    if (!TextUtils.isEmpty(s)) {
                        hintNameView.setText("");
                    } else {
                        hintNameView.setText(doctor.name);
                    }
                }
            });
        }
    }

    public void showAddLabelDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View view = View.inflate(this, R.layout.ngr_lightlive_dialog_addlabel, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        Button button = (Button) view.findViewById(R.id.button);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLabelDialog.dismiss();

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    return;
                }

                Label label = new Label();
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]*");
                Matcher m = p.matcher(content);
                if (m.matches() == false) {
                    ToastHelper.show("标签仅支持输入汉字", Toast.LENGTH_SHORT);
                } else {
                    addLabelDialog.dismiss();
                    label.content = content;
                    if (labels == null) labels = new ArrayList<>();
                    labels.add(label);
                    labelAdapter.notifyDataSetChanged();
                    // The grid scrolls to the new end only while there are fewer than 10 labels;
                    // the outer ScrollView always scrolls to the bottom.
                    if (labels.size() < 10) labelRecycler.scrollToPosition(labels.size());
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }

            }
        });
        builder.setView(view).create();
        // The dialog is stored so that the cancel and confirm handlers above can dismiss it.
        addLabelDialog = builder.show();
        // Delays the keyboard toggle by 200 ms through handler message 1.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Single selection: every label is cleared before the one at position is marked; position must
     * be a valid index into labels.
     */
    public void selectLabel(int position) {
        for (Label label : labels) {
            label.isCheck = false;
        }
        labels.get(position).isCheck = true;
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the label in place so the adapter's shared list stays in step.
     */
    public void removeLabel(int position) {
        labels.remove(position);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Runs two chained requests. Course info fills the form and the labels, and on success the
     * organ configuration is requested to rebuild the cover and card lists. The loading dialog
     * closes when the first request succeeds, or when either request fails.
     */
    private void loadCourse() {
        LoadingDialog.show(this);
        Live_getAppLiveCourseInfoRequest request = new Live_getAppLiveCourseInfoRequest();
        request.courseId = courseId;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                courseInfo = (Live_getAppLiveCourseInfoResponse) response;
                nameEdit.setText(courseInfo.course.courseName);
                // startTime keeps the full seconds form for the bean, while dateView shows it
                // without the last three characters.
                startTime = courseInfo.course.startTime;
                if (!StringUtils.isEmpty(startTime))
                    dateView.setText(startTime.substring(0, startTime.length() - 3));
                // A price of 0 is shown as "免费" and any other price as "#.#" plus "元", for example
                // 12.0 as "12元"; hasUnsavedChanges and buildCourseBean parse these forms back.
                if (courseInfo.course.coursePrice == 0) {
                    priceEdit.setText("免费");
                } else {
                    priceEdit.setText(new DecimalFormat("#.#").format(courseInfo.course.coursePrice) + "元");
                }
                // A published course (courseStatus above 0) cannot be saved as a draft, so the
                // draft button is hidden.
                if (courseInfo.course.courseStatus > 0) {
                    draftButton.setVisibility(View.GONE);
                }
                hintPriceView.setText("");
                introEdit.setText(courseInfo.course.courseIntroduce);
                speakerNameEdit.setText(courseInfo.course.speakerName);
                speakerIntroEdit.setText(courseInfo.course.speakerIntroduce);
                // Appending "" turns the values into strings; buildCourseBean later parses
                // cardPhoto with Integer.parseInt, so it must hold a numeric id.
                coverPhoto = courseInfo.course.coursePhoto + "";
                cardPhoto = courseInfo.course.invitationCardBackground + "";
                speakerPhoto = courseInfo.course.speakerPhoto;
                // Type 0 means the course still uses the doctor's own photo; anything else counts
                // as an uploaded photo.
                if (TextUtils.equals(speakerPhoto, doctor.photo)) {
                    speakerPhotoType = 0;
                } else {
                    speakerPhotoType = 1;
                }
                if (isLine) {
                    addressEdit.setText(courseInfo.course.address);
                }

                Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + speakerPhoto + SysImageSizeConfig.DoctorAvatar.toString()).centerCrop().placeholder(doctor.gender.equals("1")? R.drawable.doctor_male: R.drawable.doctor_female).into(picImage);
                Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + courseInfo.course.coursePhoto + SysImageSizeConfig.DoctorAvatar.toString()).centerCrop().into(coverImage);
                Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + cardPhoto + SysImageSizeConfig.DoctorAvatar.toString()).centerCrop().into(cardImage);

                CourseConfigService_getCourseParamForDoctorRequest request = new CourseConfigService_getCourseParamForDoctorRequest();
                request.organId = doctor.organ;
                // Server tags are appended to the existing labels list, which starts empty in
                // initViews.
                if (courseInfo.course.liveCourseTabsList != null) {
                    if (labels == null) labels = new ArrayList<>();
                    for (int i = 0; i < courseInfo.course.liveCourseTabsList.size(); i++) {
                        Label label = new Label();
                        label.content = courseInfo.course.liveCourseTabsList.get(i);
                        labels.add(label);
                    }
                    labelAdapter.notifyDataSetChanged();
                }
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        courseParam = (CourseConfigService_getCourseParamForDoctorResponse) response;
                        // The price is made editable from the configuration only when
                        // CoursePreviewActivity is not in the activity stack.
                        if (!ActivityStack.hasActivity(CoursePreviewActivity.class))
                            priceEdit.setEnabled(courseParam.canModifyLiveCoursePrice);
                        // The cover matching the course's coverPhoto is marked and becomes both
                        // the applied and the staged index. If none matches, coverIndex stays 0
                        // and checkedCoverIndex stays -1, which setCoverChecked handles by
                        // clearing index 0.
                        for (int i = 0; i < courseParam.sysCourseMaterials.size(); i++) {
                            CourseCoverBean coverBean = new CourseCoverBean();
                            coverBean.photo = courseParam.sysCourseMaterials.get(i);
                            if (courseParam.sysCourseMaterials.get(i).equals(coverPhoto)) {
                                coverBean.isCheck = true;
                                coverIndex = i;
                                checkedCoverIndex = i;
                            } else {
                                coverBean.isCheck = false;
                            }
                            coverBeans.add(coverBean);
                        }
                        // In edit mode no card is marked and cardIndex keeps its default of 0, so
                        // the first card click clears index 0 before marking the new one.
                        for (String photo : courseParam.invitationCardMaterials) {
                            CourseCoverBean cardBean = new CourseCoverBean();
                            cardBean.photo = photo;
                            cardBean.isCheck = false;
                            cardBeans.add(cardBean);
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errcode, String errmsg) {
                        LoadingDialog.dismiss();
                    }
                });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final PhotoEvent event) {
        if (!event.getClassName().equals(NewOrEditCourseActivity.class.getName()))
            return;
        String path = event.getMsg();
        if (!StringUtils.isEmpty(path)) {
            UploadDoctorAvatarAction action = new UploadDoctorAvatarAction(this, "cdr-img", path, doctor.getDoctorId().intValue(), 31, "photo");
            action.setSuccessListener(uploadCallback);
            action.upload();
            eventPhoto = path;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final  ArrayList<CoursePropsInitData> list) {
        Log.e("---",""+list.size());
        isLine=false;
        courseProps=list;
        if (ActivityStack.hasActivity(NgrLightliveActivitySetInfoActivity.class)) {
            createOrUpdateCourse();
        }
    }
    @SuppressWarnings("unused")
    public void onEventMainThread(final  CoursePropsPage event) {
        if(event.count==0){
            isLine=true;
            courseProps=(ArrayList<CoursePropsInitData>) event.propsList;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCommit) {
            submit();
        }else if(id==R.id.btnSubmitDraft){
            saveAsDraft=true;
            saveDraft();

        }else if (id == R.id.llDate) {
            // The picker's range runs from now to one month ahead. A time less than 30 minutes
            // (1,800,000 ms) from now is rejected with a toast; otherwise startTime keeps seconds
            // and dateView shows minutes.
            getActivity().hideSoftKeyBoard();
            TimePickerView.Builder builder = new TimePickerView.Builder(NewOrEditCourseActivity.this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (date.getTime() < (System.currentTimeMillis() + 1800000)) {
                        ToastHelper.show("课程开始时间不能为半小时以内", Toast.LENGTH_SHORT);
                        return;
                    }
                    startTime = DateUtils.formatWithPattern(date, "yyyy-MM-dd HH:mm:ss");
                    dateView.setText(DateUtils.formatWithPattern(date, "yyyy-MM-dd HH:mm"));
                }
            }).setRangDate(Calendar.getInstance(), DateUtils.getCalendarOffsetMonths(1));
            // The first flag shows the year column, which is turned on only when getCurrentMonth()
            // returns 11 or more; the last flag keeps seconds hidden in both cases.
            if (DateUtils.getCurrentMonth() >= 11) {

                builder.setType(new boolean[]{true, true, true, true, true, false});
            } else {
                builder.setType(new boolean[]{false, true, true, true, true, false});
            }
            // When a time was already chosen or loaded, the picker opens on it.
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                builder.setDate(calendar);
            }

            builder.build().show();
        } else if (id == R.id.llCover) {
            // Each popup is built on the first click and then reused, so its adapter and the state
            // of its listeners persist between openings.
            if (coverPopup != null) {
                coverPopup.showAtLocation((View) findViewById(R.id.newCourse), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                showCoverPopup();
            }
        } else if (id == R.id.llCard) {
            if (cardPopup != null) {
                cardPopup.showAtLocation((View) findViewById(R.id.newCourse), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                showCardPopup();
            }
        } else if (id == R.id.llLessonDoc) {
            // Source 0 and source 1 start PhotoActivity in modes 1 and 2. The class name is passed
            // so that the PhotoEvent it posts is accepted by onEventMainThread here.
            final String[] sources = getResources().getStringArray(R.array.source);
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setTitle("请选择照片来源");
            builder.setItems(sources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            PhotoActivity.start(getActivity(), 1, NewOrEditCourseActivity.class.getName());
                            break;
                        case 1:
                            PhotoActivity.start(getActivity(), 2, NewOrEditCourseActivity.class.getName());
                            break;
                    }

                }

            });
            builder.show();
        }


    }

    /**
     * Checks name, start time, address (in-person courses only), course introduction and speaker
     * introduction in that order, stopping with a toast at the first empty one. An empty speaker
     * name only resets the hint, because buildCourseBean falls back to the doctor's name.
     */
    private void submit() {
        if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
            Toast.makeText(this, "请输入课程名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(dateView.getText().toString().trim())) {
            Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isLine && TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入课程地点", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(introEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入课程介绍", Toast.LENGTH_SHORT).show();

            return;
        }
        if (TextUtils.isEmpty(speakerNameEdit.getText().toString().trim())) {
            hintNameView.setText(doctor.name);

        }
        if (TextUtils.isEmpty(speakerIntroEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入主讲人介绍", Toast.LENGTH_SHORT).show();

            return;
        }

        // For in-person courses there are three routes: a pending exit-dialog save sends the
        // course directly; editing a course opened from outside the draft list first fetches its
        // server props; anything else opens the set-info screen with configuration or local props.
        if (isLine) {
            if(pendingSave){
                // Without local props, the saved course's own props list is sent, so courseInfo
                // must already be loaded.
                if(courseProps==null || courseProps.size()==0){
                    courseProps=courseInfo.course.liveCoursePropsList;
                }
                createOrUpdateCourse();
            }
            else if (courseId >= 0 && !ActivityStack.hasActivity(DraftActivity.class)) {
                LiveCoursePropsService_findLiveCoursePropsByCourseIdRequest request = new LiveCoursePropsService_findLiveCoursePropsByCourseIdRequest();
                request.courseId = courseId;
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        FindLiveCoursePropsByCourseIdResponse coursePropsResult = (FindLiveCoursePropsByCourseIdResponse) response;
                        // Local props, when present, win over the fetched server props; a failed
                        // fetch leaves the user on this screen with no message.
                        NgrLightliveActivitySetInfoActivity.start(NewOrEditCourseActivity.this, courseProps!=null?courseProps: coursePropsResult);
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errcode, String errmsg) {

                    }
                });

            } else {

                // The local props are passed only if they have more entries than the
                // configuration's default list; this needs courseParam to have been loaded.
                NgrLightliveActivitySetInfoActivity.start(NewOrEditCourseActivity.this,( courseProps!=null && courseProps.size()> courseParam.liveCoursePropsList.size())?courseProps: courseParam.liveCoursePropsList);
            }
        } else {
            createOrUpdateCourse();
        }


    }

    /**
     * Posts the bean to the draft API through Rx, bound so that it is dropped when this activity
     * is destroyed. On success it posts a refresh to the draft list when that screen is in the
     * stack, and otherwise to the live-room screen. It then finishes this screen and the set-info
     * screen; an error only closes the loading dialog.
     */
    private void saveDraft() {
        LoadingDialog.show(this);
        final CourseBean bean = buildCourseBean();
        CourseDraftApi activityAction = ApiClient.getInstance().create(CourseDraftApi.class);
        activityAction
                .createOrUpdateCourseDraft(bean)
                .compose(RxSchedulers.applySchedulers(this.<Live_createOrUpdateCourseResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((Live_createOrUpdateCourseResponse) response);
                    }

                    public void handleResponse(Live_createOrUpdateCourseResponse response) {
                        LoadingDialog.dismiss();
                        if (ActivityStack.hasActivity(DraftActivity.class)) {
                            EventBus.getDefault().post(new DraftActivity.DraftRefreshEvent());
                        } else {
                            EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                        }
                        finish();
                        if (ActivityStack.hasActivity(NgrLightliveActivitySetInfoActivity.class)) {
                            ActivityStack.finishInstances(NgrLightliveActivitySetInfoActivity.class);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * Sends the course. When editing from the draft list and not saving as a draft, draftFlag
     * marks the bean. On success a non-cancelable dialog offers one button, which closes the
     * set-info screen and this one and opens the invitation page for the saved course. On failure,
     * only error code 609 shows the server message.
     */
    private void createOrUpdateCourse() {
        LoadingDialog.show(this);
        final CourseBean bean = buildCourseBean();
        Live_createOrUpdateCourseRequest request = new Live_createOrUpdateCourseRequest();
        if(ActivityStack.hasActivity(DraftActivity.class)){
            if(!saveAsDraft){
                bean.draftFlag=true;
            }
        }
        request.bean = bean;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                final Live_createOrUpdateCourseResponse courseResponse = (Live_createOrUpdateCourseResponse) response;
                // The dialog is attached to the top activity because this request can start from
                // the props event while the set-info screen is in front.
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
                builder.setCancelable(false);
                View view = View.inflate(NewOrEditCourseActivity.this, R.layout.ngr_lightlive_dialog, null);
                view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityStack.hasActivity(NgrLightliveActivitySetInfoActivity.class)) {
                            ActivityStack.finishInstances(NgrLightliveActivitySetInfoActivity.class);
                        }
                        finish();

                        // liveType 2 maps to true, the in-person flag of the invitation page.
                        InvitationWebActivity.start3(NewOrEditCourseActivity.this, courseResponse.invitationCardUrl, courseResponse.liveCourse.courseId, 1, courseResponse.liveCourse.courseName, liveType == 2 ? true : false);
                    }
                });
                builder.setView(view).create().show();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {
                LoadingDialog.dismiss();
                if (errcode == 609) {
                    ToastHelper.show(errmsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @NonNull
    private CourseBean buildCourseBean() {
        final CourseBean bean = new CourseBean();
        if(courseProps!=null){
            bean.liveCoursePropsList=courseProps;
        }
        if (courseId > 0) {
            bean.courseId = courseId;
            bean.coursePrice = courseInfo.course.coursePrice;
            if(ActivityStack.hasActivity(DraftActivity.class)) {
                if (!StringUtils.isEmpty(priceEdit.getText().toString())) {
                    String price  = this.priceEdit.getText().toString();
                    if ("元".equals(price)) {
                        price = "1";
                    }
                    bean.coursePrice = Double.parseDouble(price.replace("元","").replace("免费","0"));
                } else {
                    bean.coursePrice = 1.0;
                }
            }
        } else if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
            bean.coursePrice = Double.parseDouble(priceEdit.getText().toString());
        } else {
            bean.coursePrice = courseParam.liveCoursePrice;
        }
        bean.courseName = nameEdit.getText().toString();
        bean.liveType = liveType;
        bean.address = addressEdit.getText().toString();
        bean.startTime = startTime;
        bean.courseIntroduce = introEdit.getText().toString();
        // An empty cover or card leaves the bean's field at its default instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(coverPhoto)) {
            bean.coursePhoto = coverPhoto;
        }

        if (!TextUtils.isEmpty(cardPhoto)) {
            // The card is sent as an integer, so cardPhoto must hold a numeric id.
            bean.invitationCardBackground = Integer.parseInt(cardPhoto);
        }
        if (!TextUtils.isEmpty(speakerNameEdit.getText().toString())) {
            bean.speakerName = speakerNameEdit.getText().toString();
        } else { //主讲人姓名选填，不填则默认显示讲课老师的名字
            bean.speakerName = doctor.name;

        }
        bean.speakerIntroduce = speakerIntroEdit.getText().toString();
        bean.speakerPhoto = speakerPhoto;
        bean.speakerPhotoType = speakerPhotoType;
        // Labels are sent as their plain texts, in order, and only when at least one exists.
        if (labels != null && labels.size() != 0) {
            List<String> listLabel = new ArrayList<>();
            for (Label label : labels) {
                listLabel.add(label.content);
            }
            bean.liveCourseTabsList = listLabel;
        }
        return bean;
    }

    /**
     * A cover pick is staged in checkedCoverIndex and applied to coverIndex and coverPhoto only by
     * the tvWanCheng button. Cancel and an outside tap restore the applied cover at coverIndex.
     */
    private void showCoverPopup() {
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ngr_lightlive_pop_choose_new, null);
        coverPopup = new SpinnerPopup(this, contentView);


        coverList = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        coverList.setLayoutManager(new GridLayoutManager(NewOrEditCourseActivity.this, 3));
        coverList.setItemAnimator(new DefaultItemAnimator());
        TextView tvWanCheng = (TextView) contentView.findViewById(R.id.tvWanCheng);
        // A tap on the dimmed root counts as cancel: the popup closes and the staged check goes
        // back to the applied cover.
        contentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPopup.dismiss();
                setCoverChecked(coverIndex);
            }
        });
        tvWanCheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverIndex = checkedCoverIndex;
                coverPhoto = coverBeans.get(coverIndex).photo;
                // Only this button copies the staged index into coverIndex and loads the new cover
                // into coverImage.
                Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + coverPhoto + SysImageSizeConfig.RawImage.toString()).placeholder(R.drawable.ngr_lightlive_live_03).centerCrop().into(coverImage);
                coverPopup.dismiss();
            }
        });
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPopup.dismiss();
                setCoverChecked(coverIndex);
            }
        });
        // The adapter renders coverBeans in place, so the checks set by setCoverChecked show after
        // each notifyItemChanged.
        if (coverAdapter == null) {
            coverAdapter = new BaseRecyclerViewAdapter<CourseCoverBean>(coverBeans, R.layout.ngr_lightlive_view_choose_cover) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, CourseCoverBean item) {
                    ImageView ivPhoto = (ImageView) holder.getView(R.id.photo);
                    CheckBox chbox = (CheckBox) holder.getView(R.id.chbox);
                    View view = holder.getView(R.id.view);
                    // A checked cover shows its checkbox and a translucent white overlay; the
                    // other covers hide the checkbox and have a transparent overlay.
                    if (item.isCheck) {
                        chbox.setVisibility(View.VISIBLE);
                        chbox.setChecked(true);
                        view.setBackgroundColor(Color.parseColor("#90FFFFFF"));
                    } else {
                        chbox.setVisibility(View.INVISIBLE);
                        chbox.setChecked(false);
                        view.setBackgroundColor(Color.parseColor("#00000000"));

                    }
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + item.photo + SysImageSizeConfig.RawImage.toString()).placeholder(R.drawable.ngr_lightlive_live_03).centerCrop().into(ivPhoto);

                    return null;
                }
            };
            coverList.setAdapter(coverAdapter);
            coverAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CourseCoverBean>() {
                @Override
                public void onItemClick(View view, int position, CourseCoverBean item) {
                    setCoverChecked(position);

                }
            });
        }
        // The cover popup fills the whole screen, with its content at the bottom.
        coverPopup.setHeight(DisplayUtils.getScreenHeight());
        coverPopup.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        coverPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * coverIndex is the applied cover; checkedCoverIndex is the one staged in the popup, and it
     * stays -1 until a cover is preselected or clicked.
     */
    private int coverIndex = 0;
    private int checkedCoverIndex = -1;
    private int cardIndex;

    /**
     * Clears the previous staged check, or index 0 when nothing was staged yet, then marks
     * position and stages it. Example: with 2 staged, clicking 5 clears 2, marks 5 and sets
     * checkedCoverIndex to 5.
     */
    private void setCoverChecked(int position) {
        if (checkedCoverIndex == -1) {
            coverBeans.get(0).isCheck = false;
            coverAdapter.notifyItemChanged(0);

        } else {
            coverBeans.get(checkedCoverIndex).isCheck = false;
            coverAdapter.notifyItemChanged(checkedCoverIndex);
        }
        coverBeans.get(position).isCheck = true;
        coverAdapter.notifyItemChanged(position);
        checkedCoverIndex = position;
    }

    /**
     * A horizontal card strip where a click applies the card at once, with no confirm button: the
     * check moves, and cardIndex and cardPhoto are updated.
     */
    private void showCardPopup() {
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ngr_lightlive_pop_choose_cover, null);
        cardPopup = new SpinnerPopup(this, contentView);
        cardList = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        cardList.setLayoutManager(new LinearLayoutManager(NewOrEditCourseActivity.this, LinearLayoutManager.HORIZONTAL, false));
        cardList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.color.horizontalDivider);
        cardList.addItemDecoration(dividerItemDecoration);
        if (cardAdapter == null) {
            cardAdapter = new BaseRecyclerViewAdapter<CourseCoverBean>(cardBeans, R.layout.ngr_lightlive_view_choose_card) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, CourseCoverBean item) {
                    ImageView ivPhoto = (ImageView) holder.getView(R.id.photo);
                    CheckBox chbox = (CheckBox) holder.getView(R.id.chbox);
                    if (item.isCheck) {
                        chbox.setChecked(true);

                    } else {
                        chbox.setChecked(false);
                    }
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + item.photo + SysImageSizeConfig.RawImage.toString()).centerCrop().placeholder(R.drawable.ngr_lightlive_quesheng).into(ivPhoto);

                    return null;
                }
            };
            cardList.setAdapter(cardAdapter);
            cardAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CourseCoverBean>() {
                @Override
                public void onItemClick(View view, int position, CourseCoverBean item) {
                    // cardIndex defaults to 0, so the first click in edit mode clears index 0 even
                    // though no card was marked.
                    cardBeans.get(cardIndex).isCheck = false;
                    cardBeans.get(position).isCheck = true;
                    cardAdapter.notifyItemChanged(cardIndex);
                    cardAdapter.notifyItemChanged(position);
                    cardIndex = position;
                    // The popup closes after 500 ms so the new check is visible first; the sleep
                    // runs on a background thread and the dismiss is sent back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cardPopup.dismiss();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    cardPhoto = cardBeans.get(position).photo;
                    Glide.with(NewOrEditCourseActivity.this).load(Config.apiUrl + cardPhoto + SysImageSizeConfig.RawImage.toString()).placeholder(R.drawable.ngr_lightlive_live_03).centerCrop().into(cardImage);

                }
            });
        }
        // The card popup spans the screen width and is anchored to the bottom of the content view.
        cardPopup.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        cardPopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
