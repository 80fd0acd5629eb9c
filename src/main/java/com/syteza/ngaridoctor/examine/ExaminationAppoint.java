/*
 * Screen where a doctor confirms and submits a check appointment for one patient at a chosen check
 * source. The launch extras (source, check request, optional patient) are read by refreshData,
 * which fills the views and sends a lock request for the source. Sticky EventBus delivery and
 * direct calls both feed the two onEventMainThread handlers, which fill the diagnosis, summary and
 * patient card. Tapping submit checks patient, ID card and diagnosis, then opens SubmitPopWindow.
 * Accepting it runs submitCheck, which builds a new CheckRequest from the patient, the diagnosis,
 * the source and the session, posts it, and closes the earlier screens of the flow on success.
 */
package com.syteza.ngaridoctor.examine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.request.SubmitRequestCheck;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Diseas;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Date;

/**  新申请检查页面 需要选择病人
 */

public class ExaminationAppoint extends SysFragmentActivity {
    private TextView patientNameView;
    private TextView checkItemNameView;
    private TextView checkPointView;
    private TextView addressView;
    private TextView dateView;
    private LinearLayout selectPatientLayout;
    private ImageView patientPhotoView;
    private TextView medicalTypeView;
    private TextView remainingDaysView;
    private TextView sexAndAgeView;
    private TextView patientSignView;
    private TagFlowLayout labelsContainer;
    private LinearLayout patientInfoLayout;
    /**
     * Selected check source; supplies the time slot, source id, appoint id and order number used
     * by the date view, the lock call and submitCheck.
     */
    CheckSourcesAndCount source;
    private TextView diagnosisView;
    private LinearLayout tentativeDiagnosisLayout;
    private SysEditText summaryEditText;
    private TextView submitButton;
    /**
     * Request built by earlier screens; provides organ, item, body part, address and the memo
     * shown in the submit popup, but is not itself the object sent.
     */
    CheckRequest checkRequest;
    /**
     * Patient whose data goes into the submitted request; null until it comes from the intent or
     * an event, and onClick refuses to submit while it is null.
     */
    Patient patient;
    /**
     * Diagnosis sent as disease code; set from the incoming request when both code and name are
     * present, or from the tentative diagnosis screen result.
     */
    Diseas diagnosis;
    private SubmitPopWindow submitPopWindow;

