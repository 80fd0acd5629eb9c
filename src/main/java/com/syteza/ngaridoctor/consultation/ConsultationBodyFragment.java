/*
 * Shows the body of a consultation detail screen: patient facts, the requesting and joined
 * doctors, diagnosis and condition, a demands or plan block with the expected time, a status
 * reason, and a grid of attached record images. The host calls bindData after the view exists, and
 * setOtherDocs to fill the image grid. The expected time can be changed through a wheel picker or
 * through a calendar dialog followed by a clock dialog, and both paths end in updateExpectTime.
 * Image adding runs through EventBus, registered from onAttach to onDetach: grid placeholder, pick
 * popup, PhotoEvent, mark screen, PhotoMarkEvent, upload, save, and finally an InformRefreshEvent.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.i.ClearFocusTimePickerDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.UploadUtil;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.syteza.ngaridoctor.consultation.popups.PhotoPickPopup;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.request.UpdateMeetPlanTimeForCenterRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;
import eh.entity.cdr.Otherdoc;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the calendar dialog's confirm and cancel through DateSelectCallback. Receives view
 * clicks and grid item clicks through the SysFragment overrides.
 */
public class ConsultationBodyFragment extends SysFragment implements ConsultationCalendarFragment.DateSelectCallback {

    private TextView                        patientNameView;

    private TextView                        sexView;

    private TextView                        signView;

    private LinearLayout                    applyDoctorLayout;

    private LinearLayout                    applyDoctorContainer;

    private LinearLayout                    joinDoctorContainer;

    private LinearLayout                    joinDoctorParent;

    private TextView                        tentativeDiagnosisView;

    private TextView                        diseaseSummaryView;

    private TextView                        demandsHintView;

    private TextView                        receiveCancelTextView;

    private TextView                        receiveRejectTextView;

    private TextView                        applyCancelTextView;

    private RelativeLayout                  receiveCancelLayout;

    private RelativeLayout                  receiveRejectLayout;

    private RelativeLayout                  applyCancelLayout;

    private TextView                        expectTimeView;

    private TextView                        departmentNameView;

    private TextView                        departmentDetailView;

    private TextView                        protitleView;

    /**
     * Stored by bindData. The methods shown here read clinic data from detailResponse.meetClinic
     * instead.
     */
    private MeetClinicResult                meetClinic;

    private TextView                        modifyExpectTimeView;

    private TextView                        ageView;

    private String                          selectedExpectTime;                                 //选中期望时间

    private String                          selectedHour;                                       //选中期望时间小时


    /**
     * Source for every displayed field. It is set only by bindData, so click handlers that
     * dereference it rely on bindData having run.
     */
    private MeetClinicDetailResponse        detailResponse;
    private TextView                        inviteDoctorView;
    private TextView                        deleteDoctorView;
    /**
     * Stored by bindData. Visibility decisions use detailResponse.meetCenter instead.
     */
    private boolean                         fromMeetCenter;
    private RelativeLayout                  departmentLayout;
    /**
     * Page state passed in by the host. Values 7 and 8 enable the add-picture placeholder. Values
     * 3, 4, 10 and 11 choose the status-reason row in updateStatusLayout.
     */
    private int                             pageStatus;
    private String                          selectedMinute;
    /**
     * Uses the same "yyyy-MM-dd HH:mm" pattern as the displayed times and the clock-dialog string.
     * It formats the wheel picker's result and parses text in parseCalendar.
     */
    private SimpleDateFormat                timeFormat;

