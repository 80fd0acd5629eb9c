/*
 * Renders the body of a paid consultation's detail screen. It shows the patient, the requesting
 * and joined doctors, the diagnosis and summary, either the consultation demands or the plan with
 * its fee, and panels that depend on the status. The host must call setData first: it runs
 * showDetail, which decides isRequestDoctor, and then showStatusInfo, which reads that flag.
 * setEmrImages fills the image grid after that. Added images travel from the picker popup as a
 * PhotoEvent, then a PhotoMarkEvent, then through upload and save, and end in an
 * InformRefreshEvent. A changed plan time goes from a picker to updateMeetPlanTime, which posts
 * the same refresh event.
 */
package com.syteza.ngaridoctor.consultation.payment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.android.sys.component.SysFragment;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.i.ClearFocusTimePickerDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.ConsultationCalendarFragment;
import com.syteza.ngaridoctor.consultation.ConsultationDeleteDoctorActivity;
import com.syteza.ngaridoctor.consultation.data.OtherDocGridAdapter;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.UploadUtil;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.UploadableFile;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.UploadResponse;
import com.syteza.ngaridoctor.consultation.popups.PhotoPickPopup;
import com.syteza.ngaridoctor.consultation.select.ConsultSelectDepartmentActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.request.UpdateMeetPlanTimeForCenterRequest;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxHelper;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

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

public class ConsultationPayBodyFragment extends SysFragment implements ConsultationCalendarFragment.DateSelectCallback {
    /**
     * Registers on the EventBus while attached so the two onEventMainThread handlers receive photo
     * results; onDetach unregisters, so events arriving after detach are not delivered here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    private View rootView;
    /**
     * One "yyyy-MM-dd HH:mm" pattern, created in onCreateView and shared by the wheel picker's
     * formatting and parseCalendar, so times have minute precision and no seconds.
     */
    private SimpleDateFormat dateFormat;
    //病患信息
    private TextView tvPatientName;                               //患者名字
    private TextView tvSex;                                       //患者性别
    private TextView tvAge;                                       //患者年龄
    private TextView tvPatientSign;                               //患者标签

    //会诊申请
    private LinearLayout llApplyDoctorLayout;                     //会诊申请布局
    private LinearLayout llApplyDoctor;                           //申请医生layout
    private LinearLayout llJoinDoctor;                            //会诊医生layout
    private LinearLayout llJoinDoctorParent;                      //参与会诊布局
    private TextView tvDiagnosis;                                 //诊断
    private TextView tvDiseaseSummary;                            //病情摘要

    private RelativeLayout rrReceiveCancel;                       //接受后取消布局
    private RelativeLayout rrReceiveReject;                       //接受拒绝布局
    private RelativeLayout rrApplyCancel;                         //结束布局

    private TextView tvReceiveCancelText;                         //接受后取消文字
    private TextView tvReceiveRejectText;                         //拒绝文字
    private TextView tvApplyCancelText;                           //结束文字

    private TextView tvApplyCancelHint;                           //结束/取消说明

    private MeetClinicResult meetClinicResult;
    private MeetClinicPayDetailResponse payDetail;
    private boolean fromMeetCenter;

    //添加图片
    private SysGridView gvEmr;
    /**
     * The adapter is built over the same emrImages list object, so changes made to that list
     * appear in the grid once notifyDataSetChanged is called.
     */
    private OtherDocGridAdapter emrAdapter;
    /**
     * Index 0 may hold a placeholder Otherdoc with isAddPicFlag set; getImageIndex and getDocList
     * both rely on the placeholder sitting only at that position.
     */
    private ArrayList<Otherdoc> emrImages;

    /**
     * Set by showDetail from the meet clinic and overwritten by setEmrImages; passed to the
     * big-picture viewer when a real image is tapped.
     */
    private String patientCondition;
    //会诊需求
    private TextView tvDemandsHint;                               //会诊需求布局说明
    private TextView tvExpectTime;                                //期望时间
    private TextView tvDepartment;                                //期望科室
    private TextView tvDepartmentDetail;                          //会诊科室详细
    private RelativeLayout rvDepartment;                          //期望科室布局
    private TextView tvDoctorTitle;                               //期望职称
    private TextView tvModifyExpectTime;                          //修改期望时间
    private TextView tvInviteDoctor;                              //邀请医生
    private TextView tvDeleteDoctor;                              //删除医生
    /**
     * Zero-padded two-digit hour and minute written by the time-dialog callback, for example 9
     * becomes "09".
     */
    private String hourText;
    private String minuteText;
    /**
     * Last chosen plan time in "yyyy-MM-dd HH:mm" form, built by either picker path and passed to
     * updateMeetPlanTime.
     */
    private String selectedTime;
    /**
     * Reused between uploads: it is cleared and refilled with DocDetail items on each
     * PhotoMarkEvent, which is why uploadImages can cast every uploaded file back to DocDetail.
     */
    private ArrayList<UploadableFile> uploadFiles;

