/*
 * Shows a doctor's profile, lets the user pick a patient, and submits an online-clinic queue
 * request to that doctor, then sends a video-call invitation. The doctor arrives through the
 * intent: start puts it and resloveIntent reads it. bindDoctorInfo binds it to the views on every
 * onResume. The patient arrives as an EventBus event handled in onEventMainThread, so the activity
 * registers in onCreate and unregisters in onDestroy. Confirm runs two requests in sequence:
 * CanQueueRequest, and only on its success a LineUpByPlatform carrying a CloudClinicQueue built
 * from the patient, the logged-in doctor and the target doctor. A "true" result closes the
 * doctor-list and search screens, posts a refresh event, sends the invitation and finishes.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.CanQueueRequest;
import com.syteza.ngaridoctor.http.request.LineUpByPlatform;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.normeno.nemo.module.LineupBean;
import com.normeno.videochat.VideoCallManager;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.CloudClinicQueue;
import eh.entity.dic.TelClinicFlag;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class OnlineDoctorInfoActivity extends SysFragmentActivity {

    private ImageView photoView;

    private TextView nameView;

    private TextView departmentView;

    private TextView domainView;

    private RelativeLayout domainLayout;

    private ImageView expandIcon;

    private Doctor doctor;

    /**
     * Stays null until a Patient event arrives; confirm refuses to submit while it is null.
     */
    private Patient patient;

    private LinearLayout choosePatientLayout;

    private RelativeLayout chooseLayout;

    private LinearLayout patientInfoLayout;

    private LinearLayout sexLayout;

    private TagFlowLayout tagLayout;

    private TextView patientNameView;

    private TextView patientTypeView;

    private TextView ageView;

    private ImageView patientPhotoView;

    private ImageView sexIcon;

    /**
     * Toggled by the expand icon. The layout listener checks it so that expanded text is not
     * clamped back to two lines on a later layout pass.
     */
    private boolean domainExpanded;

    /**
     * Kept so that bindDoctorInfo, which runs on each resume, can remove the previous listener
     * before adding a new one; otherwise one more listener would pile up per resume.
     */
    private ViewTreeObserver.OnGlobalLayoutListener domainLayoutListener;

    /**
     * Entry point that packs the Doctor under the "doctor" key. bindDoctorInfo dereferences doctor
     * on resume, so the extra must be present.
     */
    public static void start(Context context, Doctor doctor) {
        Intent intent = new Intent(context, OnlineDoctorInfoActivity.class);
        intent.putExtra("doctor", doctor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_cloudclinic_online_doctor);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_doctor_detail));

        photoView = (ImageView) findViewById(R.id.iv_photo);
        nameView = (TextView) findViewById(R.id.tv_name);
        departmentView = (TextView) findViewById(R.id.tv_dep);
        domainView = (TextView) findViewById(R.id.tv_domain_content);
        domainLayout = (RelativeLayout) findViewById(R.id.rl_domain);
        expandIcon = (ImageView) findViewById(R.id.iv_all);
        choosePatientLayout = (LinearLayout) findViewById(R.id.ll_choose_patient);
        patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patient_info);
        chooseLayout = (RelativeLayout) findViewById(R.id.rl_choose);
        patientNameView = (TextView) findViewById(R.id.tv_patientName);
        patientTypeView = (TextView) findViewById(R.id.tv_patientType);
        patientPhotoView = (ImageView) findViewById(R.id.iv_patient);
        tagLayout = (TagFlowLayout) findViewById(R.id.ll_patienttag);
        ageView = (TextView) findViewById(R.id.tv_age);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        sexLayout = (LinearLayout) findViewById(R.id.ll_patient_sex);
        // These three ids are dispatched in onClick: the expand toggle, the patient picker and the
        // confirm button.
        setClickableItems(new int[]{R.id.iv_all, R.id.ll_choose_patient, R.id.btn_confirm});
        // While registered, a Patient posted on the default bus reaches onEventMainThread; this is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Binding in onResume rather than onCreate refreshes the doctor views every time the
        // activity returns to the front.
        bindDoctorInfo();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void resloveIntent(Intent intent) {
        doctor = (Doctor) intent.getSerializableExtra("doctor");
    }

    private void bindDoctorInfo() {
        String name = doctor.getName();
        String title = doctor.getProTitleText();
        String department = doctor.organProfessionText;
        String clinic = doctor.getOrganText();
        // 设置姓名、职称
        SpannableString nameStr = new SpannableString(name + "  " + title);
        // The name spans [0, name.length()), and the two spaces are skipped, so the title starts
        // at name.length() + 2. A 3-character name and a 4-character title give a 17dp span over
        // 0–3 and a 15dp span over 5–9. name and title must be non-null for these length calls.
        nameStr.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(17)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameStr.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), name.length() + 2, name.length() + 2 + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(nameStr);
        // 设置科室、诊所
        SpannableString clinicDepartmentStr = new SpannableString(department + "  " + clinic);
        // Both halves get the same 15dp size, with offsets following the same two-space layout as
        // the name line.
        clinicDepartmentStr.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), 0, department.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clinicDepartmentStr.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), department.length() + 2, department.length() + 2 + clinic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        departmentView.setText(clinicDepartmentStr);
        // 设置头像
        DoctorUtils.displayAvatar(doctor, photoView, true);
        // 设置医生擅长描述
        if (StringUtils.isEmpty(doctor.getDomain())) {
            domainLayout.setVisibility(View.GONE);
        } else {
            domainLayout.setVisibility(View.VISIBLE);
            domainView.setText(doctor.getDomain());
            // Unhooks the listener added on the previous bind before adding a fresh one.
            if (domainLayoutListener != null) {
                domainView.getViewTreeObserver().removeGlobalOnLayoutListener(domainLayoutListener);
            }
            domainLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The line count is known only after layout, so the check runs in a global
                    // layout callback. More than two lines while collapsed shows the icon and
                    // clamps the text to two lines. Fewer than two hides the icon. Exactly two
                    // leaves the icon as it was. The listener stays attached, so this runs on
                    // every layout pass.
                    int lines = domainView.getLineCount();
                    if (lines > 2 && !domainExpanded) {
                        expandIcon.setVisibility(View.VISIBLE);
                        domainView.setMaxLines(2);
                    } else if (lines < 2) {
                        expandIcon.setVisibility(View.GONE);
                    }
                }
            };
            domainView.getViewTreeObserver().addOnGlobalLayoutListener(domainLayoutListener);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_all) {// 展开细节
            if (!domainExpanded) {
                domainExpanded = true;
                // 9999 acts as an effectively unlimited line cap when expanded; collapsing goes
                // back to two lines, the same cap the layout listener applies.
                domainView.setMaxLines(9999);
                expandIcon.setImageResource(R.drawable.ngr_remoteclinic_up_arrow);

            } else {
                domainExpanded = false;
                domainView.setMaxLines(2);
                expandIcon.setImageResource(R.drawable.ngr_remoteclinic_down_arrow);
            }
        } else if (id == R.id.ll_choose_patient) {// 选择患者
            // Opens the patient picker by route path. This activity receives a patient only
            // through onEventMainThread.
            ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
        } else if (id == R.id.btn_confirm) {// 提交
            // Checks run in order: a patient is required first, then the target must differ from
            // the logged-in doctor. AppSession.doctorId is parsed with Integer.parseInt, so a
            // non-numeric value throws NumberFormatException.
            if (patient == null) {
                ToastHelper.show(R.string.ngr_remoteclinic_cloudclinic_patient_require, Config.shortTimeout);
                return;
            }
            if (doctor.doctorId == Integer.parseInt(AppSession.doctorId)) {
                ToastHelper.show(R.string.ngr_remoteclinic_cloudclinic_doctor_invalid, Config.shortTimeout);
            } else {
                // The success callback does not inspect the result string; any success moves on to
                // building the queue. On failure, the server message is shown as a short toast.
                CanQueueRequest request = new CanQueueRequest();
                request.doctorId = doctor.doctorId;
                JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // 是否可以排班，创建远程会诊实体
                        CloudClinicQueue queue = new CloudClinicQueue();
                        queue.setMpiId(patient.getMpiId());
                        queue.setPatientName(patient.getPatientName());
                        queue.setPatientMobile(patient.getMobile());
                        queue.setRequestOrgan(AppSession.doctor.getOrgan());
                        queue.setRequestDoctor(AppSession.doctor.doctorId);
                        queue.setTargetOrgan(doctor.getOrgan());
                        queue.setTargetDoctor(doctor.doctorId);
                        queue.setClinicType(TelClinicFlag.Online.ordinal());//连线排班
                        LineUpByPlatform request = new LineUpByPlatform();
                        request.queue = queue;
                        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                            @Override
                            public void onResult(String result) {
                                // Only the exact string "true" counts as success; anything else
                                // shows the failure toast. On success the steps run in order:
                                // close the list and search screens, post the refresh, send the
                                // invitation, finish this activity, then show the toast.
                                if (result.equals("true")) {
                                    ActivityStack.finishInstances(DoctorListForOnlineClinicActivity.class);
                                    ActivityStack.finishInstances(SearchForOnlineClinicActivity.class);
                                    EventBus.getDefault().post(new InformRefreshEvent());
                                    // 发起连线视频
                                    startVideoCall();
                                    finish();
                                    ToastHelper.show(R.string.ngr_remoteclinic_cloudclinic_commit_onlinerequest_success, Config.shortTimeout);
                                } else {
                                    ToastHelper.show(R.string.ngr_remoteclinic_cloudclinic_commit_onlinerequest_fail, Config.shortTimeout);
                                }
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int code, String error) {
                                // A non-empty server error text is shown as is; otherwise the
                                // generic failure string is used.
                                if (!StringUtils.isEmpty(error)) {
                                    ToastHelper.show(error, Config.shortTimeout);
                                } else {
                                    ToastHelper.show(R.string.ngr_remoteclinic_cloudclinic_commit_onlinerequest_fail, Config.shortTimeout);
                                }
                            }
                        });
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        ToastHelper.showShort(msg);
                    }
                });
            }
        }
    }
    private void startVideoCall() {
        // The second argument concatenates the logged-in doctor's id, that doctor's mobile and the
        // patient's mobile, in that order; id 12 with mobiles "a" and "b" gives "12ab".
        LineupBean.LineupData data = new LineupBean.LineupData(patient.getPatientName(),  AppSession.doctor.doctorId
                + AppSession.doctor.getMobile() + patient.getMobile());
        try {
            // The invitation is addressed to the target doctor's mobile with the action "join". If
            // the websocket is not connected, the exception is only printed, so the queue entry
            // stays submitted without a call.
            VideoCallManager.getInstance().callClient.send(doctor.getMobile(), data, "join");
        } catch (WebsocketNotConnectedException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Null events are ignored. A patient hides the chooser and fills the info card, and a later
     * event replaces the earlier patient.
     */
    public void onEventMainThread(Patient patient) {
        if (patient != null) {
            this.patient = patient;
            chooseLayout.setVisibility(View.GONE);
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameView.setText(patient.getPatientName());
            patientTypeView.setText(patient.getPatientTypeText());
            // The birthday must be in yyyy-MM-dd form. A parse failure only prints the stack trace
            // and leaves the age text as it was.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String age = DateUtils.calculateAge(format.parse(patient.getBirthday()));
                ageView.setText(age);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            PublicTagView.showBlueLineTags(tagLayout, patient.getLabelNames());
            PatientAvatarLoader.loadPatientAvatar(this, patient, patientPhotoView);
            // The sex code "1" gets the male icon and background; every other value, including
            // null, gets the female ones.
            if ("1".equals(patient.getPatientSex())) {
                sexIcon.setBackgroundResource(R.drawable.ngr_remoteclinic_genderboy);
                sexLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ngr_remoteclinic_tagbackgrosex));
            } else {
                sexIcon.setBackgroundResource(R.drawable.ngr_remoteclinic_gendergirl);
                sexLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ngr_remoteclinic_tagbackgrofemale));
            }

        }
    }


}