    /**
     * Entry point; the extra keys must match the ones read in refreshData, and all three objects
     * travel as Serializable extras. A null patient leaves the choice to the user on this screen.
     */
    public static void launch(Context context, CheckRequest checkRequest,
                              Patient patient, CheckSourcesAndCount source) {
        Intent intent = new Intent(context, ExaminationAppoint.class);
        intent.putExtra("sourcesAndCount", source);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", checkRequest);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews already calls refreshData, so the intent's request and patient are applied
        // before sticky registration; a sticky event delivered afterwards overwrites them.
        initViews();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets refreshData read the new extras; without it getIntent
        // would still return the first launch intent.
        setIntent(intent);
        refreshData();
    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examinationappoint);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        summaryEditText = (SysEditText) findViewById(R.id.tv_summary);
        diagnosisView = (TextView) findViewById(R.id.tv_diagnosis);
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientInfo);
        labelsContainer = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        patientSignView = (TextView) findViewById(R.id.tv_patinetsign);
        sexAndAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        remainingDaysView = (TextView) findViewById(R.id.tv_remaining_days);
        medicalTypeView = (TextView) findViewById(R.id.tv_Patient_medical_type);
        patientNameView = (TextView) findViewById(R.id.tv_Patient_name);
        patientPhotoView = (ImageView) findViewById(R.id.iv_patient_photo);
        selectPatientLayout = (LinearLayout) findViewById(R.id.ll_select_patient);
        dateView = (TextView) findViewById(R.id.tv_date);
        addressView = (TextView) findViewById(R.id.tv_address);
        checkPointView = (TextView) findViewById(R.id.tv_Checkpoint);
        checkItemNameView = (TextView) findViewById(R.id.tv_name);
        tentativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_to_tentative_diagnosis);

        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_examin_appointment));
        // These ids and views are the ones onClick below distinguishes: diagnosis row,
        // select-patient row, patient card and submit button.
        setClickableItems(new int[]{R.id.ll_to_tentative_diagnosis,R.id.ll_select_patient});
        setClickableItems(new View[]{patientInfoLayout, submitButton});
        refreshData();
        // The toolbar's back arrow goes through the same exit confirmation as the system back key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                showExitDialog();
            }
        });

    }

    /**
     * Asks the server to lock the current source for the logged-in doctor, on the io scheduler
     * with callbacks on the main thread. refreshData calls it every time, so each new intent sends
     * another lock request.
     */
    private void loadCheckSources() {

        ApiClient.getInstance()
                .create(CheckApi.class)
                .lockCheckSource(source.getChkSourceId(), Integer.valueOf(AppSession.doctorId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onSuccess(@NonNull String json) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {


                    }


                });
    }


    @Override
    public void onBackPressed() {
        // An open submit popup is closed first; only a second back press reaches the exit
        // confirmation.
        if (submitPopWindow != null && submitPopWindow.isShowing()) {
            submitPopWindow.dismiss();
        } else {
            showExitDialog();
        }

    }

    private void showExitDialog() {

        // Only the confirm button finishes the screen; the cancel listener leaves everything as it
        // is.
        ConfirmDialog.show(this, "退出将不保存预约记录，确定退出吗?", new DialogClickListener() {
            @Override
            public void onClick() {
                ExaminationAppoint.this.finish();
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Fields are overwritten only when the matching extra is present, so a new intent lacking an
     * extra keeps the earlier value. The first launch must carry both source and check request,
     * because the lines after these checks read from them.
     */
    private void refreshData() {
        CheckSourcesAndCount sources = (CheckSourcesAndCount) getIntent().getSerializableExtra("sourcesAndCount");
        if (sources != null) {
            this.source = sources;
        }
        CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        if (checkRequest != null) {
            this.checkRequest = checkRequest;
            // Same handler that sticky events reach, called directly so the intent's request fills
            // diagnosis and summary.
            onEventMainThread(this.checkRequest);
        }
        dateView.setText(DateUtils.getShortWeekdayName(source.getStartTime()));
        addressView.setText(this.checkRequest.checkAddr);
        checkItemNameView.setText(this.checkRequest.getCheckItemName());
        checkPointView.setText(this.checkRequest.getBodyPartName());
        Patient patient = (Patient) getIntent().getSerializableExtra("patient");
        if (patient != null) {
            // A patient passed in by the caller is fixed: making the card non-clickable stops
            // onClick from opening patient selection through it.
            patientInfoLayout.setClickable(false);
            this.patient = patient;
            onEventMainThread(this.patient);
        }
        loadCheckSources();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerSticky in onCreate so the finished activity gets no more events.
        EventBus.getDefault().unregister(this);
        LogUtils.e("-------------------------------------onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a diagnosis only when both ICD-10 code and name are non-empty; otherwise any
     * diagnosis already chosen stays. The purpose text is put into the summary field, which
     * submitCheck sends as the disease history.
     */
    public void onEventMainThread(CheckRequest checkRequest) {
        if (!TextUtils.isEmpty(checkRequest.diseaseCode) && !TextUtils.isEmpty(checkRequest.getDisease())) {//将入口带过来的进行赋值
            diagnosis = new Diseas();
            diagnosis.setIcd10(checkRequest.diseaseCode);
            diagnosis.setDiseasName(checkRequest.getDisease());
            diagnosisView.setText(diagnosis.getDiseasName());
        }
        // Removing the sticky event stops EventBus from delivering the same request again on a
        // later sticky registration.
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
        summaryEditText.setText(checkRequest.getPurpose());
    }


    public void onEventMainThread(Patient patient) {
        EventBus.getDefault().removeStickyEvent(Patient.class);
        this.patient = patient;
        // With no ID card on the given patient, the full record is fetched by MPI id and only its
        // ID card is copied in. The call is asynchronous, so the ID card check on submit sees
        // whatever has arrived by then.
        if (StringUtils.isEmpty(this.patient.getIdcard())){
            PatientService_GetPatientByMpiId api = new PatientService_GetPatientByMpiId();
            api.mpiid = this.patient.getMpiId();
            JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable arg1) {
                    try {
                        Patient p = (Patient)arg1;
                        ExaminationAppoint.this.patient.setIdcard(p.getIdcard());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int arg0, String arg1) {

                }
            });
        }
        patientInfoLayout.setVisibility(View.VISIBLE);
        SpannableTextHelper.applyAppearanceSpans(patientNameView, this.patient.getPatientName() + "  ", this.patient.getPatientTypeText(), R.style.styleText1Big, R.style.styleText2Small);
        medicalTypeView.setText(StringUtils.isEmpty(this.patient.getPatientTypeText()) ? "" : this.patient.getPatientTypeText());
        // Once a patient is shown the select-patient row is hidden; the card takes its place and
        // stays tappable unless the patient came from the intent.
        selectPatientLayout.setVisibility(View.GONE);
        if (this.patient.getSignFlag()) {
            patientSignView.setVisibility(View.VISIBLE);
        } else {
            patientSignView.setVisibility(View.GONE);
        }
        // Birthday must match yyyy-MM-dd; if parsing or age calculation throws, the exception is
        // caught and the age text stays as before.
        Date date = DateUtils.parseDateWithPattern(this.patient.getBirthday(), "yyyy-MM-dd");
        try {
            sexAndAgeView.setText(DateUtils.calculateAge(date));
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Sex code "1" gets the boy icon and its background; every other value, null included,
        // falls to the girl icon.
        if ("1".equals(this.patient.getPatientSex())) {
            Drawable left = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_genderboy);
            // setCompoundDrawables draws with the drawable's own bounds, so without setting them
            // to the intrinsic size the icon would have zero size.
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            sexAndAgeView.setCompoundDrawables(left, null, null, null);
            sexAndAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
        } else {
            Drawable left = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_gendergirl);
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            sexAndAgeView.setCompoundDrawables(left, null, null, null);
            sexAndAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);
        }
        PatientAvatarLoader.loadPatientAvatar(this,this.patient, patientPhotoView);
        // Structured labels win over plain label names; with neither, the container is cleared so
        // tags of a previously shown patient do not remain.
        if (CollectionUtils.isNotEmpty(this.patient.getLabels())) {
            PublicTagView.showLabels(labelsContainer, this.patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(this.patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsContainer, this.patient.getLabelNames());
        } else {
            labelsContainer.removeAllViews();
        }

        // Remaining time shows only for signed patients; a value containing the month character
        // gets the secondary text color, any other value orange.
        if (this.patient.getSignFlag() && !TextUtils.isEmpty(this.patient.getRemainDates())) {
            remainingDaysView.setText(this.patient.getRemainDates());
            if (this.patient.getRemainDates().contains("月")) {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            } else {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.textColorOrange));

            }
        } else {
            remainingDaysView.setText("");
        }
        if (CollectionUtils.isNotEmpty(this.patient.getLabels())) {
            PublicTagView.showLabels(labelsContainer, this.patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(this.patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsContainer, this.patient.getLabelNames());
        } else {
            labelsContainer.removeAllViews();
        }
    }

    /**
     * Assumes onClick's checks have passed: patient and diagnosis non-null. A fresh request is
     * filled from three sources: patient fields, this screen's inputs plus the incoming request's
     * item data, and the source's slot data plus the doctor's session.
     */
    private void submitCheck() {

        mHintView.showLoading();
        CheckRequest request = new CheckRequest();
        SubmitRequestCheck api = new SubmitRequestCheck();
        api.add(request);
        // 填入病人信息
        request.setMpiid(patient.getMpiId());
        request.setPatientName(patient.getPatientName());
        request.setPatientSex(patient.getPatientSex());
        request.setPatientType(patient.getPatientType());
        request.setCertId(patient.getIdcard());
        request.setMobile(patient.getMobile());

        // 填入申请检查信息
        request.setDisease(diagnosisView.getText().toString());
        // Purpose is sent as a single space; the typed summary goes into the disease history field
        // instead.
        request.setPurpose(" ");
        request.setDiseasesHistory(summaryEditText.getText().toString());
        request.setOrganId(checkRequest.getOrganId());
        request.setCheckType(checkRequest.getCheckType());
        request.setExaminationTypeName(checkRequest.getExaminationTypeName());
        request.organItemId = checkRequest.organItemId;
        request.setCheckItemName(checkRequest.getCheckItemName());
        request.setCheckBody(checkRequest.getCheckBody());
        request.setBodyPartName(checkRequest.getBodyPartName());
        request.setCheckAppointId(source.getCheckAppointId());
        request.setChkSourceId(source.getChkSourceId());
        request.setWorkType(source.getWorkType());
        // Start date and check date both take the source's start time; end date takes its end
        // time.
        request.setStartDate(source.getStartTime());
        request.setCheckDate(source.getStartTime());
        request.setEndDate(source.getEndTime());
        request.setOrderNum(source.getOrderNum());
        request.setRequestOrgan(AppSession.getInstance().doctor.getOrgan());
        request.setRequestDepartId(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
        request.setRequestDoctorId(Integer.valueOf(AppSession.doctorId));
        request.diseaseCode = diagnosis.getIcd10();

        JsonHttpUtil.getRequest(api, new JsonHttpUtil.StringCallback() {

            @Override
            public void onResult(String arg1) {
                EventStatistics.onEvent(ExaminationAppoint.this, "NRD_Check_success");
                mHintView.hideLoading();
                EventBus.getDefault().post(new RefreshEvent());
                // Earlier flow screens are finished before a new detail screen may open, so an
                // older detail screen does not stay on the stack beneath it.
                ActivityStack.finishActivities(ExaminationDetailActivity.class);
                ActivityStack.finishActivities(SelectExaminationType.class); ActivityStack.finishActivities(SelectExaminationSource.class);//提交成功后，finish挂号和检查页面
                if (!StringUtils.isEmpty(arg1)) {
                    // The response is read as the new request id; e.g. "1024" opens detail for id
                    // 1024, while an empty or non-numeric body opens nothing and the screen still
                    // closes.
                    if (StringUtils.isNumeric(arg1)) {
                        int reqMappingId = Integer.parseInt(arg1);
                        openCheckDetail(reqMappingId);
                    }
                }
                ActivityStack.finishActivities(SelectHospistalExaminationActivity.class);
                ExaminationAppoint.this.finish();
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                mHintView.hideLoading();
                // Only codes of 600 and above show the server message, in a non-cancelable dialog
                // closed by OK; lower codes just hide the loading indicator.
                if (code >= 600) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ExaminationAppoint.this);
                    builder.setMessage(msg);
                    builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }

        });
    }

    private void openCheckDetail(int checkId) {
        Intent intent = new Intent(ExaminationAppoint.this, ExaminationDetailActivity.class);
        intent.putExtra("checkRequestId", checkId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the tentative diagnosis launch in onClick; a cancelled result
        // leaves the current diagnosis unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("chubuzhenduan", "-----onActivityResult");
            // The chosen diagnosis replaces any built from the incoming request, so its ICD-10
            // code is what submitCheck sends.
            diagnosis = (Diseas) data.getExtras().get("zhenduan");
            diagnosisView.setText(diagnosis.getDiseasName());
        }
    }




    //自定义popwindow
    public class SubmitPopWindow extends PopupWindow {
        private TextView acceptButton;
        private View cancelButton;
        private View contentView;
        private TextView noticeView;
        private View outSpaceView;

        /**
         * Bottom sheet asking the doctor to accept the notice; cancel and the area outside the
         * sheet both dismiss it, while accept runs the caller's listener. As an inner class it
         * holds the activity.
         */
        public SubmitPopWindow(Activity activity, ClickListener itemsOnClick) {
            super(activity);
            // 获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 获取布局View
            contentView = inflater.inflate(R.layout.ngr_examine_view_submit_popwindow, null);

            acceptButton = (TextView) contentView.findViewById(R.id.accpet_submit);
            noticeView = (TextView) contentView.findViewById(R.id.notice);
            cancelButton = contentView.findViewById(R.id.cancel);
            outSpaceView = contentView.findViewById(R.id.out_space);
            cancelButton.setOnClickListener(new ClickListener() {

                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            outSpaceView.setOnClickListener(new ClickListener() {

                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });

            acceptButton.setOnClickListener(itemsOnClick);

            // 设置弹出窗体的View
            this.setContentView(contentView);
            // 设置弹出窗体的宽
            this.setWidth(-1);
            // 设置弹出窗体的高
            this.setHeight(-2);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.popupAnimationFromBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x60000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            // 消费弹出窗体内容上的触摸事件
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    contentView.findViewById(R.id.pop_layout).getTop();
                    event.getY();
                    event.getAction();
                    // Returning true consumes touches that land on the content view itself.
                    return true;
                }
            });
        }

        /**
         * Text goes through formatText, so null or empty shows as blank and "<br>" becomes a line
         * break.
         */
        public void setNotice(String text) {
            noticeView.setText(formatText(text));
        }
    }

    /**
     * Example: "Fast before check<br>Bring card" becomes two lines; null or empty input yields ""
     * instead of throwing.
     */
    private String formatText(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return text.replace("<br>", "\n");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A new popup is created each time, showing the request's memo. Accepting starts submitCheck,
     * which shows loading first, then dismisses the popup.
     */
    private void showSubmitPopup() {
        submitPopWindow = new SubmitPopWindow(this, new ClickListener() {

            @Override
            public void onClickInternal(View v) {
                submitCheck();
                submitPopWindow.dismiss();
            }
        });
        submitPopWindow.setNotice(checkRequest.memo);
        submitPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the root layout at bottom center, so the sheet rises from the screen bottom
        // whatever view was tapped.
        submitPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_submit) {
            // Checks run in order and stop at the first failure: patient chosen, ID card valid,
            // then diagnosis text and object both present.
            if (patient == null) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_choose_patient));
                return;
            }
            if (!PatientValidator.validatePatientIdcard(patient, getActivity())) {
                return;
            }

            if (TextUtils.isEmpty(diagnosisView.getText()) || diagnosis == null) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_input_diagnoses));
                return;
            }
            showSubmitPopup();
        } else if (vId == R.id.ll_to_tentative_diagnosis) {// 跳转涉及拟诊
            Intent intent = new Intent(this, TentativeDiagnosisActivity.class);
            startActivityForResult(intent, 1);
        } else if (vId == R.id.ll_select_patient || vId == R.id.ll_patientInfo) {
            // The summary is cleared before choosing another patient, so text written for the
            // previous one is not sent as that patient's history.
            summaryEditText.setText("");
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
        }
    }
}
