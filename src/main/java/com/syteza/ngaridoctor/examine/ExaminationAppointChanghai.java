/*
 * Screen where a doctor fills in and submits an examination appointment request for one patient.
 * The source CheckRequest and Patient arrive as intent extras or through the two onEventMainThread
 * handlers, which fill the form and the patient card. The doctor picks a diagnosis through
 * TentativeDiagnosisActivity (request code 1) and types the complaint and history. onClick then
 * checks the input and opens SubmitPopupWindow, whose confirm button runs submitCheck. submitCheck
 * copies the form, the source request and the session doctor into a new CheckRequest and posts it.
 * On success it closes the earlier selection screens and opens the new request's detail page.
 */
package com.syteza.ngaridoctor.examine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.sys.component.edittext.SysEditTextCustom;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.request.SubmitRequestCheck;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Diseas;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.Date;

/**
 * 预约检查申请页面
 */
public class ExaminationAppointChanghai extends SysFragmentActivity {
    /**
     * Source request chosen on earlier screens. It supplies the address, item, body part, organ
     * and type copied into each submission, and its memo becomes the popup notice.
     */
    CheckRequest checkRequest;


    /**
     * Patient the request is for. The submit button refuses to continue while this is null.
     */
    Patient patient;

    /**
     * Chosen diagnosis, built from the source request's code and name or returned by
     * TentativeDiagnosisActivity. Submission reads its ICD-10 code, so onClick requires it to be
     * non-null.
     */
    Diseas diagnosis;
    /**
     * Kept as a field so onBackPressed can close an open popup instead of asking to exit.
     */
    private SubmitPopupWindow submitPopup;

    private TextView submitView;//提交
    private SysEditText summaryEdit;//检查摘要
    private SysEditText mainComplainEdit;//主诉
    private SysEditText historyEdit;//现病史
    private SysEditText methodEdit;//相关病史和诊疗经过


    private TextView diagnosisText;//诊断名称
    private LinearLayout patientInfoLayout;//患者信息

    /* patient info */
    private TagFlowLayout labelsLayout;//标签
    private TextView signText;//已签约
    private TextView sexAndAgeText;
    private TextView remainingDaysText;
    private TextView patientTypeText;
    private TextView patientNameText;
    private ImageView patientPhoto;
    private LinearLayout selectPatientLayout;

    private TextView dateText;//检查日期
    private TextView addressText;//检查地点
    private TextView bodyPartText;//检查部位
    private TextView checkItemText;//检查项目名称

    private LinearLayout tentativeDiagnosisLayout;


    /**
     * The extra keys "patient" and "checkRequest" must match the ones loadIntentData reads.
     * Passing a null patient leaves the patient card clickable so one can be chosen later.
     */
    public static void start(Context context, CheckRequest request, Patient patient) {
        Intent intent = new Intent(context, ExaminationAppointChanghai.class);
        intent.putExtra("patient", patient);
        intent.putExtra("checkRequest", request);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads the intent before registerSticky runs. The handlers it calls remove the
        // sticky CheckRequest and Patient events, so a stale sticky copy is not delivered
        // afterwards over the intent data.
        initViews();
        com.ypy.eventbus.EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in loadIntentData would still return the first intent and
        // ignore the new extras.
        setIntent(intent);
        loadIntentData();
    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examinationchanghai);

