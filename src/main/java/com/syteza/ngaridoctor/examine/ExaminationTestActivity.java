/*
 * Books a lab test for a patient and submits it to the server. The lab item comes from a
 * CheckTestDetialBean passed in the intent. Patient data comes from the intent or a sticky
 * EventBus Patient event, and the diagnosis from the bean or from TentativeDiagnosisActivity. The
 * date comes from a day picker. Submitting checks patient, date and diagnosis, may first show a
 * SubmitPopupWindow with the lab memo, then posts a new bean through CheckApi and, on success,
 * refreshes and reshuffles the activity stack. Leaving by back or the navigation button always
 * asks for confirmation first.
 */
package com.syteza.ngaridoctor.examine;

import android.annotation.SuppressLint;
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
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Diseas;
import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExaminationTestActivity extends SysFragmentActivity {

    private TextView patientNameView, labNameView, addressView, dateView, patientTypeView, sexAgeView, remainingDaysView,
            signView, diagnosisView;
    private SysEditText summaryEdit;
    private LinearLayout patientInfoLayout, selectPatientLayout, tentativeDiagnosisLayout;
    private TagFlowLayout labelsLayout;
    private ImageView photoView;
    private TextView submitView;
    /**
     * Seeds the picker's initial day; after a pick it holds the chosen day as yyyy-MM-dd text. The
     * date view stays empty until a pick, and submit requires it to be filled.
     */
    private String dateText = DateUtils.getCurrentDateTime();
    /**
     * Assigned only in fillFromIntent from the "checkRequest" extra; its address, item names, memo
     * and ids are read later, so it must be set before any of those reads.
     */
    CheckTestDetialBean checkTestDetail;
    Patient patient;
    /**
     * Built from the bean's code and name, or replaced by the diagnosis screen's result; submit
     * refuses to proceed while it is null and sends its ICD-10 code.
     */
    Diseas diagnosis;
    /**
     * Kept as a field so a back press can close an open popup instead of asking to leave.
     */
    private SubmitPopupWindow submitPopup;

    /**
     * The extra keys "patient" and "checkRequest" must match those read in fillFromIntent; a null
     * patient just leaves the patient row for manual selection.
     */
    public static void start(Context context, CheckTestDetialBean c, Patient p) {
        Intent intent = new Intent(context, ExaminationTestActivity.class);
        intent.putExtra("patient", p);
        intent.putExtra("checkRequest", c);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before registering, because registerSticky hands any pending sticky
        // Patient or bean straight to the onEventMainThread handlers, which write to those views.
        initViews();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so fillFromIntent reads the new extras, not the ones that
        // first started the activity.
        setIntent(intent);
        fillFromIntent();

    }

    private void initViews() {
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examinationtest);
        submitView = (TextView) findViewById(R.id.tv_submit);
        summaryEdit = (SysEditText) findViewById(R.id.tv_summary);
        diagnosisView = (TextView) findViewById(R.id.tv_diagnosis);
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patientInfo);
        labelsLayout = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        signView = (TextView) findViewById(R.id.tv_patinetsign);
        sexAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        remainingDaysView = (TextView) findViewById(R.id.tv_remaining_days);
        patientTypeView = (TextView) findViewById(R.id.tv_Patient_medical_type);
        patientNameView = (TextView) findViewById(R.id.tv_Patient_name);
        photoView = (ImageView) findViewById(R.id.iv_patient_photo);
        selectPatientLayout = (LinearLayout) findViewById(R.id.ll_select_patient);
        dateView = (TextView) findViewById(R.id.tv_date);
        addressView = (TextView) findViewById(R.id.tv_address);
        labNameView = (TextView) findViewById(R.id.tv_name);
        tentativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_to_tentative_diagnosis);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_examin_testappointment));

        // Clicks on these areas are routed to onClick below.
        setClickableItems(R.id.ll_to_tentative_diagnosis, R.id.ll_select_patient, R.id.ll_select_time);
        setClickableItems(patientInfoLayout, submitView);
        // Runs only after every view is bound, since it writes to them.
        fillFromIntent();
        // The toolbar's navigation button goes through the same exit confirmation as the back key.
        mHintView.getActionBar().getNavigationView().setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                showExitConfirm();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open submit popup is closed first; only a second back press asks whether to leave.
        if (submitPopup != null && submitPopup.isShowing()) {
            submitPopup.dismiss();
        } else {
            showExitConfirm();
        }
    }

    private void showExitConfirm() {
        // The message warns that leaving discards the booking; the confirm button finishes the
        // activity and the cancel button does nothing, keeping it open.
        ConfirmDialog.showConfirm(this, "退出将不保存预约记录，确定退出吗?", new DialogClickListener() {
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
     * A bean in the intent replaces checkTestDetail and goes through the bean handler, so
     * diagnosis and remark are filled the same way as for an event. A patient in the intent locks
     * the patient row so it cannot be re-picked. The lab name prefers labSubItem and falls back to
     * labItemName when the sub-item is empty.
     */
    private void fillFromIntent() {
        CheckTestDetialBean checkRequest = (CheckTestDetialBean) getIntent().getSerializableExtra(
                "checkRequest");
        if (checkRequest != null) {
            checkTestDetail = checkRequest;
            onEventMainThread(checkTestDetail);
        }
        addressView.setText(checkTestDetail.labAddress);
        if(!StringUtils.isEmpty(checkTestDetail.labSubItem)){
            labNameView.setText(checkTestDetail.labSubItem);
        }else{
            labNameView.setText(checkTestDetail.labItemName);
        }
        Patient patient = (Patient) getIntent().getSerializableExtra("patient");
        if (patient != null) {
            patientInfoLayout.setClickable(false);
            this.patient = patient;
            onEventMainThread(this.patient);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerSticky in onCreate.
        EventBus.getDefault().unregister(this);
        LogUtils.e("-------------------------------------onDestroy");
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * A diagnosis is built only when both code and name are non-empty; otherwise the previous
     * value stays, which may be null and then blocks submit until one is chosen. Removing the
     * sticky event stops it being delivered again on a later registration. The remark always
     * overwrites the summary box.
     */
    public void onEventMainThread(CheckTestDetialBean check) {
        if (!TextUtils.isEmpty(check.diseaseCode) && !TextUtils.isEmpty(check.disease)) {
            diagnosis = new Diseas();
            diagnosis.setIcd10(check.diseaseCode);
            diagnosis.setDiseasName(check.disease);
            diagnosisView.setText(diagnosis.getDiseasName());

        }
        EventBus.getDefault().removeStickyEvent((Class<?>) CheckTestDetialBean.class);
        summaryEdit.setText(check.remark);
    }

    /**
     * Takes the patient, drops the sticky copy and fills the patient row.
     */
    public void onEventMainThread(Patient patient) {
        EventBus.getDefault().removeStickyEvent((Class<?>) Patient.class);
        this.patient = patient;

        // When the ID card is missing, the full patient is fetched by mpiId in the background and
        // only its ID card is copied onto the current patient. Failures are ignored, and the row
        // is not redrawn.
        if (StringUtils.isEmpty(this.patient.getIdcard())) {
            PatientService_GetPatientByMpiId request = new PatientService_GetPatientByMpiId();
            request.mpiid = this.patient.getMpiId();
            JsonHttpUtil.send(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {
                    try {
                        Patient patient = (Patient) result;
                        ExaminationTestActivity.this.patient.setIdcard(patient.getIdcard());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String error) {
                }
            });
        }

        // Swaps the "select patient" prompt for the filled patient row.
        patientInfoLayout.setVisibility(View.VISIBLE);
        // The name is followed by two spaces and the patient type, each in its own text style.
        SpannableTextHelper.setStyledText(patientNameView, this.patient.getPatientName() + "  ", this.patient.getPatientTypeText(), R.style.styleText1Big, R.style.styleText2Small);
        patientTypeView.setText(StringUtils.isEmpty(this.patient.getPatientTypeText()) ? "" : this.patient
                .getPatientTypeText());
        selectPatientLayout.setVisibility(View.GONE);
        if (this.patient.getSignFlag()) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }

        // The birthday is parsed as yyyy-MM-dd; if the age calculation throws, the previous age
        // text stays.
        Date birth = DateUtils.parseDateWithPattern(this.patient.getBirthday(), "yyyy-MM-dd");
        try {
            sexAgeView.setText(DateUtils.calculateAge(birth));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sex "1" gets the boy icon and background; any other value, including null, gets the girl
        // one. Bounds are set because setCompoundDrawables draws a drawable at its own bounds.
        if ("1".equals(this.patient.getPatientSex())) {
            Drawable myIcon = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_genderboy);
            myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
            sexAgeView.setCompoundDrawables(myIcon, null, null, null);
            sexAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrosex);
        } else {
            Drawable myIcon = ViewUtils2.getDrawableCompat(R.drawable.ngr_examine_gendergirl);
            myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
            sexAgeView.setCompoundDrawables(myIcon, null, null, null);
            sexAgeView.setBackgroundResource(R.drawable.ngr_examine_tagbackgrofemale);
        }
        PatientAvatarLoader.loadPatientAvatar(this, this.patient, photoView);
        // Structured labels win over plain label names; with neither, old tags from a previous
        // patient are cleared.
        if (CollectionUtils.isNotEmpty(this.patient.getLabels())) {
            PublicTagView.showLabels(labelsLayout,
                    this.patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(this.patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsLayout,
                    this.patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }

        // Remaining days show only for signed patients. Text containing the month character 月 uses
        // the secondary colour, anything else orange. Otherwise the text is cleared.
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
            PublicTagView.showLabels(labelsLayout,
                    this.patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(this.patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsLayout,
                    this.patient.getLabelNames());
        } else {
            labelsLayout.removeAllViews();
        }
    }

    /**
     * Relies on onClick having checked that patient and diagnosis are non-null. An empty date view
     * yields a null checkDate.
     */
    private void submitTest() {
        mHintView.showLoading();
        Date checkDate = null;
        if (!StringUtils.isEmpty(dateView.getText().toString())) {
            checkDate = DateUtils.parseDate(dateView.getText().toString());
        }
        CheckTestDetialBean checkRequest = new CheckTestDetialBean();
        checkRequest.mpiId = patient.getMpiId();
        checkRequest.patientName = patient.getPatientName();
        checkRequest.patientSex = patient.getPatientSex();
        checkRequest.patientType = patient.getPatientType();
        checkRequest.certId = patient.getIdcard();
        checkRequest.mobile = patient.getMobile();
        // The disease name is taken from the view text, while the code comes from the diagnosis
        // object.
        checkRequest.disease = diagnosisView.getText().toString();
        checkRequest.organId = checkTestDetail.organId;
        checkRequest.remark = summaryEdit.getText().toString();
        checkRequest.labItemId = checkTestDetail.labItemId;
        checkRequest.labItemName = checkTestDetail.labItemName;
        checkRequest.labClassId = checkTestDetail.labClassId;
        checkRequest.checkDate = checkDate;
        // The requesting organ, doctor and department come from the logged-in session.
        checkRequest.requestOrgan = AppSession.getInstance().doctor.getOrgan();
        checkRequest.requestDoctorId = Integer.valueOf(AppSession.doctorId);
        checkRequest.requestDepartId = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment()
                .getDepartment();
        checkRequest.diseaseCode = diagnosis.getIcd10();
        // The call runs on the io scheduler and reports on the main thread, because the handlers
        // touch views and activities.
        ApiClient.getInstance().create(CheckApi.class).submitLabRecord(checkRequest).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object s) {
                        // The server's reply is cast to Integer and treated as the id of the new
                        // record.
                        onResult((Integer) s);
                    }

                    public void onResult(@NonNull Integer s) {
                        mHintView.hideLoading();

                        // Other screens are told to refresh, and the earlier detail and
                        // type-selection screens are closed. The new record's detail opens when an
                        // id came back, and only then is ActivityStack.finishFrom applied from the
                        // hospital-selection screen.
                        EventBus.getDefault().post(new RefreshEvent());
                        ActivityStack.finishActivities(ExaminationTestDetailActivity.class);
                        ActivityStack.finishActivities(SelectExaminationTypeTestActivity.class);
                        if (s != null) {
                            openDetail(s);
                        }
                        ActivityStack.finishFrom(SelectHospistalExaminationTestActivity.class);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        // Loading always stops. Only a ResponeThrowable with code 600 or above
                        // shows its message, in an alert that cannot be cancelled; for example,
                        // code 500 or any other exception fails silently.
                        mHintView.hideLoading();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                            if (throwable.code >= 600) {
                                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ExaminationTestActivity.this);
                                builder.setMessage(throwable.getMessage());
                                builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }

                    }
                });
    }

    /**
     * The detail screen receives the record id under "checkRequestId".
     */
    private void openDetail(int id) {
        Intent intent = new Intent(this, ExaminationTestDetailActivity.class);
        intent.putExtra("checkRequestId", id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used to open TentativeDiagnosisActivity; the returned
        // Diseas arrives in extra "zhenduan" and replaces any earlier diagnosis.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("chubuzhenduan", "-----onActivityResult");
            diagnosis = (Diseas) data.getExtras().get("zhenduan");
            diagnosisView.setText(diagnosis.getDiseasName());
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The accept button submits and then dismisses. The popup shows the lab memo with its line
     * breaks, sits at the bottom of the root view, and resizes for the soft keyboard.
     */
    private void showSubmitPopup() {
        submitPopup = new SubmitPopupWindow(this, new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                submitTest();
                submitPopup.dismiss();
            }
        });
        submitPopup.setNotice(checkTestDetail.memo);
        submitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        submitPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }




    /**
     * Submit checks run in order: patient chosen, PatientValidator accepting the patient, date
     * filled, diagnosis text and object present. A lab with an empty memo submits at once;
     * otherwise the memo popup must be accepted first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            if (null == patient) {
                ToastHelper.show(getString(R.string.ngr_examine_examin_toast_choose_patient));
            } else if (PatientValidator.validatePatientIdcard(patient, getActivity())) {
                if (TextUtils.isEmpty(dateView.getText())) {
                    ToastHelper.show(getString(R.string.ngr_examine_examin_selecttime));
                } else if (TextUtils.isEmpty(diagnosisView.getText()) || diagnosis == null) {
                    ToastHelper.show(getString(R.string.ngr_examine_examin_toast_input_diagnoses));
                } else {
                    if (StringUtils.isEmpty(checkTestDetail.memo)) {
                        submitTest();
                    } else {
                        showSubmitPopup();
                    }
                }
            }

        } else if (id == R.id.ll_to_tentative_diagnosis) {
            // Request code 1 is what onActivityResult expects.
            Intent intent = new Intent(this, TentativeDiagnosisActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ll_select_patient || id == R.id.ll_patientInfo) {
            // The summary is cleared before choosing a different patient.
            summaryEdit.setText("");
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
        } else if (id == R.id.ll_select_time) {
            showDatePicker();
        }

    }

    /**
     * Null or empty gives ""; otherwise every "<br>" becomes a newline, e.g. "A<br>B" becomes "A",
     * newline, "B".
     */
    private String toNewlines(String notice) {
        if (StringUtils.isEmpty(notice)) {
            return "";
        } else {
            return notice.replace("<br>", "\n");
        }

    }

    /**
     * Only year, month and day columns are shown. The range starts today with no upper limit, and
     * the initial day comes from dateText. A pick updates both dateText and the date view.
     */
    private void showDatePicker() {

        com.bigkoo.pickerview.TimePickerView.Builder builder = new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateText = formatDate(date);
                dateView.setText(dateText);

            }
        });
        builder.setType(new boolean[]{true, true, true, false, false, false}).setDate(parseDate(dateText))
                .setRangDate(Calendar.getInstance(), null).build().show();

    }

    /**
     * Uses the same pattern as parseDate, so a picked day reopens the picker on that same day.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Returns a Calendar set to the parsed day; parse errors are printed.
     */
    public Calendar parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * An inner class, so setNotice can reach the activity's toNewlines.
     */
    public class SubmitPopupWindow extends PopupWindow {

        private TextView acceptButton;
        private TextView noticeView;
        private View cancelView;
        private View contentView;
        private View outSpaceView;

        @SuppressLint("InflateParams")
        public SubmitPopupWindow(Activity context, ClickListener clickListener) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.ngr_examine_view_submit_popwindow, null);
            acceptButton = (TextView) contentView.findViewById(R.id.accpet_submit);
            noticeView = (TextView) contentView.findViewById(R.id.notice);
            cancelView = contentView.findViewById(R.id.cancel);
            outSpaceView = contentView.findViewById(R.id.out_space);
            cancelView.setOnClickListener(new ClickListener() {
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
            acceptButton.setOnClickListener(clickListener);
            this.setContentView(contentView);
            // 设置宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置 PopupWindow 可获得焦点
            this.setFocusable(true);
            // 设置 PopupWindow 进入和结束动画
            this.setAnimationStyle(R.style.popupAnimationFromBottom);
            // 设置背景
            ColorDrawable dw = new ColorDrawable(0x60000000);
            // A translucent black backdrop, with alpha 0x60 in ARGB.
            this.setBackgroundDrawable(dw);
            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Touches on the content are consumed without dismissing the popup
                    int top = contentView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    event.getAction();
                    return true;
                }
            });

        }

        /**
         * The notice text goes through toNewlines, so null shows as empty.
         */
        public void setNotice(String text) {
            noticeView.setText(toNewlines(text));
        }

    }
}
