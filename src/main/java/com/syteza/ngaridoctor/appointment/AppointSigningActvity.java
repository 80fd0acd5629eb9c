/*
 * Collects a patient, and for cloud bookings a receiving doctor and a visit address, then submits
 * an appointment for the number source passed in the intent as an AppointSourceEvent. onCreate
 * reads the intent, binds views and shows either the local rows (department, hospital, cached
 * notice) or the cloud rows (receiving doctor, visit address), chosen by sourceEvent.isCloud.
 * Choices made elsewhere arrive as EventBus events or ModuleDispatcher callbacks and are written
 * into the shared sourceEvent.inDoctor and inDoctorSource. Submit validates them, then posts one
 * AppointRecord for a local booking or, after a time-conflict check, two for a cloud booking, and
 * opens the order page.
 */
package com.syteza.ngaridoctor.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.event.AddAddressEvent;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.DeletClinicAddressEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.AddAppointRecordNew;
import com.syteza.ngaridoctor.http.request.AddCloudClinicOrderPayRequest;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PatientValidator;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.SelectPatientActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * 提交预约
 */
@Route(path = "/appoint/appointsubmit")
public class AppointSigningActvity extends SysFragmentActivity {
    /**
     * Shows the rule text of the trigger picked in the dialog from showTriggerDialog; it keeps its
     * layout text until a trigger is chosen.
     */
    TextView selectedTypeView;
    private TextView submitView;
    private LinearLayout rootLayout;
    private LinearLayout selectPatientLayout;
    private View visitAddressDivider;
    private RelativeLayout visitAddressLayout;
    private TextView visitAddressView;
    private View admissionProfessionContainerDivider;
    private LinearLayout admissionProfessionContainer;
    private TextView admissionProfessionText;
    private View admissionDoctorDivider;
    private RelativeLayout admissionDoctorLayout;
    private TextView proTitleView;
    private TextView doctorNameView;
    private TextView priceView;
    private TextView typeView;
    private View admissionProfessionDivider;
    private LinearLayout admissionProfessionLayout;
    private TextView admissionProfessionView;
    private TextView dateView;
    private TextView departmentHospitalView;
    private TextView nameView;
    private ImageView photoView;
    private TextView expandableTextView;
    private ImageButton expandButton;
    private LinearLayout noticeLayout;
    private LinearLayout admissionHospitalLayout;
    private TextView admissionHospitalView;
    View patientInfoLayout;
    TextView patientNameView;
    ImageView patientPhotoView;
    TextView patientTypeView;
    TextView remainingDaysView;
    TextView patientSexAgeView;
    TextView signStatusView;
    TagFlowLayout labelsLayout;
    /**
     * The patient being booked, set from the intent extra or from a Patient event. Submit refuses
     * to continue while it is null, and its id card may be filled in later by the lookup started
     * in loadIntentData.
     */
    public Patient patient;
    /**
     * Set together with selectedEmployment only by loadEmploymentForDoctor, once the chosen
     * receiving doctor has at least one usable clinic address. While it is non-null, the
     * virtual-doctor response in setupInDoctorClick leaves sourceEvent.inDoctor alone.
     */
    private Doctor selectedDoctor;
    /**
     * The employment whose first address entry backs the visit address for a receiving doctor
     * other than the logged-in one; it is cleared together with selectedDoctor when the logged-in
     * doctor picks themselves.
     */
    private EmploymentAddressList selectedEmployment;

    private boolean canChangePatient = true;
    /**
     * Intent payload shared by the whole screen. admissionDoctor and admissionNumSource describe
     * the booked number source and are only read; inDoctor and inDoctorSource hold the receiving
     * side and are rewritten as doctor and address choices arrive.
     */
    AppointSourceEvent sourceEvent;
    /**
     * Booking id parsed from a numeric server reply and passed on to the order page.
     */
    private int appointId;
    /**
     * Lets only the first virtual-doctor response in setupInDoctorClick start an employment
     * lookup, so the re-render that lookup causes does not start another one.
     */
    private boolean firstLoad = true;
    private int transferId;