    //退款失败
    private RelativeLayout rrRefundFailure;                       //退款失败布局
    private TextView tvRefundFailureText;                         //退款失败原因
    private TextView tvServicePhone;                              //请联系客服拨打客服电话
    private RelativeLayout rvConsultationMoney;                   //会诊费用布局
    private TextView tvConsultationMoney;                         //会诊费用
    private boolean isRequestDoctor = false;                      //true:当前医生是申请医生

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the session is not enabled, the view is returned with no fields bound, so the other
        // methods, which use those views, depend on this path having bound them.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }
        tvPatientName = (TextView) findViewById(R.id.patientname);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvPatientSign = (TextView) findViewById(R.id.patientsign);

        llApplyDoctorLayout = (LinearLayout) findViewById(R.id.ll_apply_doctor_layout);
        llApplyDoctor = (LinearLayout) findViewById(R.id.ll_apply_doctor);
        llJoinDoctor = (LinearLayout) findViewById(R.id.ll_join_doctor);
        llJoinDoctorParent = (LinearLayout) findViewById(R.id.ll_join_doctor_parent);
        tvDiagnosis = (TextView) findViewById(R.id.tv_tentative_diagnosis);
        tvDiseaseSummary = (TextView) findViewById(R.id.tv_disease_summary);

        rrReceiveCancel = (RelativeLayout) findViewById(R.id.rr_receive_cancel_layout);
        rrReceiveReject = (RelativeLayout) findViewById(R.id.rr_receive_reject_layout);
        rrApplyCancel = (RelativeLayout) findViewById(R.id.rr_apply_cancel_layout);

        tvReceiveCancelText = (TextView) findViewById(R.id.tv_receive_cancel_layout_text);
        tvReceiveRejectText = (TextView) findViewById(R.id.tv_receive_reject_layout_text);
        tvApplyCancelText = (TextView) findViewById(R.id.tv_apply_cancel_layout_text);

        tvApplyCancelHint = (TextView) findViewById(R.id.tv_apply_cancel_layout_hint);
        tvDemandsHint = (TextView) findViewById(R.id.tv_consultation_demands_hint);
        tvExpectTime = (TextView) findViewById(R.id.tv_consultation_expect_time);
        tvDepartment = (TextView) findViewById(R.id.tv_consultation_department);
        tvDepartmentDetail = (TextView) findViewById(R.id.tv_consultation_department_detail);
        rvDepartment = (RelativeLayout) findViewById(R.id.rv_consultation_department);
        tvDoctorTitle = (TextView) findViewById(R.id.tv_consultation_doctor_title);
        tvModifyExpectTime = (TextView) findViewById(R.id.tv_modify_expect_time);
        tvInviteDoctor = (TextView) findViewById(R.id.tv_invite_doctor);
        tvDeleteDoctor = (TextView) findViewById(R.id.tv_delete_doctor);

        rrRefundFailure = (RelativeLayout) findViewById(R.id.rr_refund_failure_layout);
        tvRefundFailureText = (TextView) findViewById(R.id.tv_refund_failure_layout_text);
        tvServicePhone = (TextView) findViewById(R.id.tv_service_phone);

        rvConsultationMoney = (RelativeLayout) findViewById(R.id.rv_consultation_money);
        tvConsultationMoney = (TextView) findViewById(R.id.tv_consultation_money_detail);