    /**
     * Registers here and unregisters in onDetach, so the two onEventMainThread handlers receive
     * events only while the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept because refreshGridVisibility pads it. When the session is not enabled,
        // the bare root is returned without looking up any view or building the grid.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        patientNameView = (TextView) findViewById(R.id.patientname);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        signView = (TextView) findViewById(R.id.patientsign);
        applyDoctorLayout = (LinearLayout) findViewById(R.id.ll_apply_doctor_layout);
        applyDoctorContainer = (LinearLayout) findViewById(R.id.ll_apply_doctor);
        joinDoctorContainer = (LinearLayout) findViewById(R.id.ll_join_doctor);
        joinDoctorParent = (LinearLayout) findViewById(R.id.ll_join_doctor_parent);
        tentativeDiagnosisView = (TextView) findViewById(R.id.tv_tentative_diagnosis);
        diseaseSummaryView = (TextView) findViewById(R.id.tv_disease_summary);
        receiveCancelLayout = (RelativeLayout) findViewById(R.id.rr_receive_cancel_layout);
        receiveRejectLayout = (RelativeLayout) findViewById(R.id.rr_receive_reject_layout);
        applyCancelLayout = (RelativeLayout) findViewById(R.id.rr_apply_cancel_layout);
        receiveCancelTextView = (TextView) findViewById(R.id.tv_receive_cancel_layout_text);
        receiveRejectTextView = (TextView) findViewById(R.id.tv_receive_reject_layout_text);
        applyCancelTextView = (TextView) findViewById(R.id.tv_apply_cancel_layout_text);
        demandsHintView = (TextView) findViewById(R.id.tv_consultation_demands_hint);
        expectTimeView = (TextView) findViewById(R.id.tv_consultation_expect_time);
        departmentNameView = (TextView) findViewById(R.id.tv_consultation_department);
        departmentDetailView = (TextView) findViewById(R.id.tv_consultation_department_detail);
        departmentLayout = (RelativeLayout) findViewById(R.id.rv_consultation_department);
        protitleView = (TextView) findViewById(R.id.tv_consultation_doctor_title);
        modifyExpectTimeView = (TextView) findViewById(R.id.tv_modify_expect_time);
        inviteDoctorView = (TextView) findViewById(R.id.tv_invite_doctor);
        deleteDoctorView = (TextView) findViewById(R.id.tv_delete_doctor);
        // Created with the default locale. parseCalendar and the wheel picker share this single
        // instance.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initGridView();
        // Any click on these ids arrives in onClick below. R.id.ll_join_doctor is registered but
        // has no branch there, so clicks on it do nothing.
        setClickableItems(new int[]{R.id.tv_delete_doctor, R.id.patient_layout, R.id.tv_view_more, R.id.ll_join_doctor, R.id.tv_modify_expect_time, R.id.tv_invite_doctor});
        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_detail_body;
    }


    /**
     * Replaces all state and redraws from scratch. Both fill methods reset the visibility they own
     * first, so calling this again with new data leaves no stale rows behind.
     */
    public void bindData(MeetClinicDetailResponse detailResponse, MeetClinicResult meetClinicResult, boolean fromMeetCenter, int pageStatus) {
        this.detailResponse = detailResponse;
        this.pageStatus = pageStatus;
        this.meetClinic = meetClinicResult;
        this.fromMeetCenter = fromMeetCenter;
        fillDetail();
        updateStatusLayout();
    }