    /**
     * Sets the screen up in a fixed order, because later steps read state that earlier steps fill
     * in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session check fails, onCreate stops right after super, so this instance gets no
        // layout, views or subscriptions.
        if (!AppSession.getInstance().isActivityAllowed(this)) return;
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_appoint_signing);
        // Must come before bindViews, since bindViews and fillDoctorInfo pick the layout and fill
        // the header from sourceEvent.
        loadIntentData();
        bindViews();
        // Registered only after the views are bound, because a sticky Patient event may be
        // delivered during registration and its handler writes to the patient views.
        EventBus.getDefault().registerSticky(this);
        setupActionBar();
        // A patient passed in the intent goes through the same handler as one picked later, so
        // both render the same way; the handler also drops any sticky Patient event.
        if (patient != null) {
            onEventMainThread(patient);
        }
        loadTargetDoctorInfo();
        // A doctor delivered through this listener opens the number-source picker with the current
        // patient and that doctor. Both subscriptions end when the activity is destroyed.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                ARouter.getInstance().build("/select/appointsource").withSerializable("patient", patient).withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Receiving-doctor picks are forwarded to onDoctorEvent, which decides whether that doctor
        // can be used.
        ModuleDispatcher.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                AppointSigningActvity.this.onDoctorEvent(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Null until loadTargetDoctorInfo succeeds. The trigger row, fillTriggerInfo and submitAppoint
     * each treat null as "no trigger rules".
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;

    /**
     * Fetches trigger rules for the admission doctor; the trigger type string depends on whether
     * the booking is cloud. The patient-type row is made visible only when the reply has both
     * disPlay and isOpen set. On failure nothing changes, so the row keeps its layout visibility
     * and submit does not demand a trigger.
     */
    private void loadTargetDoctorInfo() {
        GetTargetDoctorInfo api = new GetTargetDoctorInfo();
        // Needs sourceEvent and its admissionDoctor from the intent; the id is sent as a string.
        api.doctrerId = "" + sourceEvent.admissionDoctor.getDoctorId();
        api.triggerType = sourceEvent.isCloud ? "remoteDoctorAppoint" : "doctorAppoint";
        JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) serializable;
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    findViewById(R.id.layout_select_patientType).setVisibility(View.VISIBLE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statuscode, String message) {

            }
        });

    }

    /**
     * Pairs with registerSticky in onCreate, so events stop reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int action = event.getKeyCode();

        // The back key always brings up the quit confirmation and is consumed here.
        if (action == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the number source and the optional patient from the intent. A patient without an id
     * card starts a lookup by mpi id whose result only copies the id card onto the same Patient
     * object, so a later validation or submit sees it once the reply has arrived. Failures and
     * cast errors are ignored.
     */
    private void loadIntentData() {
        sourceEvent = (AppointSourceEvent) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        Patient patientTemp = (Patient) getIntent().getSerializableExtra("patient");
        if (patientTemp != null) {
            patient = patientTemp;
            if (StringUtils.isEmpty(patient.getIdcard())) {
                PatientService_GetPatientByMpiId api = new PatientService_GetPatientByMpiId();
                api.mpiid = patient.getMpiId();
                JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable serializable) {
                        try {
                            Patient p = (Patient) serializable;
                            patient.setIdcard(p.getIdcard());
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int statuscode, String message) {

                    }
                });
            }
        }

        // Dereferences sourceEvent, so the intent must carry KEY_DATA_SERIALIZABLE.
        if (sourceEvent.isAllAppointSource) {
            if (selectedDoctor != null)
                sourceEvent.inDoctor = selectedDoctor;
        } else {
            // Without isAllAppointSource the receiving source comes from the intent, so no chosen
            // doctor or employment may override it in setupInDoctorSourceView.
            selectedDoctor = null;
            selectedEmployment = null;
        }
    }

    /**
     * The navigation arrow goes through the same quit confirmation as the back key.
     */
    private void setupActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_appoint_appoint_sign));
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
    }

    /**
     * Confirms leaving the half-filled form: the quit button finishes the activity, and the
     * keep-writing button only dismisses the dialog. Button colors are set from the show listener,
     * because the dialog's buttons can be fetched once it is showing.
     */
    private void showQuitDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_appoint_followup_shouldback));
        builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.ngr_appoint_keep_write), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final ConfirmDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(ConfirmDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(
                        AppointSigningActvity.this, R.color.ngr_textColorPrimary));
                dialog.getButton(ConfirmDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
                        AppointSigningActvity.this, R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    /**
     * Binds views, then shows either the local rows or the cloud rows. It must run after
     * loadIntentData because it reads sourceEvent.
     */
    private void bindViews() {
        selectedTypeView = (TextView) findViewById(R.id.tv_selected_type);
        submitView = (TextView) findViewById(R.id.mTvSubmit);
        rootLayout = (LinearLayout) findViewById(R.id.mRoot_view);
        selectPatientLayout = (LinearLayout) findViewById(R.id.mLayout_SelectPatient);
        visitAddressDivider = findViewById(R.id.mDivider_visit_addr);
        visitAddressLayout = (RelativeLayout) findViewById(R.id.mLayout_visit_addr);
        visitAddressView = (TextView) findViewById(R.id.mTv_visit_addr);
        admissionProfessionContainerDivider = findViewById(R.id.mDividert_Adimisson_Profession);
        admissionProfessionContainer = (LinearLayout) findViewById(R.id.mLayout_Adimisson_Profession);
        admissionProfessionText = (TextView) findViewById(R.id.mTv_Adimission_Profession);
        admissionDoctorDivider = findViewById(R.id.mDivider_Adimisson_Doctor);
        admissionDoctorLayout = (RelativeLayout) findViewById(R.id.mLayout_Adimisson_Doctor);
        proTitleView = (TextView) findViewById(R.id.mTv_Protitle);
        doctorNameView = (TextView) findViewById(R.id.mTv_doctorname);
        priceView = (TextView) findViewById(R.id.mTv_price);
        typeView = (TextView) findViewById(R.id.mTv_type);
        admissionProfessionDivider = findViewById(R.id.mDivider_adimiss_Profession);
        admissionProfessionLayout = (LinearLayout) findViewById(R.id.mLyout_adimiss_Profession);
        admissionProfessionView = (TextView) findViewById(R.id.tv_adimission_profession);
        dateView = (TextView) findViewById(R.id.mTv_date);
        departmentHospitalView = (TextView) findViewById(R.id.tv_department_hospital);
        nameView = (TextView) findViewById(R.id.tv_name);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        expandableTextView = (TextView) findViewById(R.id.expandable_text);
        expandButton = (ImageButton) findViewById(R.id.expand_collapse);
        noticeLayout = (LinearLayout) findViewById(R.id.tv_Notice);
        admissionHospitalLayout = (LinearLayout) findViewById(R.id.mLayout_Adimisson_Hospotial);
        admissionHospitalView = (TextView) findViewById(R.id.mTv_Adimission_Hospotial);

        // A null sourceEvent falls into the cloud branch. Local bookings hide the visit address
        // and receiving doctor, show the department and hospital, and look up the hospital notice.
        if (sourceEvent != null && !sourceEvent.isCloud) {
            visitAddressLayout.setVisibility(View.GONE);
            visitAddressDivider.setVisibility(View.GONE);
            admissionDoctorLayout.setVisibility(View.GONE);
            admissionDoctorDivider.setVisibility(View.GONE);
            admissionProfessionContainer.setVisibility(View.VISIBLE);
            admissionProfessionContainerDivider.setVisibility(View.VISIBLE);
            admissionHospitalLayout.setVisibility(View.VISIBLE);
            loadAdvertisement();
        } else {
            // Cloud bookings show the receiving doctor and visit address and hide the department,
            // hospital and notice rows.
            visitAddressLayout.setVisibility(View.VISIBLE);
            visitAddressDivider.setVisibility(View.VISIBLE);
            admissionDoctorLayout.setVisibility(View.VISIBLE);
            admissionDoctorDivider.setVisibility(View.VISIBLE);
            admissionProfessionContainer.setVisibility(View.GONE);
            admissionProfessionContainerDivider.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            admissionHospitalLayout.setVisibility(View.GONE);
            LogUtils.e("mExpandParentLayoutgone");
        }

        patientInfoLayout = findViewById(R.id.layout_patientInfo);
        patientPhotoView = (ImageView) findViewById(R.id.iv_patient_photo);
        labelsLayout = (TagFlowLayout) findViewById(R.id.layout_labels_containner);
        patientNameView = (TextView) findViewById(R.id.tv_Patient_name);
        patientTypeView = (TextView) findViewById(R.id.tv_Patient_medical_type);
        remainingDaysView = (TextView) findViewById(R.id.tv_remaining_days);
        patientSexAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        signStatusView = (TextView) findViewById(R.id.tv_patinetsign);
        // These views are routed to onClick through the base class click helper. The visit-address
        // and receiving-doctor rows also get explicit listeners later, in the cloud setup.
        setClickableItems(patientInfoLayout,
                selectPatientLayout,
                visitAddressLayout,
                findViewById(R.id.mTvSubmit),
                findViewById(R.id.mChangePatient));

        setClickableItems(new int[]{R.id.tv_Notice, R.id.layout_select_patientType});
        // Runs last, so every view it writes is already bound.
        fillDoctorInfo();
    }

    /**
     * Loads the cached notice text for the source's organ on a worker thread and shows it only
     * when the first matching row has non-empty text. With no source, no number source, no rows or
     * a database error, the notice row keeps its layout visibility.
     */
    private void loadAdvertisement() {
        if (sourceEvent == null)
            return;
        if (sourceEvent != null && sourceEvent.admissionNumSource == null)
            return;
        // 否则从数据库加载机构广告
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new handle is created on each call and closed in the finally block, also after
                // a DbException.
                DbUtils db = DbUtils.create(Config.daoConfig);
                db.configAllowTransaction(true);
                try {
                    final List<BodyBean> bodies = db.findAll(Selector.from(BodyBean.class).where("organId",
                            "=", sourceEvent.admissionNumSource.getOrganId()).and("busType", "=", 1));
                    if (bodies != null && bodies.size() > 0 && bodies.get(0) != null && !StringUtils.isEmpty(bodies.get(0).getAdvertisement())) {
                        LogUtils.e(bodies.get(0).getAdvertisement() + "111111111111");
                        // The views are touched only back on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeLayout.setVisibility(View.VISIBLE);
                                expandableTextView.setText(bodies.get(0).getAdvertisement());
                            }
                        });
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }).start();
    }

    /**
     * Fills the admission doctor header, and does nothing if sourceEvent is null or the activity
     * is not active. Name and title share one TextView, and the span from the end of the name to
     * the end of the text sets that tail to 14dp. For a name "AB" and a title "C", the text is "AB
     * C" (length 5) and the span covers indices 2 to 5: the two spaces and the title.
     */
    private void fillDoctorInfo() {
        if (sourceEvent == null || !isActive()) {
            return;
        }
        DoctorUtils.displayAvatar(sourceEvent.admissionDoctor, photoView);
        nameView.setText(sourceEvent.admissionDoctor.getName() + "  " + sourceEvent.admissionDoctor.getProTitleText());
        SpannableString textSpan = new SpannableString(nameView.getText());
        textSpan.setSpan(new AbsoluteSizeSpan(14, true), sourceEvent.admissionDoctor.getName().length(), nameView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(textSpan);
        departmentHospitalView.setText(sourceEvent.admissionDoctor.organProfessionText + "  " + sourceEvent.admissionDoctor.organText);
        typeView.setText(sourceEvent.admissionNumSource.getSourceLevelText());
        // The price is shown with a ¥ prefix after formatSmart.
        priceView.setText("¥" + NumberFormatUtils.formatSmart(sourceEvent.admissionNumSource.getPrice()));
        // The date text is built from the source's start and end times.
        String dateText = DateUtils.formatDateRange(sourceEvent.admissionNumSource.getStartTime(), sourceEvent.admissionNumSource.getEndTime());
        dateView.setText(dateText);

        // Cloud bookings go on to the receiving-doctor setup; local bookings fill the department
        // and hospital rows.
        if (sourceEvent.isCloud) {
            setupDoctorView();
        } else {
            fillAppointDepart();
        }
    }

    /**
     * A null department name or hospital text shows as empty rather than as the text "null".
     */
    private void fillAppointDepart() {
        String departName = sourceEvent.admissionNumSource.getAppointDepartName();
        admissionProfessionText.setText(departName == null ? "" : departName);
        admissionHospitalView.setText(sourceEvent.admissionNumSource.getOrganIdText() == null ? "" : sourceEvent.admissionNumSource.getOrganIdText());
    }

    /**
     * Used when isAllAppointSource is set. It shows the change arrows, makes the doctor and
     * address rows clickable, and fetches the virtual doctor of the logged-in doctor's organ.
     * Worked path: the first call, with no selection, sets inDoctor to the virtual doctor and
     * starts loadEmploymentForDoctor. If that doctor has addresses, the lookup sets selectedDoctor
     * and calls setupDoctorView. The second fetch then keeps inDoctor and applies
     * selectedEmployment.
     */
    private void setupInDoctorClick() {
        findViewById(R.id.iv_changeAddr_click).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_changeAdimisson_Docto).setVisibility(View.VISIBLE);
        admissionDoctorLayout.setOnClickListener(getOnClick());
        findViewById(R.id.mLayout_visit_addr).setOnClickListener(getOnClick());

        ApiClient.getInstance().create(CloudAppointApi.class).getVirtualByOrganId(AppSession.doctor.getOrgan().intValue()).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(@NonNull Object response) {
                ResponseWraper<Doctor> responseWraper = (ResponseWraper<Doctor>) response;
                // The server's virtual doctor replaces inDoctor only while no receiving doctor has
                // been confirmed, so a later refresh keeps the user's choice.
                if (responseWraper.body != null && selectedDoctor == null) {
                    sourceEvent.inDoctor = responseWraper.body;
                    if (firstLoad)
                        loadEmploymentForDoctor(sourceEvent.inDoctor);
                    firstLoad = false;
                }
                // For the logged-in doctor, the visit address comes from their own employment,
                // loaded once and cached in clinicAddressList; for anyone else it comes from the
                // selected employment, if there is one.
                if (sourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                    if (clinicAddressList == null)
                        loadClinicAddress(false);
                    else
                        applyClinicAddress(clinicAddressList);
                } else {
                    if (selectedDoctor != null && selectedEmployment != null)
                        applyClinicAddress(selectedEmployment);
                }
                refreshInDoctorName();
            }


            // Errors are ignored, and the rows keep their current text.
            @Override
            public void onError(@NonNull Throwable e) {
            }
        });

    }

    /**
     * Used when the receiving source came with the intent. The address row starts from
     * inDoctorSource's organ text and clinic address, and a confirmed employment, if present,
     * overrides it.
     */
    private void setupInDoctorSourceView() {
        visitAddressView.setText(sourceEvent.inDoctorSource.getOrganIdText() + "  " + sourceEvent.inDoctorSource.getClinicAddr());
        if (selectedDoctor != null && selectedEmployment != null)
            applyClinicAddress(selectedEmployment);
        findViewById(R.id.iv_changeAdimisson_Docto).setVisibility(View.VISIBLE);
        admissionDoctorLayout.setOnClickListener(getOnClick());
        findViewById(R.id.mLayout_visit_addr).setOnClickListener(getOnClick());
        findViewById(R.id.iv_changeAddr_click).setVisibility(View.VISIBLE);
        refreshInDoctorName();
    }

    /**
     * Entry point for rendering the receiving doctor, called again whenever a new doctor is
     * confirmed.
     */
    private void setupDoctorView() {
        if (sourceEvent.isAllAppointSource) {
            setupInDoctorClick();
        } else {
            setupInDoctorSourceView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true, and callers must stop, when a cloud booking still has no visit address; it
     * then shows a dialog offering to open the workplace settings. An already showing dialog is
     * reused, so repeated taps do not stack dialogs. Returns false for local bookings or once an
     * address is set.
     */
    private boolean checkWorkplaceRequired() {
        if (sourceEvent.isCloud && TextUtils.isEmpty(visitAddressView.getText())) {

            if (workplaceDialog != null && workplaceDialog.isShowing())
                return true;
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.ngr_appoint_patientdescribe_dialogtitle));
            builder.setMessage(getResources().getString(R.string.ngr_appoint_appoint_noworkplace_hint));
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                }
            });
            workplaceDialog = builder.create();
            workplaceDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Shown when a chosen doctor has no usable clinic address; that doctor is not applied.
     */
    private void showNoWorkplaceHint(Doctor doctor) {
        ToastHelper.showLong(doctor.name + getResources().getString(R.string.ngr_appoint_appoint_otherdoctor_noworkplace_hint));
    }

    /**
     * Checks whether the given doctor has a usable clinic address in the logged-in doctor's organ.
     * With at least one, the doctor becomes inDoctor, the employment of the first parsed entry is
     * kept, and the view is re-rendered. With none, a toast is shown and the previous receiving
     * doctor stays. Failures are ignored.
     */
    private void loadEmploymentForDoctor(final Doctor doctor) {
        FindEmploymentListByOther api = new FindEmploymentListByOther();
        api.oganId = AppSession.getInstance().doctor.organ;
        api.doctorId = doctor.doctorId;

        JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                ArrayList<EmploymentAddressList.AddressListEntity> clinicList = parseEmploymentList(serializable);
                if (CollectionUtils.isNotEmpty(clinicList)) {
                    sourceEvent.inDoctor = doctor;
                    // parseEmploymentList sets this back reference on every entry it returns.
                    selectedEmployment = clinicList.get(0).employmentAddressList;
                    selectedDoctor = doctor;
                    setupDoctorView();
                    clearThisTopActivity();
                } else {
                    showNoWorkplaceHint(doctor);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statuscode, String message) {

            }
        });
    }


    /**
     * Flattens employments into address entries that have a clinic room address. It skips
     * employments with no entries or with a department or organ id of zero or less, removes
     * empty-address entries from the response's own lists, and links each kept entry to its
     * employment. Example: A with three entries, one empty, yields two; B with two empty entries
     * reaches removeCount 2 == originalCount 2 and adds none. Returns an empty list, not null,
     * when nothing qualifies.
     */
    public static ArrayList<EmploymentAddressList.AddressListEntity> parseEmploymentList(Serializable serializable) {
        FindEmploymentListResponse response = (FindEmploymentListResponse) serializable;
        ArrayList<EmploymentAddressList.AddressListEntity> clinicList = new ArrayList<>();
        //选择出诊地点
        if (CollectionUtils.isNotEmpty(response)) {
            for (EmploymentAddressList addressList : response) {
                if (!CollectionUtils.isNotEmpty(addressList.getAddressList()))
                    continue;
                if (addressList.getDepartId() <= 0 || addressList.getOrganId() <= 0)
                    continue;
                //检查出诊地点列表,移除其中没有选择“出诊地点”的条目
                ListIterator<EmploymentAddressList.AddressListEntity> iterator = addressList.getAddressList().listIterator();
                // Taken before any removal, so it can be compared with how many entries were
                // dropped.
                int originalCount = addressList.getAddressList().size();
                int removeCount = 0;
                while (iterator.hasNext()) {
                    EmploymentAddressList.AddressListEntity entity = iterator.next();
                    if (TextUtils.isEmpty(entity.getClinicRoomAddr())) {
                        iterator.remove();
                        removeCount++;
                    }
                }
                //移除完全没有选择任何“出诊地点”的归属机构实体
                if (removeCount == originalCount)
                    continue;


                // The back reference is read later by the address handler to fill the organ
                // fields.
                for (EmploymentAddressList.AddressListEntity entity : addressList.getAddressList()) {
                    clinicList.add(entity);
                    entity.employmentAddressList = addressList;
                }

            }
        }
        return clinicList;
    }

    /**
     * Rule texts of targetDoctorInfo.triggerList in the same order, built on the first tap of the
     * patient-type row and then reused. A position in the dialog therefore indexes triggerList
     * directly.
     */
    ArrayList<String> ruleStrings;
    /**
     * Kept so checkWorkplaceRequired can tell whether its dialog is already showing.
     */
    Dialog workplaceDialog;
    /**
     * The logged-in doctor's own employment with addresses. Null means it is not loaded yet, it
     * came back empty, or its applied entry was deleted.
     */
    EmploymentAddressList clinicAddressList;

    /**
     * Loads the logged-in doctor's own employment. While a request is in flight, further calls are
     * dropped, including ones asking to open the picker. An empty or null reply clears the address
     * text and inDoctorSource's clinic address, and with openSelectPage shows the no-workplace
     * dialog. Otherwise the first entry is applied and, if asked, the address picker opens.
     */
    private void loadClinicAddress(final boolean openSelectPage) {
        GetUnEmptyEmployment api = new GetUnEmptyEmployment();
        api.doctorId = "" + sourceEvent.inDoctor.getDoctorId();
        if (!addressLoading) {
            addressLoading = true;
            JsonHttpUtil.postRequest(api, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    addressLoading = false;

                    EmploymentAddressList result = (EmploymentAddressList) serializable;

                    // serializable is tested first, so the short-circuit keeps a null result from
                    // being dereferenced.
                    if (serializable == null || !CollectionUtils.isNotEmpty(result.getAddressList())) {
                        visitAddressView.setText("");
                        sourceEvent.inDoctorSource.setClinicAddr("");
                        clinicAddressList = null;
                        if (openSelectPage) {
                            checkWorkplaceRequired();
                        }


                    } else {
                        clinicAddressList = result;
                        applyClinicAddress(clinicAddressList);
                        if (openSelectPage)
                            ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                    }

                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int statuscode, String message) {
                    addressLoading = false;
                }
            });
        }
    }

    /**
     * Guards loadClinicAddress against overlapping requests; it is cleared on both success and
     * failure.
     */
    boolean addressLoading;

    /**
     * Applies the first address entry of an employment. The entry's back reference is set first
     * because the entity handler reads it. An empty list changes nothing.
     */
    private void applyClinicAddress(EmploymentAddressList addressList) {
        if (CollectionUtils.isNotEmpty(addressList.getAddressList())) {
            sourceEvent.inDoctorSource.setPrice(addressList.getAddressList().get(0).getPrice());
            EmploymentAddressList.AddressListEntity entity = addressList.getAddressList().get(0);
            entity.employmentAddressList = addressList;
            onEventMainThread(entity);
        }
    }

    /**
     * A receiving doctor picked elsewhere. If the current receiving doctor is not virtual and the
     * pick is the logged-in doctor, it is applied at once and earlier selections are dropped, so
     * the own-address path runs. Any other pick, including picking oneself while the virtual
     * doctor is shown, must first pass the address check in loadEmploymentForDoctor.
     */
    public void onDoctorEvent(DoctorEvent event) {
        if ((sourceEvent.inDoctor.cloudInVirtual == null || !sourceEvent.inDoctor.cloudInVirtual) && isSelfDoctor(event.mDoctor.doctorId.intValue())) {
            selectedDoctor = null;
            selectedEmployment = null;
            sourceEvent.inDoctor = event.mDoctor;
            setupDoctorView();
            clearThisTopActivity();
        } else {
            loadEmploymentForDoctor(event.mDoctor);
        }
    }

    /**
     * Matches only when AppSession.doctorId equals the decimal string of the id.
     */
    private boolean isSelfDoctor(int doctorId) {
        return String.valueOf(doctorId).equals(AppSession.doctorId);
    }

    /**
     * Opens the department picker for the logged-in doctor's organ and profession. The profession
     * value goes through Integer.valueOf, so it must be numeric.
     */
    private void openDepartSelect() {
        ARouter.getInstance().build("/select/departforreceive").withInt("organId", AppSession.doctor.getOrgan()).withInt("professionCode",
                Integer.valueOf(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().organProfession))
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                .navigation(getActivity());
    }


    /**
     * Clears the visit address only when the deleted entry equals the first entry of the cached
     * list, which is the entry applyClinicAddress showed.
     */
    public void onEventMainThread(DeletClinicAddressEvent event) {
        if (clinicAddressList != null) {
            EmploymentAddressList.AddressListEntity entity = clinicAddressList.getAddressList().get(0);
            if (event.entity.equals(entity)) {
                sourceEvent.inDoctorSource.setClinicAddr("");
                visitAddressView.setText("");
                clinicAddressList = null;
            }
        }
    }

    /**
     * A newly added address replaces the cache and is shown at once.
     */
    public void onEventMainThread(AddAddressEvent event) {
        clinicAddressList = event.mAddressList;
        applyClinicAddress(clinicAddressList);
        clearThisTopActivity();
    }

    /**
     * Shows an address entry and copies its price, room address, organ and department into
     * inDoctorSource, which submitCloudAppoint reads later. The entry's employment back reference
     * must be set.
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity entity) {
        visitAddressView.setText(entity.employmentAddressList.getOrganText() + "  " + entity.getClinicRoomAddr());
        sourceEvent.inDoctorSource.setPrice(entity.getPrice());
        sourceEvent.inDoctorSource.setClinicAddr(entity.getClinicRoomAddr());
        sourceEvent.inDoctorSource.setOrganId(entity.employmentAddressList.getOrganId());
        sourceEvent.inDoctorSource.setOrganIdText(entity.employmentAddressList.getOrganText());
        sourceEvent.inDoctorSource.setAppointDepartCode("" + entity.getAppointDepartCode());
        sourceEvent.inDoctorSource.setAppointDepartName(entity.getAppointDepartName());
    }

    /**
     * The trigger the user picked, null until then. submitAppoint blocks while it is null if the
     * rules are open and displayed.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;

    /**
     * Renders the chosen patient and swaps the select row for the patient card. The sticky event
     * is removed first, so it is not delivered again on a later registration.
     */
    public void onEventMainThread(Patient event) {
        EventBus.getDefault().removeStickyEvent(Patient.class);
        patient = event;
        patientInfoLayout.setVisibility(View.VISIBLE);
        patientNameView.setText(patient.getPatientName());
        patientTypeView.setText(patient.getPatientTypeText());
        findViewById(R.id.mChangePatient).setVisibility(View.VISIBLE);
        selectPatientLayout.setVisibility(View.GONE);

        if (patient.getSignFlag()) {
            signStatusView.setVisibility(View.VISIBLE);
        } else {
            signStatusView.setVisibility(View.GONE);
        }
        // An unparsable birthday or an age calculation error is caught, and the age text stays as
        // it was.
        String age = null;
        Date birth = DateUtils.parseDateWithPattern(patient.getBirthday(), "yyyy-MM-dd");
        try {
            age = DateUtils.calculateAge(birth);
            patientSexAgeView.setText(age);
        } catch (Exception e) {

            e.printStackTrace();
        }



        // Sex "1" gets the boy icon and background; any other value, including null, gets the girl
        // ones.
        if ("1".equals(patient.getPatientSex())) {
            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_genderboy);
            // Bounds must be set because setCompoundDrawables draws each drawable with the bounds
            // it already has.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            patientSexAgeView.setCompoundDrawables(drawable, null, null, null);
            patientSexAgeView.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);

        } else {
            Drawable drawable = ViewUtils2.getDrawableCompat(R.drawable.ngr_appoint_gendergirl);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            patientSexAgeView.setCompoundDrawables(drawable, null, null, null);
            patientSexAgeView.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);

        }

        // Remaining days are shown only for signed patients. Text containing the month string
        // resource is grey, and any other text is orange.
        if (patient.getSignFlag() && !TextUtils.isEmpty(patient.getRemainDates())) {
            remainingDaysView.setText(patient.getRemainDates());
            if (patient.getRemainDates().contains(getResources().getString(R.string.
                    ngr_appoint_text_month))) {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.ngr_textColorSecondary));
            } else {
                remainingDaysView.setTextColor(ContextCompat.getColor(this, R.color.textColorOrange));
            }

        } else {
            remainingDaysView.setText("");
        }

        // Full labels take precedence over plain label names; with neither, the tag layout keeps
        // whatever it showed.
        if (CollectionUtils.isNotEmpty(patient.getLabels())) {
            PublicTagView.showLabels(labelsLayout, patient.getLabels());
        } else if (CollectionUtils.isNotEmpty(patient.getLabelNames())) {
            PublicTagView.showBlueLineTags(labelsLayout, patient.getLabelNames());
        }
        PatientAvatarLoader.loadPatientAvatar(this, patient, patientPhotoView);

    }

    /**
     * Dispatches taps from the views registered in bindViews and in the cloud setup.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_Notice) {
            openHospitalTip();
        } else if (id == R.id.iv_patient_photo) {
            // 患者头像点击不做处理
        } else if (id == R.id.mLayout_Adimisson_Doctor) {
            openDepartSelect();
        } else if (id == R.id.mChangePatient
                || id == R.id.mLayout_SelectPatient
                || id == R.id.layout_patientInfo) {
            if (canChangePatient) {
                Intent intent = new Intent(this, SelectPatientActivity.class);
                intent.putExtra("bussType", 4);
                startActivity(intent);
            }
        } else if (id == R.id.mLayout_visit_addr) {
            // For the logged-in doctor with no address shown yet, the addresses are loaded first,
            // and the picker opens only if some exist. With an address shown, the picker opens
            // directly. Another doctor's picker is given that doctor's id.
            if (sourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                if (TextUtils.isEmpty(visitAddressView.getText())) {
                    loadClinicAddress(true);
                } else {
                    ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                }
            } else {
                ARouter.getInstance().build("/select/clinicaddress").withInt("KEY_DATA_INTEGER", sourceEvent.inDoctor.doctorId).navigation(getActivity());
            }
        } else if (id == R.id.mTvSubmit) {
            // The submit checks run in order: the cloud visit address, then that a patient is
            // chosen, then id card validation by PatientValidator. Only when all pass does
            // submitAppoint run.
            if (checkWorkplaceRequired()) {
                return;
            } else if (sourceEvent.isCloud && TextUtils.isEmpty(visitAddressView.getText())) {
                ToastHelper.showShort(getResources().getString(R.string.ngr_appoint_appoint_hint_selectworkplace));
            } else if (patient == null) {
                ToastHelper.showShort(getString(R.string.ngr_appoint_appoint_hint_select_patient));
            } else if (PatientValidator.validatePatientIdcard(patient, getActivity())) {
                submitAppoint();
            }
        } else if (id == R.id.layout_select_patientType) {

            // Nothing happens until the trigger rules have loaded.
            if (targetDoctorInfo == null)
                return;
            // If triggerList is empty, ruleStrings stays null and no dialog appears; the list is
            // tried again on the next tap.
            if (ruleStrings == null) {
                if (CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
                    ruleStrings = new ArrayList<>();
                    int size = targetDoctorInfo.triggerList.size();
                    for (int i = 0; i < size; i++) {
                        GetTargetDoctorInfoResponse.TriggerListEntity entity = targetDoctorInfo.triggerList.get(i);
                        ruleStrings.add(entity.getRuleString());
                    }
                }
            }
            if (ruleStrings != null)
                showTriggerDialog(ruleStrings);

        }

    }

    /**
     * The dialog lists the rule texts, and the tapped position indexes triggerList because
     * ruleStrings was built from it in the same order.
     */
    private void showTriggerDialog(ArrayList<String> ruleStrings) {
        triggerDialog = new ListDialogHelper().showListDialog(targetDoctorInfo.tipText, getActivity(), ruleStrings, new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String s) {
                triggerDialog.dismiss();
                selectedTrigger = targetDoctorInfo.triggerList.get(position);
                selectedTypeView.setText(selectedTrigger.getRuleString());

            }
        });
        triggerDialog.show();
    }

    Dialog triggerDialog;

    /**
     * Opens the full notice only when the text is truncated, meaning the last laid-out line
     * carries an ellipsis. The layout is null before the view is measured, and a hidden notice is
     * ignored. Example: with 3 lines and 12 ellipsized characters on line index 2, the page opens;
     * with 0, it does not.
     */
    private void openHospitalTip() {
        Layout layout = expandableTextView.getLayout();
        if (noticeLayout.getVisibility() != View.VISIBLE || layout == null)
            return;
        int lines = layout.getLineCount();
        if (lines > 0) {
            int ellipsisCount = layout.getEllipsisCount(lines - 1);
            if (ellipsisCount > 0) {
                ARouter.getInstance().build("/appoint/hospitaltip").withString("text", expandableTextView.getText().toString()).navigation(getActivity());
            }
        }
    }

    /**
     * Holds the last order-page route built for a local booking.
     */
    Postcard orderPostcard;
    private final int defaultBussType = 5;

    /**
     * Blocks submission without a trigger when the rules are open and displayed. A cloud booking
     * then refuses identical admission and receiving doctors and asks the server about the
     * receiving doctor at the source's start time. Only a true reply continues to
     * submitCloudAppoint; false shows the time-conflict message, and an error shows a network
     * toast. A local booking submits directly.
     */
    private void submitAppoint() {
        if (targetDoctorInfo != null && targetDoctorInfo.isOpen && targetDoctorInfo.disPlay && selectedTrigger == null) {
            ToastHelper.showShort("请选择符合患者的情况");
            return;
        }
        if (sourceEvent.isCloud) {
            if (sourceEvent.inDoctor.getDoctorId().equals(sourceEvent.admissionDoctor.getDoctorId())) {
                ToastHelper.showShort("接诊医生和出诊医生不能为同一个人");
                return;
            }
            Date startTime = DateUtils.parseDateAuto(sourceEvent.admissionNumSource.getStartTime());
            LoadingDialog.show(this);
            ApiClient.getInstance().create(CloudAppointApi.class).haveAppointsToOtherWithStartTime(sourceEvent.inDoctor.getDoctorId().intValue(), startTime).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {

                @Override
                public void onNext(@NonNull Object response) {
                    Boolean r = (Boolean) response;
                    LoadingDialog.dismiss();
                    if (r) {
                        submitCloudAppoint();
                    } else {
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                        builder.setMessage(getString(R.string.ngr_appoint_apply_time_conflict_hint));
                        builder.setNeutralButton(getString(R.string.ngr_appoint_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    LoadingDialog.dismiss();
                    ToastHelper.showShort("网络异常，请稍后重试");
                }
            });
        } else {
            submitAppointRecord();
        }

    }

    /**
     * Builds the single local record from the admission number source and the patient, with the
     * logged-in doctor as appointer, the current time as the appointment date, and a follow-up
     * plan requested.
     */
    private void submitAppointRecord() {
        AppointRecord appointRecord = new AppointRecord();
        appointRecord.appointPath = 2;
        appointRecord.ifCreateFollowPlan = true;
        // The trigger id is filled by fillTriggerInfo's rules before the other fields.
        fillTriggerInfo(appointRecord, targetDoctorInfo, selectedTrigger);

        appointRecord.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());
        appointRecord.setMpiid(patient.getMpiId());
        appointRecord.setPatientName(patient.getPatientName());
        appointRecord.setCertId(patient.getIdcard());
        appointRecord.setTransferId(0);
        appointRecord.setLinkTel(patient.getMobile());
        appointRecord.setTransferId(transferId);
        appointRecord.setAppointSourceId(sourceEvent.admissionNumSource.getAppointSourceId());
        appointRecord.setOrganAppointId("" + sourceEvent.admissionNumSource.getOrganSourceId());
        appointRecord.setOrganId(sourceEvent.admissionNumSource.getOrganId());
        appointRecord.setAppointDepartId("" + sourceEvent.admissionNumSource.getAppointDepartCode());
        appointRecord.setAppointDepartName(sourceEvent.admissionNumSource.getAppointDepartName());
        appointRecord.setDoctorId(sourceEvent.admissionNumSource.getDoctorId());
        appointRecord.setWorkDate(sourceEvent.admissionNumSource.getWorkDate());
        appointRecord.setWorkType(sourceEvent.admissionNumSource.getWorkType());
        appointRecord.setSourceType(sourceEvent.admissionNumSource.getSourceType());
        appointRecord.setStartTime(sourceEvent.admissionNumSource.getStartTime());
        appointRecord.setEndTime(sourceEvent.admissionNumSource.getEndTime());
        appointRecord.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());
        appointRecord.setAppointRoad(5);
        appointRecord.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());
        appointRecord.setClinicPrice(sourceEvent.admissionNumSource.getPrice());
        appointRecord.setAppointStatus(0);
        appointRecord.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        appointRecord.setAppointUser("" + AppSession.doctorId);
        appointRecord.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        appointRecord.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());

        // Sent as a one-element request through submitRequest.
        AddAppointRecordNew api = new AddAppointRecordNew();
        api.add(appointRecord);

        submitRequest(api);
    }

    /**
     * Brings back the activity whose class name came in the clearTopAcitivity extra. SINGLE_TOP
     * with CLEAR_TOP finishes everything above it, including this screen, and the
     * ngr_flag_clear_top extra is passed along. The order page is started afterwards, so it sits
     * on top of that activity. Local and cloud bookings use different order routes with the same
     * id and flag.
     */
    private void jumpToOrderPage(int id) {
        if (!sourceEvent.isCloud) {
            Intent intent = new Intent();
            intent.setClassName(this,
                    getIntent().getStringExtra("clearTopAcitivity"));
            intent.putExtra("ngr_flag_clear_top", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            orderPostcard = ARouter.getInstance().build("/appoint/appointorder")
                    .withInt("KEY_DATA_INTEGER",
                            id).withBoolean("KEY_DATA_BOOLEN",
                            true);
            orderPostcard.navigation(getActivity());
        } else {
            Intent intent = new Intent();
            intent.setClassName(this,
                    getIntent().getStringExtra("clearTopAcitivity"));
            intent.putExtra("ngr_flag_clear_top", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            ARouter.getInstance().build("/remoteclinic/appointorder")
                    .withInt("KEY_DATA_INTEGER",
                            id).withBoolean("KEY_DATA_BOOLEN",
                            true).navigation(getActivity());
        }
    }

    /**
     * Shared by both submit paths. On success it hides the loading UI, shows a toast, and opens
     * the order page only when the reply is a numeric id; the statistics event and
     * RefreshAppointListEvent are sent even without an id. On failure, a message dialog appears
     * only for status codes of 600 or more and only while this screen is on top.
     */
    public void submitRequest(BaseRequest api) {
        LoadingDialog.show(this);
        JsonHttpUtil.postStringRequest(api, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String stringResult) {
                LoadingDialog.dismiss();
                mHintView.hideHint();
                ToastHelper.showShort(getResources().getString(R.string.ngr_appoint_appoint_appoint_success));
                if (!StringUtils.isEmpty(stringResult)) {
                    if (StringUtils.isNumeric(stringResult)) {
                        appointId = Integer.valueOf(stringResult);
                        jumpToOrderPage(appointId);
                    }
                }
                EventStatistics.onEvent(AppointSigningActvity.this, "NRD_Appoint_success");
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statuscode, String message) {
                LoadingDialog.dismiss();
                if (statuscode >= 600 && SystemUtils.isTopActivity(AppointSigningActvity.this, AppointSigningActvity.class.getName())) {
                    ConfirmDialog.showMessageDialog(AppointSigningActvity.this, message, new DialogClickListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }

                mHintView.hideHint();
            }
        });
    }

    /**
     * A non-virtual doctor shows name and title; a virtual doctor shows organ text and name. A
     * null cloudInVirtual counts as non-virtual.
     */
    private void refreshInDoctorName() {
        if (sourceEvent.inDoctor.cloudInVirtual == null || !sourceEvent.inDoctor.cloudInVirtual) {
            doctorNameView.setText(sourceEvent.inDoctor.getName() + "  " + sourceEvent.inDoctor.proTitleText);
        } else {
            doctorNameView.setText(sourceEvent.inDoctor.organText + "  " + sourceEvent.inDoctor.name);
        }
    }

    /**
     * A cloud booking submits two records. The first is the admission side: source fields come
     * from admissionNumSource, with clinicObject 2 and the opp fields pointing at the receiving
     * doctor and inDoctorSource's department. The second is the receiving side: source fields come
     * from inDoctorSource and inDoctor, with clinicObject 1 and the opp fields pointing at the
     * admission doctor and source. Both carry the same patient and appointer.
     */
    private void submitCloudAppoint() {

        AppointRecord appointRecord = new AppointRecord();
        appointRecord.appointPath = 2;
        appointRecord.setOrderNum(sourceEvent.inDoctorSource.getOrderNum());
        appointRecord.setMpiid(patient.getMpiId());
        appointRecord.setPatientName(patient.getPatientName());
        appointRecord.setCertId(patient.getIdcard());
        appointRecord.setTransferId(0);
        appointRecord.setLinkTel(patient.getMobile());
        appointRecord.setTransferId(transferId);
        appointRecord.setOrganAppointId("");
        appointRecord.setAppointSourceId(sourceEvent.admissionNumSource.getAppointSourceId());
        appointRecord.setOrganAppointId("" + sourceEvent.admissionNumSource.getOrganSourceId());
        appointRecord.setOrganId(sourceEvent.admissionNumSource.getOrganId());
        appointRecord.setAppointDepartId("" + sourceEvent.admissionNumSource.getAppointDepartCode());
        appointRecord.setAppointDepartName(sourceEvent.admissionNumSource.getAppointDepartName());
        appointRecord.setDoctorId(sourceEvent.admissionNumSource.getDoctorId());
        appointRecord.setWorkDate(sourceEvent.admissionNumSource.getWorkDate());
        appointRecord.setWorkType(sourceEvent.admissionNumSource.getWorkType());
        appointRecord.setSourceType(sourceEvent.admissionNumSource.getSourceType());
        appointRecord.setStartTime(sourceEvent.admissionNumSource.getStartTime());
        appointRecord.setEndTime(sourceEvent.admissionNumSource.getEndTime());
        appointRecord.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());
        appointRecord.setClinicPrice(sourceEvent.admissionNumSource.getPrice());
        appointRecord.setTelClinicFlag(1);
        appointRecord.setTelClinicId("" + sourceEvent.admissionNumSource.getCloudClinic());
        appointRecord.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());
        appointRecord.setAppointRoad(5);
        appointRecord.setAppointStatus(0);
        appointRecord.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        appointRecord.setAppointUser("" + AppSession.doctorId);
        appointRecord.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        appointRecord.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
        appointRecord.setClinicObject(2);
        appointRecord.setOppType(1);
        appointRecord.setOppOrgan(sourceEvent.inDoctor.getOrgan());
        appointRecord.setOppdepart("" + sourceEvent.inDoctorSource.getAppointDepartCode());
        appointRecord.setOppdepartName(sourceEvent.inDoctorSource.getAppointDepartName());
        appointRecord.setOppdoctor(sourceEvent.inDoctor.getDoctorId());
        appointRecord.setClinicStatus(0);
        appointRecord.setTelClinicId("" + sourceEvent.inDoctorSource.getCloudClinic());
        // With a virtual receiving doctor, both records set ifVirtual and carry that doctor's id
        // and organ.
        if (sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) {
            appointRecord.ifVirtual = true;
            appointRecord.virtualDoctor = sourceEvent.inDoctor.doctorId;
            appointRecord.virtualOrgan = sourceEvent.inDoctor.organ;
        } else {
            appointRecord.ifVirtual = false;
        }

        AppointRecord appointRecord2 = new AppointRecord();
        appointRecord2.appointPath = 2;
        appointRecord2.setOrderNum(sourceEvent.admissionNumSource.getOrderNum());
        appointRecord2.setMpiid(patient.getMpiId());
        appointRecord2.setPatientName(patient.getPatientName());
        appointRecord2.setCertId(patient.getIdcard());
        appointRecord2.setTransferId(0);
        appointRecord2.setLinkTel(patient.getMobile());
        appointRecord2.setTransferId(transferId);
        appointRecord2.setAppointSourceId(sourceEvent.inDoctorSource.getAppointSourceId());
        appointRecord2.setOrganAppointId("" + sourceEvent.inDoctorSource.getOrganSourceId());
        appointRecord2.setOrganId(sourceEvent.inDoctorSource.getOrganId());
        appointRecord2.setAppointDepartId("" + sourceEvent.inDoctorSource.getAppointDepartCode());
        appointRecord2.setAppointDepartName(sourceEvent.inDoctorSource.getAppointDepartName());
        appointRecord2.setDoctorId(sourceEvent.inDoctor.getDoctorId());
        appointRecord2.setWorkDate(sourceEvent.inDoctorSource.getWorkDate());
        appointRecord2.setWorkType(sourceEvent.inDoctorSource.getWorkType());
        appointRecord2.setSourceType(sourceEvent.inDoctorSource.getSourceType());
        appointRecord2.setStartTime(sourceEvent.inDoctorSource.getStartTime());
        appointRecord2.setEndTime(sourceEvent.inDoctorSource.getEndTime());
        appointRecord2.setOrderNum(sourceEvent.inDoctorSource.getOrderNum());
        appointRecord2.setClinicPrice(sourceEvent.inDoctorSource.getPrice());
        appointRecord2.setTelClinicFlag(1);
        appointRecord2.setTelClinicId("" + sourceEvent.admissionNumSource.getCloudClinic());
        appointRecord2.setSourceLevel(sourceEvent.admissionNumSource.getSourceLevel());

        appointRecord2.setAppointRoad(5);
        appointRecord2.setAppointStatus(0);
        appointRecord2.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        appointRecord2.setAppointUser("" + AppSession.doctorId);
        appointRecord2.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        appointRecord2.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
        appointRecord2.setClinicObject(1);
        appointRecord2.setOppType(1);
        appointRecord2.setOppOrgan(sourceEvent.admissionNumSource.getOrganId());
        appointRecord2.setOppdepart("" + sourceEvent.admissionNumSource.getAppointDepartCode());
        appointRecord2.setOppdepartName(sourceEvent.admissionNumSource.getAppointDepartName());
        appointRecord2.setOppdoctor(sourceEvent.admissionDoctor.getDoctorId());
        appointRecord2.setClinicStatus(0);
        appointRecord2.setTelClinicId("" + sourceEvent.admissionNumSource.getCloudClinic());
        if (sourceEvent.inDoctor.cloudInVirtual != null && sourceEvent.inDoctor.cloudInVirtual) {
            appointRecord2.ifVirtual = true;
            appointRecord2.virtualDoctor = sourceEvent.inDoctor.doctorId;
            appointRecord2.virtualOrgan = sourceEvent.inDoctor.organ;
        } else {
            appointRecord2.ifVirtual = false;
        }
        // The admission record is added first, then the receiving record.
        AddCloudClinicOrderPayRequest api = new AddCloudClinicOrderPayRequest();
        ArrayList<AppointRecord> list = new ArrayList<AppointRecord>();
        list.add(appointRecord);
        list.add(appointRecord2);
        // The trigger id goes on the admission record only, while both records request a follow-up
        // plan.
        fillTriggerInfo(appointRecord, targetDoctorInfo, selectedTrigger);
        appointRecord.ifCreateFollowPlan = true;
        appointRecord2.ifCreateFollowPlan = true;
        api.add(list);
        submitRequest(api);
    }

    @Override
    public ClickListener getOnClick() {
        return super.getOnClick();
    }

    /**
     * Sets a trigger id only when the rules are open. Since && binds tighter than ||, a selected
     * trigger with a non-zero id, or having no default trigger, leads to the selected id if there
     * is one; otherwise the default id is used. Examples: selected id 7 gives 7; selected id 0
     * with a default gives the default; nothing selected with a default gives the default; nothing
     * selected and no default leaves triggerId untouched.
     */
    public static void fillTriggerInfo(AppointRecord appointRecord, GetTargetDoctorInfoResponse targetDoctorInfo, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        if (targetDoctorInfo != null && targetDoctorInfo.isOpen) {
            if (selectedTrigger != null && selectedTrigger.getTriggerId() != 0 || !targetDoctorInfo.haveDefaultTrigger) {
                if (selectedTrigger != null)
                    appointRecord.triggerId = selectedTrigger.getTriggerId();
            } else {
                appointRecord.triggerId = targetDoctorInfo.defaultTriggerId;
            }
        }
    }
}