        // The hint and the phone number are joined with a single space; passing hint.length() as
        // the split index colors everything from that space onward. For example, a 10-character
        // hint leaves characters 0 to 9 gray and colors the space and the number.
        String hint = getString(R.string.ngr_consult_please_call_customer_service_hint);
        tvServicePhone.setText(buildColoredText(hint.concat(" ").concat(Config.servicePhone), 0xFF476DF7, hint.length()));

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The grid has to exist before setEmrImages is called, because that method clears and
        // refills emrImages and notifies emrAdapter.
        initEmrGrid();
        // These views route their taps to onClick; tv_modify_expect_time, tv_invite_doctor and
        // tv_delete_doctor start hidden by showDetail and are revealed only in some states.
        setClickableItems(new int[]{R.id.tv_delete_doctor,
                R.id.patient_layout, R.id.tv_view_more,
                R.id.ll_join_doctor,
                R.id.tv_modify_expect_time,
                R.id.tv_invite_doctor});
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_consultation_pay_detail_body;
    }

    /**
     * The status argument is not read: status comes from detail.status. showDetail must run before
     * showStatusInfo because it sets isRequestDoctor, which the status panels for 12, 14, 17 and
     * 18 depend on.
     */
    public void setData(MeetClinicPayDetailResponse detail, MeetClinicResult result, boolean fromMeetCenter, int status) {
        this.payDetail = detail;
        this.meetClinicResult = result;
        this.fromMeetCenter = fromMeetCenter;
        showDetail();
        showStatusInfo();
    }

    /**
     * Inserts the "add picture" placeholder at index 0, only for the requesting doctor and only
     * when status is -1, 0, 1 or 7. setEmrImages clears the list before calling this, so at most
     * one placeholder exists at a time.
     */
    private void addAddPicItem() {
        //判断是否是申请医生
        if (isRequestDoctor && (payDetail.status == -1 || payDetail.status == 0 || payDetail.status == 1 || payDetail.status == 7)
                ) {
            Otherdoc addItem = new Otherdoc();
            addItem.isAddPicFlag = true;
            emrImages.add(0, addItem);
            gvEmr.setVisibility(View.VISIBLE);
            emrAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the patient, doctor and consultation sections and sets isRequestDoctor; showStatusInfo
     * and addAddPicItem rely on that flag, so this must run before them.
     */
    private void showDetail() {
        // The viewer counts as the requesting doctor when the meet clinic's requesting-doctor id
        // equals the logged-in doctor's id.
        int requestDoctorid = payDetail.meetClinic.getRequestDoctor();
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        int doctorId = doctor.getDoctorId();
        if (requestDoctorid == doctorId) {
            isRequestDoctor = true;
        } else {
            isRequestDoctor = false;
        }


        //病患信息
        tvPatientName.setText(payDetail.patient.getPatientName());
        String patientSex = payDetail.patient.getPatientSex();
        // When the birthday is missing or not in yyyy-MM-dd form, the exception is only printed
        // and the age text keeps whatever it showed before.
        try {
            String birthday = payDetail.patient.getBirthday();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat.parse(birthday);
            String dates = DateUtils.getAge(date);
            tvAge.setText(dates);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only the string "1" maps to male; any other value, null included, shows female.
        if ("1".equals(patientSex)) {
            tvSex.setText(R.string.ngr_consult_male);
        } else {
            tvSex.setText(R.string.ngr_consult_female);
        }
        if (payDetail.patient.getSignFlag()) {
            tvPatientSign.setVisibility(View.VISIBLE);
        } else {
            tvPatientSign.setVisibility(View.GONE);
        }

        //会诊申请医生
        if (payDetail.requestDoctor != null) {
            llApplyDoctorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.l0).setVisibility(View.VISIBLE);
            // The containers are emptied before doctor rows are added, so calling setData again
            // replaces the rows instead of appending duplicates.
            llApplyDoctor.removeAllViews();
            View application = createDoctorView(payDetail.requestDoctor);
            llApplyDoctor.addView(application);
        } else {
            llApplyDoctorLayout.setVisibility(View.GONE);
            findViewById(R.id.l0).setVisibility(View.GONE);
        }

        //参与会诊医生
        llJoinDoctor.removeAllViews();
        // inDoctors must be non-null; an empty list hides the joined-doctor section and the l1
        // view together.
        int size = payDetail.inDoctors.size();
        if (size == 0) {
            llJoinDoctorParent.setVisibility(View.GONE);
            findViewById(R.id.l1).setVisibility(View.GONE);
        } else {
            llJoinDoctorParent.setVisibility(View.VISIBLE);
            findViewById(R.id.l1).setVisibility(View.VISIBLE);
            for (int index = 0; index < size; index++) {
                View info = createDoctorView(payDetail.inDoctors.get(index).doc);
                llJoinDoctor.addView(info);
            }
        }


        //申请医生不能看见申请医生的布局
        if (isRequestDoctor) {
            //隐藏会诊申请医生
            llApplyDoctorLayout.setVisibility(View.GONE);
            // Applies after the general visibility above, so for the requesting doctor the
            // applicant section is hidden even when requestDoctor is present.
            findViewById(R.id.l0).setVisibility(View.GONE);

            //这些状态下隐藏参与会诊医生的信息
            if (payDetail.status == 17 || payDetail.status == 18) {
                llJoinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);
            }
        } else {
            //这些状态下隐藏参与会诊医生的信息
            if (payDetail.status == 17 || payDetail.status == 18) {
                llJoinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);
            }

            // Non-requesting doctors also lose the joined-doctor list in statuses 12 and 14, in
            // addition to 17 and 18.
            if (payDetail.status == 12 || payDetail.status == 14) {
                llJoinDoctorParent.setVisibility(View.GONE);
                findViewById(R.id.l1).setVisibility(View.GONE);
            }
        }


        //会诊信息
        //诊断以及病情摘要
        tvDiagnosis.setText(payDetail.meetClinic.getDiagianName());
        patientCondition = payDetail.meetClinic.getPatientCondition();
        tvDiseaseSummary.setText(patientCondition);

        //默认隐藏
        rvDepartment.setVisibility(View.GONE);
        // These optional rows are reset to hidden on every call, so only the branch below and its
        // status checks decide which come back.
        tvDoctorTitle.setVisibility(View.GONE);
        tvModifyExpectTime.setVisibility(View.GONE);
        tvInviteDoctor.setVisibility(View.GONE);
        tvDeleteDoctor.setVisibility(View.GONE);

        //会诊申请与会诊方案
        if (payDetail.meetClinic.requestMode == 1) {
            //会诊申请
            showConsultationPlan();
        } else if (payDetail.meetClinic.requestMode == 2) {
            //会诊方案
            int centerStatus = payDetail.meetClinic.centerStatus;
            // For requestMode 2, centerStatus 0 or 2 shows the demands view with the expected
            // title and no fee; any other centerStatus shows the plan view with the fee.
            if (centerStatus == 0 || centerStatus == 2) {
                showConsultationDemands();
            } else {
                showConsultationPlan();
            }
            if (requestDoctorid != doctorId) {
                // Invite and delete appear only for a non-requesting doctor, and only when the
                // detail comes from a meet center with status 1 and meetCenterStatus 1.
                if (payDetail.meetCenter && payDetail.status == 1 && payDetail.meetCenterStatus == 1 && payDetail.meetClinic.requestMode == 2) {
                    tvInviteDoctor.setVisibility(View.VISIBLE);
                    tvDeleteDoctor.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    private void showExpectDepartment() {
        //期望科室
        if (!StringUtils.isEmpty(payDetail.meetClinic.expectDepartNames)) {
            // A non-empty department list is shown as is; empty or null shows the "no limit" text.
            tvDepartmentDetail.setText(payDetail.meetClinic.expectDepartNames);
        } else {
            tvDepartmentDetail.setText(getString(R.string.ngr_consult_consultation_no_limit));
        }
    }

    /**
     * Demands layout: shows the department and expected-title rows and the time, and leaves the
     * fee row as it was.
     */
    private void showConsultationDemands() {
        //会诊需求
        tvDemandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_demands));
        rvDepartment.setVisibility(View.VISIBLE);
        tvDoctorTitle.setVisibility(View.VISIBLE);

        //会诊期望科室
        showExpectDepartment();

        //期望职称
        if (!StringUtils.isEmpty(payDetail.meetClinic.expectProtitleText)) {
            // The label is joined to the value with two ideographic spaces; buildLabelValueText
            // then grays the first four characters and colors the rest.
            tvDoctorTitle.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(payDetail.meetClinic.expectProtitleText), 0xFF323232));
        } else {
            tvDoctorTitle.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_protitle).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFF323232));
        }

        // The time shown prefers planTime, then expectTime, then "no limit"; the value is drawn in
        // orange.
        if (payDetail.meetClinic.planTime != null) {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (payDetail.meetClinic.expectTime != null) {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));
        }
    }

    private void showConsultationPlan() {
        // The modify-time control appears only when status is 1, meetCenterStatus is 1 and
        // requestMode is 2, so a requestMode 1 plan never offers it.
        if (payDetail.status == 1 && payDetail.meetCenterStatus == 1 && payDetail.meetClinic.requestMode == 2) {
            //显示修改时间
            tvModifyExpectTime.setVisibility(View.VISIBLE);
        }

        //会诊方案
        tvDemandsHint.setText(getResources().getString(R.string.ngr_consult_consultation_plans));

        rvDepartment.setVisibility(View.VISIBLE);
        rvConsultationMoney.setVisibility(View.VISIBLE);
        //会诊期望科室
        showExpectDepartment();
        // The plan layout hides the expected title even when the earlier defaults had it hidden
        // already, so a later switch from demands to plan does not leave it shown.
        tvDoctorTitle.setVisibility(View.GONE);

        if (payDetail.meetClinic.planTime != null) {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.planTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else if (payDetail.meetClinic.expectTime != null) {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(DateUtils.format(payDetail.meetClinic.expectTime, "yyyy-MM-dd HH:mm")), 0xFFFF950C));
        } else {
            tvExpectTime.setText(buildLabelValueText(getString(R.string.ngr_consult_consultation_time).concat("　　").concat(getString(R.string.ngr_consult_consultation_no_limit)), 0xFFFF950C));
        }
        // The cost is formatted by NumberFormatUtils and prefixed with the yuan sign.
        String consultationMoney = NumberFormatUtils.formatPrice(payDetail.meetClinic.getMeetClinicCost());
        tvConsultationMoney.setText("¥" + consultationMoney);
    }

    /**
     * Grays characters 0 to 3 and applies the given color from index 4 to the end; the text must
     * be at least four characters long or setSpan rejects the range.
     */
    private SpannableStringBuilder buildLabelValueText(String s, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        style.setSpan(new ForegroundColorSpan(0xFF818181), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
        style.setSpan(new ForegroundColorSpan(color), 4, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
        return style;
    }

    /**
     * Same as buildLabelValueText but with a caller-chosen split index instead of the fixed four.
     */
    private SpannableStringBuilder buildColoredText(String s, int color, int index) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        style.setSpan(new ForegroundColorSpan(0xFF818181), 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
        style.setSpan(new ForegroundColorSpan(color), index, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
        return style;
    }

    @Override
    public void onClick(View view) {
        // Only the first two branches check payDetail for null; the time, invite and delete
        // branches rely on setData having run, since their views are shown only after it.
        int viewId = view.getId();
        if (viewId == R.id.patient_layout) {
            if (payDetail != null) {
                // Opens the patient's information by mpiId, passing false as the last flag.
                PatientAvatarLoader.startPatientInfo(this.mActivity, payDetail.patient.getMpiId(), false);
            }
        } else if (viewId == R.id.tv_view_more) {
            if (payDetail != null) {
                // Routes to "/emr/main" with the whole patient object as the serializable
                // "patient" extra.
                ARouter.getInstance().build("/emr/main").withSerializable("patient", payDetail.patient).navigation(getActivity());
            }
        } else if (viewId == R.id.tv_modify_expect_time) {
            // The wheel picker opens on the time parsed from tvModifyExpectTime's text, falling
            // back to now; see getInitialCalendar.
            showTimePicker();
        } else if (viewId == R.id.tv_invite_doctor) {
            // Uses the organ of the first joined doctor; nothing happens while inDoctors is empty.
            if (payDetail.inDoctors.isEmpty()) {
                return;
            }
            // The organ of the first joined doctor is passed with mode 2 and the CLINICONSULT
            // origin to the department selection screen.
            int organ = payDetail.inDoctors.get(0).doc.getOrgan();
            ConsultSelectDepartmentActivity.start(getActivity(), organ, 2, ConsultSelectDepartmentActivity.SearchFrom.CLINICONSULT, false, getString(R.string.ngr_consult_consultation_select_docter));

        } else if (viewId == R.id.tv_delete_doctor) {
            // Only the meet clinic id is passed; the delete screen works from that id.
            ConsultationDeleteDoctorActivity.start(getContext(), payDetail.meetClinic.getMeetClinicId());

        }
    }

    private void showTimePicker() {
        // The type flags turn on the first five picker fields and turn off the sixth, matching the
        // minute-precision dateFormat used to format the choice.
        new TimePickerView.Builder(getActivity(),
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // selectedTime is stored before validation, so a rejected past time still
                        // replaces the field, but it is sent only from the else branch.
                        selectedTime = dateFormat.format(date);
                        long lessDate = date.getTime() - System.currentTimeMillis();
                        // A time equal to the current moment counts as past (lessDate of 0), so
                        // only a strictly future time reaches updateMeetPlanTime.
                        if (lessDate <= 0) {
                            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                            builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                            builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            updateMeetPlanTime(selectedTime);
                        }
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).setDate(getInitialCalendar()).build().show();
    }

    /**
     * Seeds the picker: empty text gives the current time, otherwise the text is parsed with
     * dateFormat.
     */
    private Calendar getInitialCalendar() {
        if (StringUtils.isEmpty(tvModifyExpectTime.getText().toString())) {
            return Calendar.getInstance();
        } else {
            return parseCalendar(tvModifyExpectTime.getText().toString());
        }
    }

    private Calendar parseCalendar(String s) {
        Calendar instance = Calendar.getInstance();
        try {
            // On a ParseException the calendar keeps the current time from getInstance, so text
            // that is not a "yyyy-MM-dd HH:mm" date simply opens the picker at now.
            instance.setTime(dateFormat.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return instance;
    }

    private View createDoctorView(Doctor doctor) {
        // Inflated with a null parent, so the item's root layout parameters are not applied until
        // the caller adds it to a container.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.ngr_consult_item_join_doctor, null);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        TextView group_name = (TextView) view.findViewById(R.id.group_name);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView dep = (TextView) view.findViewById(R.id.dep);
        TextView hospital = (TextView) view.findViewById(R.id.hospital);
        group_name.setText(doctor.getName());
        title.setText(doctor.getProTitleText());
        dep.setText(doctor.organProfessionText);
        hospital.setText(doctor.getOrganText());

        // DoctorUtils loads the avatar for the doctor into the photo view; the text fields come
        // straight from the Doctor object.
        DoctorUtils.displayAvatar(doctor, photo);
        return view;
    }

    private void initEmrGrid() {
        gvEmr = (SysGridView) findViewById(R.id.gv_emr);
        gvEmr.setDividerEnabled(false);
        // Created lazily so the list survives repeated grid setup, and so setEmrImages can always
        // call clear on it.
        if (emrImages == null) {
            emrImages = new ArrayList<>();
        }
        emrAdapter = new OtherDocGridAdapter(emrImages, gvEmr);
        gvEmr.setAdapter(emrAdapter);
        // Item taps are delivered through the inherited no-double-click listener, and this class
        // handles them in onItemClick.
        gvEmr.setOnItemClickListener(mNoDoubleItemClickListener);
        emrAdapter.notifyDataSetChanged();
        // The grid starts hidden because the list is empty at this point.
        refreshEmrGridVisibility();
    }

    private void refreshEmrGridVisibility() {
        // Skips the update when the fragment has no usable context, for example after it has been
        // detached.
        if (!isContextEnable()) {
            return;
        }
        // A null or empty list hides the grid; any entry, the add placeholder included, makes it
        // visible.
        if (emrImages == null || emrImages.size() == 0) {
            gvEmr.setVisibility(View.GONE);
        } else {
            gvEmr.setVisibility(View.VISIBLE);
            if (emrImages.size() == 0) {
                rootView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Needs setData to have run first, because addAddPicItem reads payDetail.status and
     * isRequestDoctor.
     */
    public void setEmrImages(ArrayList<Otherdoc> emrImgs, String condition) {
        this.patientCondition = condition;
        // The incoming list is copied into the adapter's own list instead of replacing the
        // reference, which keeps emrAdapter bound to emrImages.
        emrImages.clear();
        emrImages.addAll(emrImgs);
        // The placeholder is added after the copy, so it lands ahead of the real images at index
        // 0.
        addAddPicItem();
        refreshEmrGridVisibility();
        emrAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the cancel, reject and refund panels for the current status, using the causes that
     * payDetail carries.
     */
    private void showStatusInfo() {
        // Every panel is hidden first so that a repeated setData with a new status leaves no stale
        // panel visible; statuses with no case keep everything hidden.
        hideStatusLayouts();
        switch (payDetail.status) {
            case 7:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                rrApplyCancel.setVisibility(View.VISIBLE);
                tvApplyCancelHint.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                tvApplyCancelText.setText(payDetail.finishCause);
                break;
            case 9:
                // With status 9 and no cancel cause the method returns with all panels hidden, so
                // no empty cancel box appears.
                if (StringUtils.isEmpty(payDetail.cancelCause)) {
                    return;
                }
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                rrApplyCancel.setVisibility(View.VISIBLE);
                tvApplyCancelText.setText(payDetail.cancelCause);
                break;
            case 12:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                // Status 12 shows the cause in the applicant panel with the refund hint for the
                // requesting doctor, and in the receiver-cancel panel for others.
                if (isRequestDoctor) {
                    rrApplyCancel.setVisibility(View.VISIBLE);
                    tvApplyCancelHint.setText(getString(R.string.ngr_consult_cancel_and_refund_reason));
                    tvApplyCancelText.setText(payDetail.cancelCause);
                } else {
                    rrReceiveCancel.setVisibility(View.VISIBLE);
                    tvReceiveCancelText.setText(payDetail.cancelCause);
                }
                break;
            case 13:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                rrApplyCancel.setVisibility(View.VISIBLE);
                tvApplyCancelHint.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                tvApplyCancelText.setText(payDetail.finishCause);
                break;
            case 14:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                findViewById(R.id.l3).setVisibility(View.VISIBLE);
                // Status 14 pairs the cancel panel for the viewer's side with the refund-failure
                // panel, the failure reason and the service phone line.
                if (isRequestDoctor) {
                    rrApplyCancel.setVisibility(View.VISIBLE);
                    rrRefundFailure.setVisibility(View.VISIBLE);

                    tvApplyCancelHint.setText(getString(R.string.ngr_consult_cancel_and_refund_reason));
                    tvApplyCancelText.setText(payDetail.cancelCause);
                    tvRefundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    tvServicePhone.setVisibility(View.VISIBLE);
                } else {
                    rrReceiveCancel.setVisibility(View.VISIBLE);
                    rrRefundFailure.setVisibility(View.VISIBLE);
                    tvReceiveCancelText.setText(payDetail.cancelCause);
                    tvRefundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    tvServicePhone.setVisibility(View.VISIBLE);
                }
                break;
            // Statuses 13 and 15 both show the finish cause with the end-and-refund hint; 15 also
            // adds the refund-failure panel and the service phone.
            case 15:
                findViewById(R.id.l2).setVisibility(View.VISIBLE);
                findViewById(R.id.l3).setVisibility(View.VISIBLE);
                rrApplyCancel.setVisibility(View.VISIBLE);
                rrRefundFailure.setVisibility(View.VISIBLE);
                tvApplyCancelHint.setText(getString(R.string.ngr_consult_end_and_refund_reason_hint));
                tvApplyCancelText.setText(payDetail.finishCause);
                tvRefundFailureText.setText(payDetail.meetClinic.getFailedReason());
                tvServicePhone.setVisibility(View.VISIBLE);

                break;
            // Status 17 shows nothing for the requesting doctor; other viewers see the refuse
            // cause, unless it is empty, in which case the method returns with everything hidden.
            case 17:
                //只在非申请医生界面显示
                if (!isRequestDoctor) {
                    if (StringUtils.isEmpty(payDetail.refuseCause)) {
                        return;
                    }
                    findViewById(R.id.l2).setVisibility(View.VISIBLE);
                    rrReceiveReject.setVisibility(View.VISIBLE);
                    tvReceiveRejectText.setText(payDetail.refuseCause);
                }
                break;
            case 18:
                // Status 18: the requesting doctor sees only the refund-failure panel without l2;
                // other viewers see both the reject panel and the refund-failure panel.
                if (isRequestDoctor) {
                    //隐藏拒绝布局
                    findViewById(R.id.l2).setVisibility(View.GONE);

                    //显示双方(使用申请医生布局)
                    findViewById(R.id.l3).setVisibility(View.VISIBLE);
                    rrApplyCancel.setVisibility(View.GONE);
                    rrRefundFailure.setVisibility(View.VISIBLE);
                    tvRefundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    tvServicePhone.setVisibility(View.VISIBLE);

                } else {
                    //显示双方(使用主申请医生布局)
                    findViewById(R.id.l2).setVisibility(View.VISIBLE);
                    findViewById(R.id.l3).setVisibility(View.VISIBLE);
                    rrReceiveReject.setVisibility(View.VISIBLE);

                    rrRefundFailure.setVisibility(View.VISIBLE);
                    tvReceiveRejectText.setText(payDetail.refuseCause);
                    tvRefundFailureText.setText(payDetail.meetClinic.getFailedReason());
                    tvServicePhone.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets every status-driven view to GONE; showStatusInfo then turns on only what the current
     * status needs.
     */
    private void hideStatusLayouts() {
        rrReceiveCancel.setVisibility(View.GONE);
        rrReceiveReject.setVisibility(View.GONE);
        rrApplyCancel.setVisibility(View.GONE);
        rrRefundFailure.setVisibility(View.GONE);
        tvServicePhone.setVisibility(View.GONE);
        findViewById(R.id.l2).setVisibility(View.GONE);
        findViewById(R.id.l3).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes emrImages directly, so position 0 is the placeholder whenever one was
        // added.
        if (emrImages.get(position).isAddPicFlag) {
            showAddImagePopup();
        } else {
            Otherdoc type = emrAdapter.getItem(position);
            // The viewer gets the index shifted past the placeholder and a list without the
            // placeholder, so both refer to the same image. For example, tapping grid position 3
            // with a placeholder opens docList index 2.
            ARouter.getInstance().build("/emr/viewbigpic").withBoolean("isFromConsultDetail", true).withInt("initIndex", getImageIndex(position)).withString("patientCondition", patientCondition).withSerializable("docList", getDocList()).navigation(getActivity());
        }
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Receives the day picked in the calendar dialog under the "RecordDate" key, closes that
     * dialog, and continues to the time-of-day dialog, so the time is chosen in two steps.
     */
    @Override
    public void onConfirm(AlertDialog dialog, Bundle args) {
        Date date = (Date) args.getSerializable("RecordDate");
        dialog.dismiss();
        showTimePickerDialog(date);
    }

    private int getImageIndex(int position) {
        // Assumes emrImages is not empty, which holds when called from onItemClick with a real
        // tapped item.
        return emrImages.get(0).isAddPicFlag ? position - 1 : position;
    }

    private ArrayList<Otherdoc> getDocList() {
        // Returns null, not an empty list, when there are no images.
        if (!CollectionUtils.isNotEmpty(emrImages)) {
            return null;
        }
        // A shallow copy, so removing the placeholder here leaves emrImages and the grid unchanged
        // while the Otherdoc objects stay shared.
        ArrayList<Otherdoc> documents = (ArrayList<Otherdoc>) emrImages.clone();
        // The break right after remove stops the loop before the iterator can step over the
        // modified list; only the first placeholder is removed.
        for (Otherdoc otherDoctmp : documents) {
            if (otherDoctmp.isAddPicFlag) {
                documents.remove(otherDoctmp);
                break;
            }
        }
        return documents;
    }

    private void showTimePickerDialog(Date date) {
        // The calendar carries only the chosen day; the time-of-day dialog supplies the hour and
        // minute.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        // The dialog opens at the current hour and minute, not at any time stored in the chosen
        // date, and the final true selects a 24-hour view.
        ClearFocusTimePickerDialog dialog = new ClearFocusTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads values under 10, so hour 9 and minute 5 become "09" and "05".
                ConsultationPayBodyFragment.this.hourText = hourOfDay >= 10 ? "" + hourOfDay : "0" + hourOfDay;
                ConsultationPayBodyFragment.this.minuteText = minute >= 10 ? "" + minute : "0" + minute;

                // Calendar.MONTH counts from 0, hence the +1 before padding: month index 8 becomes
                // "09", and day 7 becomes "07".
                String month = (calendar.get(Calendar.MONTH)) + 1 >= 10 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0".concat(String.valueOf(calendar.get(Calendar.MONTH) + 1));
                String day = calendar.get(Calendar.DAY_OF_MONTH) >= 10 ? String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : "0".concat(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // Produces the same "yyyy-MM-dd HH:mm" shape as dateFormat, for example a chosen
                // day with 09:05 gives "...-09-07 09:05", so both picker paths send matching
                // strings.
                selectedTime = calendar.get(Calendar.YEAR) + "-" + month + "-" + day + " " + hourText + ":" + minuteText;

                long lessDate = DateUtils.toMillis(selectedTime) - System.currentTimeMillis();
                // As with the wheel picker, a time not later than now is rejected with a notice
                // and nothing is sent.
                if (lessDate <= 0) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.ngr_consult_consultation_after_current_time_notice));
                    builder.setPositiveButton(getActivity().getString(R.string.ngr_consult_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    updateMeetPlanTime(selectedTime);
                }
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
        // The title spells out year, month (again with +1), day and the weekday name derived from
        // DAY_OF_WEEK.
        dialog.setTitle(calendar.get(Calendar.YEAR) + getString(R.string.ngr_consult_year) + (calendar.get(Calendar.MONTH) + 1) + getString(R.string.ngr_consult_month) + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.ngr_consult_day) + DateUtils.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK)));
        dialog.show();
        // getButton is called after show, since the dialog's buttons are available only once it is
        // showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.textColorBlue));
    }

    /**
     * Sends the new plan time for this meet clinic on behalf of the logged-in doctor; an empty
     * string is refused locally with the failure toast.
     */
    private void updateMeetPlanTime(String s) {
        if (StringUtils.isEmpty(s)) {
            ToastHelper.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            return;
        }

        UpdateMeetPlanTimeForCenterRequest request = new UpdateMeetPlanTimeForCenterRequest();
        request.meetclinicId = payDetail.meetClinic.getMeetClinicId();
        request.doctorId = AppSession.doctor.getDoctorId();
        // The string is converted back to a Date through DateUtils.toDate, so it must be in the
        // format the pickers produce.
        request.expectTime = DateUtils.toDate(s);

        // The loading dialog is dismissed in both the result callback and the fail callback, so it
        // never outlives the request.
        LoadingDialog.showDialog(getActivity());

        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                LoadingDialog.dismissDialog();
                // Success means the response body is exactly "true"; any other body, an empty one
                // included, is treated as a failure.
                if (!TextUtils.isEmpty(response) && "true".equals(response)) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                    builder.setMessage(getString(R.string.ngr_consult_update_meet_plan_time_success));
                    builder.setSingleButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The refresh event is posted only after the user acknowledges the
                            // success dialog, so the screen reloads once that dialog is closed.
                            EventBus.getDefault().post(new InformRefreshEvent());
                        }
                    });
                    builder.create().show();
                } else {
                    ToastHelper.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String error) {
                LoadingDialog.dismissDialog();
                ToastHelper.show(getString(R.string.ngr_consult_consulation_modify_expect_time_failed));
            }
        });
    }

    /**
     * Offers gallery (mode 2) and camera (mode 1) picking; both pass this class's name so the
     * resulting PhotoEvent can be matched in onEventMainThread.
     */
    private void showAddImagePopup() {
        final PhotoPickPopup popup = new PhotoPickPopup(getActivity(), R.layout.ngr_consult_popwin_add_emr_img);
        popup.setListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (v.getId() == R.id.tv_gallery) {
                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2, ConsultationPayBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (v.getId() == R.id.tv_camera) {
                    PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1, ConsultationPayBodyFragment.class.getName(), 99);
                    popup.dismiss();
                } else if (v.getId() == R.id.tv_cancel) {
                    popup.dismiss();
                }
            }
        });
        popup.show();

    }

    //图片
    public void onEventMainThread(PhotoEvent event) {
        // PhotoEvent is a shared event type, so only results tagged with this class's name are
        // handled; a null or empty selection does nothing.
        if (event.getClassName().equals(ConsultationPayBodyFragment.class.getName())) {
            ArrayList<String> mPhotoList = event.getMultiList();
            if (mPhotoList != null && mPhotoList.size() > 0) {
                // The chosen paths go to the photo-mark route, whose confirmation comes back as a
                // PhotoMarkEvent.
                ARouter.getInstance().build("/emr/photomark").withStringArrayList("pathList", mPhotoList).navigation(getActivity());
            }
        }
    }

    //点击确定后，上传图片
    public void onEventMainThread(PhotoMarkEvent event) {
        if (uploadFiles == null) {
            uploadFiles = new ArrayList<>();
        }

        // Clearing the list means each marking round uploads only its own paths, never ones left
        // from an earlier round.
        uploadFiles.clear();
        ArrayList<String> list = event.getPathList();
        int size = list.size();
        for (int index = 0; index < size; index++) {

            String s = list.get(index);

            DocDetail detail = new DocDetail();
            detail.setFilePath(s);
            // Every file uses docFormat "13", and docType comes from the type chosen in the
            // marking step.
            detail.docFormat = "13";
            detail.docType = String.valueOf(event.getDoctype());
            uploadFiles.add(detail);
        }

        // The upload starts at once for the whole batch; an empty path list still creates an
        // UploadUtil with no files.
        uploadImages();

    }

    private void uploadImages() {
        // A new UploadUtil is made per batch over the shared uploadFiles list, so that list must
        // not be changed until the batch finishes.
        final UploadUtil uploadUtil = new UploadUtil(uploadFiles, getActivity());
        uploadUtil.setCallback(new UploadUtil.UploadListener() {
            @Override
            public void onAllUploaded(ArrayList<UploadableFile> files) {
                ArrayList<DocDetail> otherdocs = new ArrayList<DocDetail>();
                for (int index = 0; index < files.size(); index++) {
                    // The cast holds because uploadFiles only ever receives DocDetail items from
                    // the PhotoMarkEvent handler.
                    DocDetail docDetail = (DocDetail) files.get(index);
                    // Each saved document takes its name from the upload's fileName and its
                    // content from the fileId, turned into a string.
                    docDetail.docName = docDetail.getUploadResponse().fileName;
                    docDetail.docContent = docDetail.getUploadResponse().fileId + "";
                    otherdocs.add(docDetail);
                }
                // The whole batch is saved against this meet clinic in a single call, and only
                // after every file has uploaded.
                ApiClient.getInstance().create(MeetClinicApi.class)
                        .saveDocImages(otherdocs, payDetail.meetClinic.getMeetClinicId())
                        .compose(RxHelper.applySchedulers())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // A successful save posts InformRefreshEvent so the detail is
                                // reloaded and the new images show up.
                                EventBus.getDefault().post(new InformRefreshEvent());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed save is only printed, with no message shown in the UI.
                                throwable.printStackTrace();
                            }
                        });
            }

            @Override
            public void onFileUploaded(int count, UploadableFile uploadableFile, UploadResponse response) {

            }

            @Override
            public void onUploadFailed() {
            }
        });
        // The callback is set before startUpload so that the completion of the batch is not
        // missed.
        uploadUtil.startUpload();
    }
}