    // 在状态 7、8 下，在资料列表最前面加入"添加图片"占位项
    private void addPicPlaceholder() {
        // Inserts at index 0, which adjustIndex and getDocListWithoutPlaceholder depend on.
        // setOtherDocs clears the list before calling this, so only one placeholder exists at a
        // time.
        if (pageStatus == 7 || pageStatus == 8) {
            Otherdoc placeHolder = new Otherdoc();
            placeHolder.isAddPicFlag = true;
            otherDocs.add(0, placeHolder);
            gridView.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects patient, inDoctors and meetClinic to be non-null. A null inDoctors list throws at
     * size().
     */
    private void fillDetail() {
        patientNameView.setText(detailResponse.patient.getPatientName());
        String sexStr = detailResponse.patient.getPatientSex();
        // A null or badly formatted birthday is caught here. The age text then keeps whatever it
        // showed before.
        try {
            String date = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(detailResponse.patient.getBirthday()));
            ageView.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the string "1" means male. Any other value, including null, shows female.
        if ("1".equals(sexStr)) {
            sexView.setText(R.string.ngr_consult_male);
        } else {
            sexView.setText(R.string.ngr_consult_female);
        }
        if (detailResponse.patient.getSignFlag()) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }
        // The divider l0 is toggled with the requester block so no orphan separator is drawn when
        // there is no requesting doctor.
        if (detailResponse.requestDoctor != null) {
            applyDoctorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.l0).setVisibility(View.VISIBLE);
            applyDoctorContainer.removeAllViews();
            applyDoctorContainer.addView(createDoctorView(detailResponse.requestDoctor));
        } else {
            applyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);
        }
        // Cleared first so that repeated binds do not stack duplicate doctor rows.
        joinDoctorContainer.removeAllViews();
        int size = detailResponse.inDoctors.size();
        if (size == 0) {
            joinDoctorParent.setVisibility(View.GONE);
            findViewById(R.id.l1).setVisibility(View.GONE);
        } else {
            joinDoctorParent.setVisibility(View.VISIBLE);
            findViewById(R.id.l1).setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                View doctorView = createDoctorView(detailResponse.inDoctors.get(i).doc);
                joinDoctorContainer.addView(doctorView);
            }
        }
        tentativeDiagnosisView.setText(detailResponse.meetClinic.getDiagianName());
        patientCondition = detailResponse.meetClinic.getPatientCondition();
        diseaseSummaryView.setText(patientCondition);
        // Every optional row is hidden here before the mode branches. Modes other than 1 or 2
        // therefore show no department, title, time-change, invite or delete controls.
        departmentLayout.setVisibility(View.GONE);
        protitleView.setVisibility(View.GONE);
        modifyExpectTimeView.setVisibility(View.GONE);
        inviteDoctorView.setVisibility(View.GONE);
        deleteDoctorView.setVisibility(View.GONE);
        // Mode 1 always shows the plan block. In mode 2, center status 0 or 2 shows the demands
        // block and any other center status shows the plan block.
        if (detailResponse.meetClinic.requestMode == 1) {
            fillPlanLayout();
        } else if (detailResponse.meetClinic.requestMode == 2) {
            int status = detailResponse.meetClinic.centerStatus;
            if (status == 0 || status == 2) {
                fillDemandsLayout();
            } else {
                fillPlanLayout();
            }

            // Invite and delete appear only for a doctor who is not the requester, on a
            // meet-center clinic whose status and meetCenterStatus are both 1.
            if (detailResponse.meetClinic.getRequestDoctor().intValue() != AppSession.doctor.doctorId.intValue() && detailResponse.meetCenter && detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode == 2) {
                inviteDoctorView.setVisibility(View.VISIBLE);
                deleteDoctorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty or null department list is shown as the "no limit" text rather than left blank.
     */
    private void fillDepartment() {
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectDepartNames)) {
            departmentDetailView.setText(detailResponse.meetClinic.expectDepartNames);
        } else {
            departmentDetailView.setText(getString(R.string.ngr_consult_consultation_no_limit));
        }
    }

    /**
     * Demands mode shows the title requirement row. A missing title is shown as "no limit".
     */
    private void fillDemandsLayout() {
        demandsHintView.setText(getResources().getString(R.string.ngr_consult_consultation_demands));
        departmentLayout.setVisibility(View.VISIBLE);
        protitleView.setVisibility(View.VISIBLE);
        fillDepartment();
        if (!StringUtils.isEmpty(detailResponse.meetClinic.expectProtitleText)) {
            // The label and value are joined by two full-width spaces. styleLabel then colours the
            // first four characters gray and the rest in 0xff323232.
            protitleView.setText(styleLabel(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(detailResponse.meetClinic.expectProtitleText), 0xff323232));
        } else {
            protitleView.setText(styleLabel(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xff323232));
        }
        // planTime wins over expectTime. The "no limit" text appears only when both are null.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.formatWithPattern(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xffff950c));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.formatWithPattern(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xffff950c));
        } else {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xffff950c));
        }
    }

    /**
     * The change-time button appears only when status 1, meetCenterStatus 1 and request mode 2 all
     * hold. The title row is always hidden in this mode.
     */
    private void fillPlanLayout() {
        if (detailResponse.status == 1 && detailResponse.meetCenterStatus == 1 && detailResponse.meetClinic.requestMode == 2) {
            modifyExpectTimeView.setVisibility(View.VISIBLE);
        }
        demandsHintView.setText(getResources().getString(R.string.ngr_consult_consultation_plans));
        departmentLayout.setVisibility(View.VISIBLE);
        fillDepartment();
        protitleView.setVisibility(View.GONE);
        // Uses the same planTime-then-expectTime fallback as fillDemandsLayout, with the orange
        // 0xffff950c value colour.
        if (detailResponse.meetClinic.planTime != null) {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.formatWithPattern(detailResponse.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xffff950c));
        } else if (detailResponse.meetClinic.expectTime != null) {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.formatWithPattern(detailResponse.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xffff950c));
        } else {
            expectTimeView.setText(styleLabel(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xffff950c));
        }
    }

    // 前 4 个字符为灰色标签，其余部分使用指定颜色
    private SpannableStringBuilder styleLabel(String text, int color) {
        // The text must be at least four characters long, or setSpan throws an index error. For
        // example, "Time" plus a value colours exactly "Time" gray.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at a span's end take that span's colour. For
        // the second span, that means the value colour.
        ssb.setSpan(new ForegroundColorSpan(0xff818181), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.patient_layout) {
            if (detailResponse != null) {
                PatientAvatarLoader.startPatientInfo(mActivity, detailResponse.patient.getMpiId(), false);
            }
        } else if (id == R.id.tv_view_more) {
            if (detailResponse != null) {
                ARouter.getInstance().build("/emr/main").withSerializable("patient", detailResponse.patient).navigation(getActivity());
            }
        } else if (id == R.id.tv_modify_expect_time) {
            showDatePicker();
        } else if (id == R.id.tv_invite_doctor) {
            // Searches departments in the organ of the first joined doctor, so this needs at least
            // one entry in inDoctors.
            ConsultSelectDepartmentActivity.start(getActivity(), detailResponse.inDoctors.get(0).doc.getOrgan(), 2, ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT, false,
                    getString(R.string.ngr_consult_consultation_select_docter));
        } else if (id == R.id.tv_delete_doctor) {
            // Only the clinic id is passed. The refresh after deletion comes from outside this
            // fragment.
            ConsultationDeleteDoctorActivity.start(getContext(), detailResponse.meetClinic.getMeetClinicId());
        }
    }

    private void showDatePicker() {
        // Past or current choices only show a notice. Only a strictly future time reaches
        // updateExpectTime.
        TimePickerView pvCustomTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View v) {
                // Formatted before the check, so selectedExpectTime holds the chosen value even
                // when that value is rejected as past.
                selectedExpectTime = timeFormat.format(date);
                if (date.getTime() - System.currentTimeMillis() <= 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessageText(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setConfirmButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    updateExpectTime(selectedExpectTime);
                }
            }
        })
                //年月日时分秒的显示与否
                .setType(new boolean[]{true, true, true, true, true, false})
                .setDate(getInitialCalendar())
                .build();
        pvCustomTime.show();
    }

    /**
     * Seeds the wheel from the button's text. Empty text gives the current time.
     */
    private Calendar getInitialCalendar() {
        if(StringUtils.isEmpty(modifyExpectTimeView.getText().toString())){
            return Calendar.getInstance();
        }else{
            return parseCalendar(modifyExpectTimeView.getText().toString());

        }
    }
    /**
     * If the text does not match "yyyy-MM-dd HH:mm", the parse exception is printed and the
     * calendar keeps the current time instead of failing.
     */
    private Calendar parseCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(timeFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private View createDoctorView(Doctor consultDoc) {
        // Inflated without a parent because the caller adds it to a container itself.
        View doctorView = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photo = (ImageView) doctorView.findViewById(R.id.photo);
        TextView name = (TextView) doctorView.findViewById(R.id.group_name);
        TextView title = (TextView) doctorView.findViewById(R.id.title);
        TextView department = (TextView) doctorView.findViewById(R.id.dep);
        TextView hospital = (TextView) doctorView.findViewById(R.id.hospital);

        name.setText(consultDoc.getName());
        title.setText(consultDoc.getProTitleText());
        department.setText(consultDoc.organProfessionText);
        hospital.setText(consultDoc.getOrganText());
        // The avatar is loaded for this doctor into the row's photo view through DoctorUtils.
        DoctorUtils.displayAvatar(consultDoc, photo);
        return doctorView;
    }

    /**
     * Attachment grid. Its adapter works directly on otherDocs.
     */
    private SysGridView       gridView;

    private OtherDocGridAdapter imageAdapter;

    /**
     * Shared by reference with imageAdapter, so callers mutate this list and then call
     * notifyDataSetChanged instead of handing the adapter a new one.
     */
    private ArrayList<Otherdoc> otherDocs;

    /**
     * Set by fillDetail and again by setOtherDocs. It is passed to the big-picture viewer with
     * each tap.
     */
    private String              patientCondition;

    private View                rootView;


    private void initGridView() {
        gridView = (SysGridView) findViewById(R.id.gv_emr);
        gridView.setDividerEnabled(false);
        // Kept across view recreation so that the adapter can be rebuilt over the same list.
        if (otherDocs == null) {
            otherDocs = new ArrayList<>();
        }
        imageAdapter = new OtherDocGridAdapter(otherDocs, gridView);
        gridView.setAdapter(imageAdapter);
        // Item taps arrive at onItemClick through the base class's double-tap-guarded listener.
        gridView.setOnItemClickListener(this.mNoDoubleItemClickListener);
        imageAdapter.notifyDataSetChanged();
        refreshGridVisibility();
    }

    private void refreshGridVisibility() {
        // Skipped when the fragment has no usable context, so a late call after detachment does
        // not touch the views.
        if (!isContextEnable()) {
            return;
        }
        // A null or empty list hides the grid entirely.
        if (otherDocs == null || otherDocs.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if(otherDocs.size() == 0){
                rootView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Needs initGridView to have run first, because it clears the existing list. The result is the
     * given docs, preceded by one placeholder in states 7 and 8.
     */
    public void setOtherDocs(ArrayList<Otherdoc> otherdocs, String patientCondition) {
        this.patientCondition = patientCondition;
        otherDocs.clear();
        otherDocs.addAll(otherdocs);
        addPicPlaceholder();
        refreshGridVisibility();
        imageAdapter.notifyDataSetChanged();
    }

    private void updateStatusLayout() {
        // Every reason row and the l2 divider are hidden first. A state with an empty reason
        // therefore shows nothing.
        hideStatusLayouts();
        switch (pageStatus) {
            case 3://拒绝
                if (StringUtils.isEmpty(detailResponse.refuseCause)) {
                    break;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveRejectLayout.setVisibility(View.VISIBLE);
                receiveRejectTextView.setText(detailResponse.refuseCause);

                break;
            case 4://取消
                // The row is skipped only when both cancel causes are empty. The response's own
                // cause takes priority over the clinic's cause.
                if (StringUtils.isEmpty(detailResponse.cancelCause) && StringUtils.isEmpty(detailResponse.meetClinic.getCancelCause())) {
                    break;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                receiveCancelLayout.setVisibility(View.VISIBLE);
                receiveCancelTextView.setText(StringUtils.isEmpty(detailResponse.cancelCause) ? detailResponse.meetClinic.getCancelCause() : detailResponse.cancelCause);
                break;
            // Uses the apply-cancel row and reads only the response's cancelCause.
            case 10:
                if (StringUtils.isEmpty(detailResponse.cancelCause)) {
                    break;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                applyCancelLayout.setVisibility(View.VISIBLE);
                applyCancelTextView.setText(detailResponse.cancelCause);
                break;
            case 11:
                findViewById(R.id.l2).setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }



    private void hideStatusLayouts() {
        receiveCancelLayout.setVisibility(View.GONE);
        receiveRejectLayout.setVisibility(View.GONE);
        applyCancelLayout.setVisibility(View.GONE);
        findViewById(R.id.l2).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes otherDocs directly, which is the same list the adapter shows.
        if (otherDocs.get(i).isAddPicFlag) {
            showAddPhotoPopup();
        } else {
            Otherdoc otherDoc = imageAdapter.getItem(i);
            // The viewer receives the list without the placeholder. For example, with the
            // placeholder at 0, a tap at position 3 opens the viewer at index 2.
            ARouter.getInstance().build("/emr/viewbigpic").withBoolean("isFromConsultDetail", true)
                    .withInt("initIndex", adjustIndex(i)).withString("patientCondition", patientCondition)
                    .withSerializable("docList", getDocListWithoutPlaceholder()).navigation(getActivity());
        }
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Calendar step of the alternative time change. The chosen day arrives under "RecordDate" and
     * goes on to the clock dialog.
     */
    @Override
    public void onConfirm(AlertDialog dialog, Bundle data) {
        Date selectedDate = (Date) data.getSerializable("RecordDate");
        dialog.dismiss();
        showTimePicker(selectedDate);
    }

    private int adjustIndex(int i) {
        // Assumes a non-empty list and checks only index 0, the only place addPicPlaceholder puts
        // the marker.
        boolean bDocList = otherDocs.get(0).isAddPicFlag;
        i = bDocList ? i - 1 : i;
        return i;
    }

    // 返回去掉"添加图片"占位项后的资料列表副本
    private ArrayList<Otherdoc> getDocListWithoutPlaceholder() {
        // An empty or null list gives null rather than an empty copy.
        if (!CollectionUtils.isNotEmpty(otherDocs)) {
            return null;
        }
        // The clone is shallow, so the Otherdoc objects stay shared with the grid. Only list
        // membership differs.
        ArrayList<Otherdoc> docList = (ArrayList<Otherdoc>) otherDocs.clone();
        for (Otherdoc otherdoc : docList) {
            if (otherdoc.isAddPicFlag) {
                // The break is required. Continuing a for-each after remove would throw
                // ConcurrentModificationException on the next step.
                docList.remove(otherdoc);
                break;
            }
        }
        return docList;
    }

    private void showTimePicker(Date selectedDate) {
        // Holds the chosen day. The dialog supplies only the hour and minute.
        final Calendar selectedDateCalendar = Calendar.getInstance(Locale.CHINA);
        selectedDateCalendar.setTime(selectedDate);
        ClearFocusTimePickerDialog dialog = new ClearFocusTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads to two digits. For example, hour 9 and minute 7 become "09" and "07".
                selectedHour = hourOfDay >= 10 ? "" + hourOfDay : "0" + hourOfDay;
                selectedMinute = minute >= 10 ? "" + minute : "0" + minute;
                String mm;
                String dd;
                // Calendar.MONTH is zero-based, hence the +1. Index 2 gives "03", and day 5 gives
                // "05", so the result reads yyyy-03-05 09:07.
                if ((selectedDateCalendar.get(Calendar.MONTH) + 1) >= 10) {
                    mm = String.valueOf(selectedDateCalendar.get(Calendar.MONTH) + 1);
                } else {
                    mm = "0" + String.valueOf(selectedDateCalendar.get(Calendar.MONTH) + 1);
                }
                if ((selectedDateCalendar.get(Calendar.DATE)) >= 10) {
                    dd = String.valueOf((selectedDateCalendar.get(Calendar.DATE)));
                } else {
                    dd = "0" + String.valueOf((selectedDateCalendar.get(Calendar.DATE)));
                }
                selectedExpectTime = selectedDateCalendar.get(Calendar.YEAR) + "-" + mm + "-" + dd + " " + selectedHour + ":" + selectedMinute;
                // The same future-only rule as the wheel picker applies here. Past times show a
                // notice and send nothing.
                if ((DateUtils.parseMillisMinute(selectedExpectTime) - System.currentTimeMillis()) <= 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessageText(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setConfirmButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    updateExpectTime(selectedExpectTime);
                }
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        dialog.setTitle(selectedDateCalendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year)
                + (selectedDateCalendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month)
                + selectedDateCalendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.ngr_consult_day)
                + DateUtils.getChineseWeekday(selectedDateCalendar.get(Calendar.DAY_OF_WEEK)));
        dialog.show();
        // AlertDialog creates its buttons only in show(), so the colour can be set only after that
        // call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                                                        ContextCompat.getColor(getActivity(), R.color.textColorBlue));
    }

    /**
     * Shared endpoint of both time pickers. The string is expected in "yyyy-MM-dd HH:mm" form and
     * is parsed back to a date for the request.
     */
    private void updateExpectTime(String expectTime) {
        if (StringUtils.isEmpty(expectTime)) {
            ToastHelper.showShort(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            return;
        }
        UpdateMeetPlanTimeForCenterRequest updateExpectTimeRequest = new UpdateMeetPlanTimeForCenterRequest();
        updateExpectTimeRequest.meetclinicId = detailResponse.meetClinic.getMeetClinicId();
        updateExpectTimeRequest.doctorId = AppSession.doctor.getDoctorId();
        updateExpectTimeRequest.expectTime = DateUtils.parseDateAuto(expectTime);
        // The loading dialog is dismissed in both the result and the failure callback, so it never
        // outlives the request.
        LoadingDialog.show(getActivity());
        JsonHttpUtil.getRequest(updateExpectTimeRequest, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                LoadingDialog.dismiss();
                // Only the exact body "true" counts as success. Any other reply shows the failure
                // toast.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessageText(getString(R.string.ngr_consult_update_meet_plan_time_success));
                    builder.setSingleButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh event is posted only when the user acknowledges the
                            // success dialog, not when the reply arrives.
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }
                    });
                    AlertDialog alertDialog = builder.createDialog();
                    alertDialog.show();

                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int httpStatusCode, String errorMsg) {
                LoadingDialog.dismiss();
                ToastHelper.showShort(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            }
        });
    }

    private void showAddPhotoPopup() {
        final PhotoPickPopup popup = new PhotoPickPopup(getActivity(), R.layout.ngr_consult_popwin_add_emr_img);
        popup.setListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (v.getId() == R.id.tv_gallery) {
                    // 2：从相册选择
                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2, ConsultationBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (v.getId() == R.id.tv_camera) {
                    // 1：拍照
                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1, ConsultationBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (v.getId() == R.id.tv_cancel) {
                    popup.dismiss();
                }
            }
        });
        popup.show();
    }



    /**
     * PhotoMultiSelectActivity results are broadcast. Events tagged with any other class name are
     * ignored.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (!event.getClassName().equals(ConsultationBodyFragment.class.getName())) {
            return;
        }
        ArrayList<String> imgNames = event.getMultiList();
        if (imgNames != null && imgNames.size() > 0) {
            // An empty or null selection opens nothing. Marked paths come back later as a
            // PhotoMarkEvent.
            ARouter.getInstance().build("/emr/photomark").withStringArrayList("pathList", imgNames).navigation(getActivity());
        }

    }
    /**
     * Reused between batches and cleared on each PhotoMarkEvent, so only the newest marked paths
     * get uploaded.
     */
    private ArrayList<UploadableFile> pendingDocs;
    /**
     * Every PhotoMarkEvent received while attached becomes one upload batch. Each path gets a
     * DocDetail carrying the event's doctype.
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        if(pendingDocs == null){
            pendingDocs = new ArrayList<UploadableFile>();
        }
        pendingDocs.clear();
        ArrayList<String> filePaths = event.getPathList();
        int size = filePaths.size();
        for (int i = 0; i < size; i++) {
            String path = filePaths.get(i);
            DocDetail picDetail = new DocDetail();
            picDetail.setFilePath(path);
            picDetail.docFormat = "13";
            picDetail.docType = String.valueOf(event.getDoctype());
            pendingDocs.add(picDetail);
        }
        uploadPendingDocs();
    }

    private void uploadPendingDocs() {
        // The uploader gets the list itself. Because every entry was created as a DocDetail, the
        // later cast in onAllUploaded holds.
        UploadUtil uploadUtil = new UploadUtil(pendingDocs, getActivity());
        uploadUtil.setCallback(new UploadUtil.UploadListener() {
            @Override
            public void onAllUploaded(ArrayList<UploadableFile> files) {
                ArrayList<DocDetail> imgs = new ArrayList<DocDetail>();
                for (int i = 0; i < files.size(); i++) {
                    DocDetail d = (DocDetail) files.get(i);
                    // Each uploaded file's server name becomes docName, and its file id, as a
                    // string, becomes docContent for the save call.
                    d.docName = d.getUploadResponse().fileName;
                    d.docContent = "" + d.getUploadResponse().fileId;
                    imgs.add(d);
                }
                // The save runs on the IO scheduler and reports on the main thread. On success,
                // InformRefreshEvent asks listeners to reload the detail. Errors are only printed.
                ApiClient.getInstance().create(MeetClinicApi.class)
                        .saveDocImages(imgs, detailResponse.meetClinic.getMeetClinicId())
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String result) throws Exception {
                                EventBus.getDefault().post(new InformRefreshEvent());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }

            @Override
            public void onUploadFailed() {

            }
            @Override
            public void onFileUploaded(int index, UploadableFile uploadableFile, UploadResponse response) {

            }
        });
        // Starts the transfer. Nothing is saved until onAllUploaded fires for the whole batch.
        uploadUtil.startUpload();
    }

}