        submitView = (TextView) findViewById(R.id.tv_submit);
        summaryEdit = (SysEditTextCustom) findViewById(R.id.tv_summary);
        mainComplainEdit = (SysEditTextCustom) findViewById(R.id.tv_main);
        historyEdit = (SysEditTextCustom) findViewById(R.id.tv_history);
        methodEdit = (SysEditTextCustom) findViewById(R.id.tv_method);
        diagnosisText = (TextView) findViewById(R.id.tv_diagnosis);
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientInfo);
        labelsLayout = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        signText = (TextView) findViewById(R.id.tv_patinetsign);
        sexAndAgeText = (TextView) findViewById(R.id.tv_patientsexandage);
        remainingDaysText = (TextView) findViewById(R.id.tv_remaining_days);
        patientTypeText = (TextView) findViewById(R.id.tv_Patient_medical_type);
        patientNameText = (TextView) findViewById(R.id.tv_Patient_name);
        patientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        selectPatientLayout = (LinearLayout) findViewById(R.id.ll_select_patient);

        dateText = (TextView) findViewById(R.id.tv_date);
        addressText = (TextView) findViewById(R.id.tv_address);
        bodyPartText = (TextView) findViewById(R.id.tv_Checkpoint);
        checkItemText = (TextView) findViewById(R.id.tv_name);
        tentativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_to_tentative_diagnosis);

        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_examin_appointment));
        // Both the ids and the views route taps to onClick. patientInfoLayout stays clickable, so
        // tapping the card reselects the patient unless loadIntentData has disabled it.
        setClickableItems(new int[]{R.id.ll_to_tentative_diagnosis,R.id.ll_select_patient});
        setClickableItems(new View[]{
                patientInfoLayout,submitView
        });

        loadIntentData();
        // The action bar's navigation button goes through the same exit confirmation as the back
        // key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                confirmExit();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // An open popup is closed first, so the exit dialog appears only on a back press with no
        // popup showing.
        if (submitPopup != null && submitPopup.isShowing()) {
            submitPopup.dismiss();
        } else {
            confirmExit();
        }
    }


    private void confirmExit() {
        // Only the first listener finishes the activity. The second is empty, so cancelling keeps
        // the user on the unsaved form.
        ConfirmDialog.show(this, "退出将不保存预约记录，确定退出吗?", new DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogClickListener() {
            @Override
            public void onClick() {
            }
        });

    }


    /**
     * 加载传过来的checkRequest和patient
     */
    private void loadIntentData() {

        // A request in the intent replaces the field and refills the form. If the intent carries
        // none, the previous field value is kept, which matters when onNewIntent delivers an
        // intent without it.
        CheckRequest intentCheckRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
        if (intentCheckRequest != null) {
            checkRequest = intentCheckRequest;
            onEventMainThread(checkRequest);
        }

        // Reads checkRequest unconditionally, so the first intent that opens this screen has to
        // carry a request.
        addressText.setText(checkRequest.checkAddr);
        checkItemText.setText(checkRequest.getCheckItemName());
        bodyPartText.setText(checkRequest.getBodyPartName());

        Patient intentPatient= (Patient) getIntent().getSerializableExtra("patient");

        // A patient passed in from outside locks the card (not clickable), so tapping it can no
        // longer reopen patient selection.
        if (intentPatient != null) {
            patientInfoLayout.setClickable(false);
            patient=intentPatient;
            onEventMainThread(patient);
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerSticky in onCreate, so the destroyed activity gets no further events.
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
        LogUtils.e("-------------------------------------onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * A diagnosis is built only when both the code and the name are non-empty. For example, an
     * empty diseaseCode skips this block and leaves any earlier diagnosis and its text untouched.
     */
    public void onEventMainThread(CheckRequest cr) {
        if (!(TextUtils.isEmpty(cr.diseaseCode) || TextUtils.isEmpty(cr.getDisease()))) {
            diagnosis = new Diseas();
            diagnosis.setIcd10(cr.diseaseCode);
            diagnosis.setDiseasName(cr.getDisease());
            diagnosisText.setText(diagnosis.getDiseasName());
        }
        // Removing the sticky event stops the same request from being delivered again on a later
        // sticky registration.
        com.ypy.eventbus.EventBus.getDefault().removeStickyEvent(CheckRequest.class);

        // The four text fields are always overwritten from the request, replacing whatever the
        // user had typed.
        summaryEdit.setText(cr.getPurpose());
        historyEdit.setText(cr.getDiseasesHistory());
        mainComplainEdit.setText(cr.complain);
        methodEdit.setText(cr.processingMethod);
    }

    public void onEventMainThread(Patient patient1) {
        // Same sticky removal as for CheckRequest, so a patient picked once is not redelivered.
        com.ypy.eventbus.EventBus.getDefault().removeStickyEvent(Patient.class);
        patient = patient1;
        // 身份证号为空时按mpiId查询补全
        if(StringUtils.isEmpty(patient.getIdcard())){
            PatientService_GetPatientByMpiId request= new PatientService_GetPatientByMpiId();
            request.mpiid = patient.getMpiId();
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable addRes) {
                    try {
                        Patient p = (Patient) addRes;
                        patient.setIdcard(p.getIdcard());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {

                }
            });

        }


        // Shows the filled card and hides the select-patient prompt.
        patientInfoLayout.setVisibility(View.VISIBLE);
        // 名字、患者类型
        SpannableTextHelper.applyAppearanceSpans(patientNameText,
                patient.getPatientName() + "  ", patient.getPatientTypeText(),
                R.style.styleText1Big, R.style.styleText2Small);
        // 医保类型
        patientTypeText.setText(StringUtils.isEmpty(patient.getPatientTypeText()) ? "" : patient
                .getPatientTypeText());
        selectPatientLayout.setVisibility(View.GONE);

        //签约
        if (patient.getSignFlag()) {
            signText.setVisibility(View.VISIBLE);
        } else {
            signText.setVisibility(View.GONE);
        }

        // 年龄性别
        Date birthdate = DateUtils.parseDateWithPattern(patient.getBirthday(),
                "yyyy-MM-dd");
        try {
            sexAndAgeText.setText(DateUtils.calculateAge(birthdate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 根据性别来设置显示颜色
        if (("1").equals(patient.getPatientSex())) {// 男
            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_genderboy);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sexAndAgeText.setCompoundDrawables(drawable, null, null, null);
            sexAndAgeText.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
        } else {
            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_gendergirl);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            sexAndAgeText.setCompoundDrawables(drawable, null, null, null);
            sexAndAgeText.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);
        }
        // 头像
        PatientAvatarLoader.loadPatientAvatar(this, patient,patientPhoto);

        // 新标签 labelNames
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagView.showLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }
        // 签约到期时间
        if (patient.getSignFlag() && !TextUtils.isEmpty(patient.getRemainDates())) {
            remainingDaysText.setText(patient.getRemainDates());
            if (patient.getRemainDates().contains("月")) {
                remainingDaysText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            } else {
                remainingDaysText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.textColorOrange));
            }
        } else {
            remainingDaysText.setText("");
        }

        // 刷新标签
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagView.showLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsLayout, patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }
    }




    /**
     * onClick has already ensured that patient and diagnosis are non-null before the popup can
     * call this. The loading indicator is hidden in both callbacks.
     */
    private void submitCheck() {
        mHintView.showLoading();
        CheckRequest item = new CheckRequest();
        SubmitRequestCheck request = new SubmitRequestCheck();
        request.add(item);
        // 申请单属性字段
        item.setMpiid(patient.getMpiId());
        item.setPatientName(patient.getPatientName());
        item.setPatientSex(patient.getPatientSex());//性别
        item.setPatientType(patient.getPatientType());//医保
        item.setCertId(patient.getIdcard());
        item.setMobile(patient.getMobile());
        // The disease name comes from the displayed text, while diseaseCode comes from the
        // diagnosis object, which onActivityResult and onEventMainThread keep in step.
        item.setDisease(diagnosisText.getText().toString());//诊断

        item.checkAddr = checkRequest.checkAddr;//检查地点
        item.appointType = checkRequest.appointType;
        item.complain = mainComplainEdit.getText().toString();//主诉
        item.setDiseasesHistory(historyEdit.getText().toString());
        item.processingMethod = methodEdit.getText().toString();//相关病史和诊疗信息
        item.setPurpose(summaryEdit.getText().toString());//申请摘要

        item.setOrganId(checkRequest.getOrganId());
        item.setCheckType(checkRequest.getCheckType());
        item.setExaminationTypeName(checkRequest.getExaminationTypeName());
        item.organItemId = checkRequest.organItemId;
        item.setCheckItemName(checkRequest.getCheckItemName());
        item.setCheckBody(checkRequest.getCheckBody());
        item.setBodyPartName(checkRequest.getBodyPartName());


        AppSession.getInstance();
        // The requesting organ, department and doctor come from the logged-in session.
        // Integer.valueOf throws if doctorId is not numeric.
        item.setRequestOrgan(AppSession.doctor.getOrgan());//申请医院
        item.setRequestDepartId(AppSession.getInstance().getLoginUser().getBody().getProperties()
                .getEmployment().getDepartment());//申请科室
        item.setRequestDoctorId(Integer.valueOf(AppSession.doctorId));//申请医生

        item.diseaseCode = diagnosis.getIcd10();


        // On success the reply string is treated as the new request id. The screens are cleaned up
        // in order: old detail pages are closed, then the selection screens between type and
        // source, then the new detail opens, then everything from the hospital selection screen is
        // closed.
        JsonHttpUtil.postStringRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String string) {
                EventStatistics.onEvent(ExaminationAppointChanghai.this, "NRD_Check_success");
                mHintView.hideLoading();
                com.ypy.eventbus.EventBus.getDefault().post(new RefreshEvent());
                ActivityStack.finishActivities(ExaminationDetailActivity.class);
                ActivityStack.finishBetween(SelectExaminationType.class, SelectExaminationSource.class);

                // For example, "1234" opens detail 1234. An empty or non-numeric reply such as
                // "ok" opens nothing but still runs the cleanup.
                if (!StringUtils.isEmpty(string) && StringUtils.isNumeric(string)) {
                    openExaminationDetail(Integer.parseInt(string));
                }
                ActivityStack.finishFrom(SelectHospistalExaminationActivity.class);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                mHintView.hideLoading();
                // Only error codes of 600 or more show the server message, in a dialog that cannot
                // be cancelled. Lower codes just hide the loading indicator here.
                if (errorCode >= 600) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ExaminationAppointChanghai.this);
                    builder.setMessage(errorMsg);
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

    private void openExaminationDetail(int requestId) {
        Intent intent = new Intent(this, ExaminationDetailActivity.class);
        // The key "checkRequestId" carries the id parsed from the submit response.
        intent.putExtra("checkRequestId", requestId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onClick. The "zhenduan" extra
        // must hold a Diseas, which replaces both the field and the shown name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("chubuzhenduan", "-----onActivityResult");
            diagnosis = (Diseas) data.getExtras().get("zhenduan");
            diagnosisText.setText(diagnosis.getDiseasName());
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showSubmitPopup() {
        // A new popup is built on each submit attempt and replaces the field. Confirming submits
        // first and then dismisses.
        submitPopup = new SubmitPopupWindow(this, new ClickListener() {

            @Override
            public void onClickInternal(View v) {
                submitCheck();
                submitPopup.dismiss();
            }
        });
        // The source request's memo becomes the notice, with <br> turned into line breaks.
        submitPopup.setNotice(checkRequest.memo);
        submitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of the root layout R.id.main, spanning the full width.
        submitPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }

    /**
     * Bottom sheet asking the user to confirm submission. Cancel and the empty area around it both
     * dismiss it; only the accept button goes to the caller's listener.
     */
    public class SubmitPopupWindow extends PopupWindow {
        private TextView acceptButton;

        private View cancelView;

        private TextView noticeText;

        private View outerSpaceView;

        private View rootView;

        public SubmitPopupWindow(final Activity activity, ClickListener listener) {
            super(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.ngr_examine_view_submit_popwindow,
                    null);
            this.acceptButton = (TextView) rootView.findViewById(R.id.accpet_submit);
            this.noticeText = (TextView) rootView.findViewById(R.id.notice);
            this.cancelView = rootView.findViewById(R.id.cancel);
            this.outerSpaceView = rootView.findViewById(R.id.out_space);
            cancelView.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });
            outerSpaceView.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    dismiss();
                }
            });

            acceptButton.setOnClickListener(listener);


            this.setContentView(rootView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so the popup receives key events, which lets back and outside touches
            // reach it first.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.popupAnimationFromBottom);
            // The 0x60 alpha gives a translucent black backdrop of about 38% opacity behind the
            // content.
            this.setBackgroundDrawable(new ColorDrawable(0x60000000));
            // 拦截弹窗内容区域的触摸事件
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rootView
                            .findViewById(R.id.pop_layout)
                            .getTop();
                    event.getY();
                    event.getAction();
                    return true;
                }
            });
        }

        /**
         * A null or empty notice shows as empty text, as replaceBrWithNewline returns "".
         */
        public void setNotice(String notice) {
            this.noticeText.setText(replaceBrWithNewline(notice));
        }
    }



    @Override
    public void onClick(View v) {
        // The submit checks run in order: patient, ID card, complaint, history, diagnosis. The
        // first one that fails shows its message and stops, so only one problem is reported per
        // tap.
        int id = v.getId();
        if (id == R.id.tv_submit) {//提交

            if (patient == null) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_choose_patient));
                return;
            }
            boolean validIdcard = PatientValidator.validatePatientIdcard(patient, getActivity());
            if (!validIdcard) {
                return;
            }
            if (TextUtils.isEmpty(mainComplainEdit.getText())) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_input_complain));
                return;
            }
            if (TextUtils.isEmpty(historyEdit.getText())) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_input_dieasehistoey));
                return;
            }
            // Both the shown text and the diagnosis object are needed, because submitCheck reads
            // the text for the name and the object for the code.
            if (TextUtils.isEmpty(diagnosisText.getText())||diagnosis == null) {
                ToastHelper.showShort(getString(R.string.ngr_examine_examin_toast_input_diagnoses));
                return;
            }
            showSubmitPopup();
        }
        else if(id == R.id.ll_to_tentative_diagnosis){//拟初步诊断
            // Request code 1 is the value that onActivityResult checks.
            startActivityForResult(new Intent(ExaminationAppointChanghai.this, TentativeDiagnosisActivity.class), 1);
        }
        else if ( id == R.id.ll_select_patient || id == R.id.ll_patientInfo) {//选择患者
            // Choosing another patient clears the summary field before the patient picker route
            // opens.
            summaryEdit.setText("");
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
        }
    }

    /**
     * Only the exact lowercase "<br>" is replaced. For example, "a<br>b" becomes "a", a newline,
     * then "b", while "<br/>" or "<BR>" stay as typed.
     */
    private String replaceBrWithNewline(String notice) {
        if (StringUtils.isEmpty(notice)) {
            return "";
        }
        return notice.replace("<br>", "\n");
    }

}
