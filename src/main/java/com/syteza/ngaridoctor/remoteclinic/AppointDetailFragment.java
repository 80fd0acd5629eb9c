/*
 * Loads one clinic appointment record by id and shows its patient, doctors, price, date, status
 * and action buttons (cancel, pay, reply summary, accept referral). onActivityCreated binds the
 * views and reads the order id and a role flag from the host intent. onStart calls
 * loadAppointData, whose observer stores the response and works out isAppointUser and isPayable.
 * bindData then fills the views and sets the flags that refreshButtons turns into visibility,
 * finishing with updateCancelLayout. EventBus registration, held from onCreate to onDestroy, lets
 * refresh and payment events trigger a reload, and the click handlers feed the pay, cancel and
 * accept flows that end in a reload.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.CanPayCloudClinicRequest;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.pay.PayActivityByQrCode;
import com.syteza.ngaridoctor.publicmodule.pay.PayChannelPopup;
import com.syteza.ngaridoctor.publicmodule.pay.PayEvent;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.dic.AppointStatus;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.ReceiveStatus;
import eh.entity.dic.TelClinicFlag;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * 云诊室预约
 */
public class AppointDetailFragment extends SysFragment {
    /**
     * Bound once in initViews. Their text is filled either by bindData or by the offline branch of
     * loadAppointData.
     */
    private TextView         outDoctorView, outProfessionView, dateView, priceView, describeView, outHospitalView, statusView, replySummaryView;
    /**
     * Latest server response. It is null until the first load succeeds, and the click handlers,
     * refreshButtons and refreshVirtualText read it directly, so they expect a load to have
     * completed.
     */
    protected AppointRecordResponse appointResponse;
    private SysGridView      gridView;
    private TextView         nameView, inProfessionView, moreView;
    private TextView         virtualDoctorView;
    private TextView         patientNameView;
    private TextView         patientSexAgeView;
    private TextView         signView;
    private TextView         payView;
    private TextView         cancelView;
    private LinearLayout     originDoctorLayout, cancelLayout, inProfessionLayout, inDoctorLayout;
    private LinearLayout     visitDepartmentLayout, visitHospitalLayout;
    private RelativeLayout   summaryDotLayout, cancelRelativeLayout;
    private TextView         summaryHintView, virtualAcceptView, summaryView, cancelTitleView, cancelReasonView;//过期原因
    /**
     * Created once in initViews. Its pay click opens the QR payment screen, and when its countdown
     * finishes the record is reloaded.
     */
    private PayChannelPopup  payDialog;
    /**
     * summaryText is set by bindData from summary, then oppSummary, then the empty string.
     * refreshButtons and bindData show the summary block only when it differs from "".
     */
    private String           patientCondition, summaryText;
    /**
     * Order id taken from the intent extra. It defaults to 0, and any value of 0 or below makes
     * loadAppointData return without a request.
     */
    private int              appointOrderId;
    /**
     * isAppointUser is true when the record's appointUser equals the current doctor id, compared
     * as strings. isReceiverView is the negation of the KEY_DATA_BOOLEN extra, so it is true when
     * that extra is absent.
     */
    boolean                  isAppointUser, isReceiverView;//判断预约人，治疗人为是不是预约人
    /**
     * Becomes true at the start of refreshButtons' work. updateCancelLayout does nothing until
     * then, so the button bar is not decided before the flags exist.
     */
    boolean                  buttonsReady;//按钮的显示是异步控制的
    /**
     * Copied from appointRecord.ifVirtual, with a null value read as false. It selects the
     * referral text, the status branches and the accept button.
     */
    private boolean          isVirtual;
    /**
     * True only when the appointment status is CANCELED. refreshButtons uses it to show the cancel
     * title, the reason and their container.
     */
    private boolean          isCancelled;
    SimpleDateFormat dateFormat = null;
    /**
     * Set to true in bindData for Online or Appoint records. No shown line resets it to false, so
     * once set it stays set for the fragment's lifetime.
     */
    private boolean isOnlineOrAppoint;// 是否为预约并就诊或者线上咨询

    /*
     *判断是否预约并就诊&已结束 是否可以点评
     */
    private boolean showClinicButton;
    /**
     * Set by bindData. It is true only for an ended Appoint record whose doctor is the current
     * doctor and that has no summary yet.
     */
    private boolean showSummaryButton;
    /*
     * 判断是否可以取消
     */
    private boolean showCancelButton;
    /*
     * 判断待支付标识
     */
    private boolean                  isPayable   = false;
    /**
     * Patient from the last response. onPatientDetailClick returns without navigating while it is
     * null.
     */
    Patient patient;
    /**
     * Host activity. Its isOffLineAppoint flag switches loading to the reduced offline rendering,
     * and its isFromPatientInfoActivity flag stops the patient detail jump.
     */
    private AppointOrderDetailActivity orderActivity;

    @Override
    public int getLayoutResource() {
        // Layout inflated for this fragment; every findViewById id below must exist in it.
        return R.layout.ngr_remoteclinic_activity_appointorder_detail;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the onEventMainThread handlers below. The matching unregister is in
        // onDestroy, so events stop once the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be AppointOrderDetailActivity or this cast throws ClassCastException.
        orderActivity = (AppointOrderDetailActivity) getActivity();
        initViews();
        // The cancel view and the ids below are the ones onClick branches on.
        setClickableItems(new View[]{cancelView});
        setClickableItems(new int[]{R.id.layout_patient_detail,
                R.id.tv_pay, R.id.tv_reply_summary, R.id.tv_vitrual_accept_patient});
        // A missing extra gives 0, which turns every later loadAppointData call into a no-op.
        appointOrderId = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        // The extra is inverted: passing true marks the viewer as not the receiver.
        isReceiverView = !getActivity().getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        gridView = (SysGridView) findViewById(R.id.tl_gridView);
        gridView.setDividerEnabled(false);
        // Opens the large picture viewer at the tapped index over the record's pre-appointment
        // documents. appointResponse must already be loaded.
        gridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The route path and extra keys must match what the picture viewer reads.
                ARouter.getInstance().build("/emr/viewbigpic").withInt("initIndex", position).withString("patientCondition", patientCondition).withSerializable("docList", appointResponse.illSummaryBeforeAppoint).navigation(getActivity());
            }
        });
        describeView = (TextView) findView(R.id.tv_describe);
        outDoctorView = (TextView) findViewById(R.id.tv_out_doctor);
        cancelTitleView = (TextView) findViewById(R.id.mTv_CancelTitle);
        cancelLayout = (LinearLayout) findViewById(R.id.mLayout_Cancel);
        cancelView = (TextView) findViewById(R.id.mTvCancel);
        inProfessionLayout = (LinearLayout) findViewById(R.id.mLayout_In_Profession);
        inProfessionView = (TextView) findViewById(R.id.mTv_In_Profession);
        inDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_In_Doctor);
        virtualDoctorView = (TextView) findViewById(R.id.mTv_indoctorname);//转诊接收方。转诊目标医院
        priceView = (TextView) findViewById(R.id.mTv_price);
        dateView = (TextView) findViewById(R.id.mTv_date);
        outProfessionView = (TextView) findViewById(R.id.tv_Out_profession);

        nameView = (TextView) findViewById(R.id.tv_name);
        patientNameView = (TextView) findViewById(R.id.tv_patientName);
        patientSexAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        cancelReasonView = (TextView) findViewById(R.id.mLayout_CancelReason);

        payView = (TextView) findViewById(R.id.tv_pay);
        payDialog = new PayChannelPopup(getActivity(), 0, true);
        replySummaryView = (TextView) findViewById(R.id.tv_reply_summary);
        payDialog.setPayClickListener(new PayChannelPopup.PayClickListener() {
            @Override
            public void onClick(View view, int channelType) {
                // Passes the clinic id, record id, chosen channel and the price formatted to two
                // decimals to the QR payment screen.
                PayActivityByQrCode.start(getActivity(), appointResponse.appointRecord.getTelClinicId(), appointResponse.appointRecord.getAppointRecordId(), channelType, NumberFormatUtils.formatTwoDecimals(appointResponse.recordInfo.clinicPrice));
            }
        });
        payDialog.setCountdownListener(new PayChannelPopup.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                // Once the payment countdown runs out, the record is refetched so the status and
                // pay button follow the server.
                loadAppointData();
            }
        });
        // Default hint text. onClick sets it again each time before showing the dialog.
        payDialog.setPriceText("请在就诊日期前完成支付，超时自动取消");


        cancelRelativeLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        outHospitalView = (TextView) findViewById(R.id.tv_Out_hospital);
        visitDepartmentLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_department);
        visitHospitalLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_hospital);

        statusView = (TextView) findViewById(R.id.tv_status);
        originDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_origintor_doctor);
        signView = (TextView) findViewById(R.id.tv_sign);
        summaryDotLayout = (RelativeLayout) findViewById(R.id.dot_summary);
        summaryHintView = (TextView) findViewById(R.id.tv_hint_show_summary);
        summaryView = (TextView) findViewById(R.id.tv_show_summary);
        virtualAcceptView = (TextView) findViewById(R.id.tv_vitrual_accept_patient);
        moreView = (TextView) findView(R.id.tv_more);


    }


    /**
     * Shows the bottom bar when the viewer is the applicant and the order is payable. Otherwise
     * the bar is hidden only if cancel, reply summary, accept and pay are all GONE. Before
     * refreshButtons has run, nothing changes.
     */
    private void updateCancelLayout() {
        if (buttonsReady) {
            if (isAppointUser && isPayable) {
                cancelLayout.setVisibility(View.VISIBLE);
            } else if (cancelView.getVisibility() == View.GONE
                    && replySummaryView.getVisibility() == View.GONE
                    && virtualAcceptView.getVisibility() == View.GONE
                    && payView.getVisibility() == View.GONE
                    ) {
                cancelLayout.setVisibility(View.GONE);
            } else {
                cancelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新按钮状态
     */
    private void refreshButtons() {

        // Visibility of cancel depends only on the showCancelButton value computed in bindData.
        if (showCancelButton) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        // Set before the checks below so the closing updateCancelLayout call actually applies.
        buttonsReady = true;

        // The pay button needs both applicant and payable. While it shows, the cancel text
        // switches from blue to the primary text color, so pay stands out.
        if (isAppointUser && isPayable) {
            payView.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            cancelView.setTextColor(mActivity.getColorBase(R.color.ngr_textColorPrimary));
        } else {
            payView.setVisibility(View.GONE);
            cancelView.setTextColor(mActivity.getColorBase(R.color.textColorBlue));
        }

        // The cancel title, reason and container are shown together, only for cancelled records.
        if (!isCancelled) {
            cancelRelativeLayout.setVisibility(View.GONE);
            cancelTitleView.setVisibility(View.GONE);
            cancelReasonView.setVisibility(View.GONE);
        } else {
            cancelTitleView.setVisibility(View.VISIBLE);
            cancelReasonView.setVisibility(View.VISIBLE);
            cancelRelativeLayout.setVisibility(View.VISIBLE);
        }

        // Only switches to the online or appoint layout; there is no else branch, so other record
        // types keep whatever visibility the layout or an earlier load left.
        if (isOnlineOrAppoint) {
            visitDepartmentLayout.setVisibility(View.GONE);
            visitHospitalLayout.setVisibility(View.GONE);
            inDoctorLayout.setVisibility(View.VISIBLE);
            inProfessionLayout.setVisibility(View.VISIBLE);
        }

        if (showSummaryButton) {
            replySummaryView.setVisibility(View.VISIBLE);
        } else {
            replySummaryView.setVisibility(View.GONE);
        }

        // Summary dot, hint and text are shown together whenever bindData found a non-empty
        // summaryText.
        if (!"".equals(summaryText)) {
            summaryDotLayout.setVisibility(View.VISIBLE);
            summaryHintView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryDotLayout.setVisibility(View.GONE);
            summaryHintView.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
        }
        // Accept referral appears only when the order is not payable, is virtual, waits to be
        // received, and its doctor is not the current doctor. The appointment status must also be
        // APPOINT_SUCCESS or PAYED; statuses are compared by enum ordinal.
        if (!isPayable && isVirtual && appointResponse.appointRecord.receiveStatus.intValue() == ReceiveStatus.WATING_RECEIVE.value() && !appointResponse.doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
            if (appointResponse.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal() || appointResponse.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal()) {
                virtualAcceptView.setVisibility(View.VISIBLE);
            } else {
                virtualAcceptView.setVisibility(View.GONE);
            }

        } else {
            virtualAcceptView.setVisibility(View.GONE);
        }
        // Runs last because the bar's visibility depends on the four buttons set above.
        updateCancelLayout();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning from the cancel reason, reply summary or payment
        // screens shows the current server state.
        loadAppointData();
    }

    private void loadAppointData() {
        // With no valid order id there is nothing to fetch, and no loading dialog is shown.
        if (appointOrderId <= 0) {
            return;
        }
        // Dismissed in handleAppointRecord or onError.
        LoadingDialog.show(getActivity());
        // Fetches the record by order id for the current doctor; the response drives every view on
        // the page.
        ApiClient.getInstance().create(AppointSourceApi.class).getAppointRecord(appointOrderId, AppSession.doctor.doctorId)
                .compose(RxSchedulers.<AppointRecordResponse>applySchedulers())
                .subscribe(new RxObserver<AppointRecordResponse>() {
                    @Override
                    public void onNext( @NonNull AppointRecordResponse appointRecordResponse) {
                        handleAppointRecord(appointRecordResponse);
                    }

                    public void handleAppointRecord(@NonNull AppointRecordResponse appointRecordResponse) {
                        LoadingDialog.dismiss();
                        // The response, patient and clinic button flag are stored before the
                        // context check, so the fields are current even if the views can no longer
                        // be updated.
                        appointResponse = appointRecordResponse;
                        patient = appointResponse.patinet;
                        showClinicButton = appointResponse.showClinicButton;
                        // Stops when the fragment can no longer touch its views.
                        if (!isContextEnable()) {
                            LoadingDialog.dismiss();
                            return;
                        }
                        // Offline appointments fill only the patient, doctor, price and date from
                        // recordInfo, then return. Payability, bindData and refreshButtons are
                        // skipped, so buttonsReady stays false and the button bar keeps its layout
                        // state.
                        if (orderActivity.isOffLineAppoint) {
                            patientNameView.setText(appointResponse.patinet.getPatientName());
                            // Sex code "1" shows the male label; any other value, including null,
                            // shows the female label.
                            if ("1".equals(appointResponse.patinet.getPatientSex())) {
                                patientSexAgeView.setText(getString(R.string.ngr_remoteclinic_male) + " " + appointResponse.patinet.getAge());
                            } else {
                                patientSexAgeView.setText(getString(R.string.ngr_remoteclinic_female) + " " + appointResponse.patinet.getAge());
                            }
                            if (appointResponse.patinet.getSignFlag()) {
                                signView.setVisibility(View.VISIBLE);
                            } else {
                                signView.setVisibility(View.GONE);
                            }
                            outDoctorView.setText(appointResponse.recordInfo.doctorIdText);
                            outHospitalView.setText(appointResponse.recordInfo.organIdText);
                            outProfessionView.setText(appointResponse.recordInfo.appointDepartName);
                            String clinicPrice = "¥" + NumberFormatUtils.formatSmart(appointResponse.recordInfo.clinicPrice);
                            String price = "  (" + getResources().getString(R.string.ngr_remoteclinic_cloudclinic_payactivity_hint) + ")";
                            String formatPrice = clinicPrice + price;
                            SpannableString styledText = new SpannableString(formatPrice);
                            // The span runs from the end of the currency part to the end of the
                            // text, so only the hint is colored. For example, a 3-character
                            // currency part and a 10-character hint color indices 3 to 13.
                            styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart)), clinicPrice.length(), clinicPrice.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceView.setText(styledText);
                            String date = DateUtils.formatDateRange(appointResponse.appointRecord.getStartTime(), appointResponse.appointRecord.getEndTime());
                            dateView.setText(date);
                            return;
                        }
                        // Both ids go through String.valueOf, so a numeric or string appointUser
                        // compares the same way, and a null one becomes "null" and never matches.
                        isAppointUser = String.valueOf(appointResponse.appointRecord.getAppointUser()).equals(String.valueOf(AppSession.doctor.getDoctorId()));

                        // Payable only for Appoint records in WAITING_PAY. Every other flag or
                        // status gives false.
                        if (appointResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                            if (appointResponse.appointRecord.getAppointStatus() == AppointStatus.WAITING_PAY.ordinal()) {
                                isPayable = true;
                            } else {
                                isPayable = false;
                            }
                        } else {
                            isPayable = false;
                        }
                        // The server's canShowPayButton can still veto payment after the status
                        // check.
                        isPayable = isPayable && appointResponse.canShowPayButton;

                        isVirtual = appointResponse.appointRecord.ifVirtual != null ? appointResponse.appointRecord.ifVirtual : false;
                        // bindData and refreshButtons read isAppointUser, isPayable and isVirtual,
                        // so these must be set first.
                        bindData(appointResponse);

                        // Replaced on every load, so the tap always opens the patient from the
                        // latest response.
                        moreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PatientAvatarLoader.startPatientInfo(getActivity(), appointResponse.patinet.getMpiId());
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Clears payability after a failed load, but the buttons are not redrawn
                        // here.
                        isPayable = false;
                        LoadingDialog.dismiss();
                        // Shows the server or transport message, or a generic retry text when it
                        // is empty.
                        ToastHelper.show(StringUtils.isEmpty(e.getMessage()) ? "加载失败，请稍后重试" : e.getMessage());
                    }
                });
    }

    /**
     * Parses a time in yyyy-MM-dd HH:mm form into epoch milliseconds. A ParseException gives 0,
     * which is always earlier than the current time, so the offline cancel check below fails.
     */
    private long parseTimeMillis(String time) {
        try {
            // A new formatter per call, stored in the field; SimpleDateFormat is not thread-safe,
            // and a fresh one avoids shared parse state.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Fills all record views and derives the button flags from the loaded response, then calls
     * refreshButtons. It expects isPayable, isAppointUser and isVirtual to be set already.
     */
    private void bindData(AppointRecordResponse record) {
        if (!isContextEnable()) {
            return;
        }
        if (record.appointRecord.getTelClinicFlag() == TelClinicFlag.Online.value() || record.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
            isOnlineOrAppoint = true;
        }

        // All four conditions must hold; the doctor check compares against AppSession.doctorId as
        // a string.
        if (record.appointRecord.getClinicStatus() == ClinicStatus.END.ordinal()
                && record.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()
                && String.valueOf(record.doctor.getDoctorId()).equals(AppSession.doctorId)
                && record.appointRecord.summary == null) {
            showSummaryButton = true;
        } else {
            showSummaryButton = false;
        }

        // Runs after isPayable and isVirtual are known, because those pick the status wording.
        showStatusText(record, statusView);
        // The end time from recordInfo feeds the day-level cancel check for Appoint records.
        Date endDate = DateUtils.parseDateAuto(record.recordInfo.endTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        // Cancel decision chain. A cancelled record never offers cancel. An Appoint or Offline
        // record offers it only to the applicant outside the receiver view, in PAYED, WAITING_PAY
        // or APPOINT_SUCCESS. Appoint also needs DateUtils.isOnOrAfterDay(now, end) to be false,
        // and Offline needs the parsed end time to be in the future.
        if (record.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal()) {
            isCancelled = true;
            showCancelButton = false;
        } else if (record.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()
                && !isReceiverView
                && isAppointUser && (record.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal()
                || record.appointRecord.getAppointStatus() == AppointStatus.WAITING_PAY.ordinal()
                || record.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal())
                && !DateUtils.isOnOrAfterDay(Calendar.getInstance(), endCalendar)) {
            isCancelled = false;
            showCancelButton = true;
        } else if (record.appointRecord.getTelClinicFlag() == TelClinicFlag.Offline.value()
                && !isReceiverView
                && isAppointUser && (record.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal()
                || record.appointRecord.getAppointStatus() == AppointStatus.WAITING_PAY.ordinal()
                || record.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal())
                && parseTimeMillis(record.recordInfo.endTime) > System.currentTimeMillis()) {
            isCancelled = false;
            showCancelButton = true;

        } else {
            showCancelButton = false;
            isCancelled = false;
        }

        endCalendar.setTime(endDate);
        // A null patient leaves the name empty.
        patientNameView.setText(record.patinet == null ? "" : record.patinet.getPatientName());
        outDoctorView.setText(record.doctor.getName());
        outHospitalView.setText(record.doctor.getOrganText());
        // Uses the stored response rather than the parameter; the two are the same object when
        // called from loadAppointData.
        String date = DateUtils.formatDateRange(appointResponse.appointRecord.getStartTime(), appointResponse.appointRecord.getEndTime());
        dateView.setText(date);
        outProfessionView.setText(record.recordInfo.appointDepartName);
        // Same price layout as the offline branch: currency part uncolored, hint part colored.
        String clinicPrice = "¥" + NumberFormatUtils.formatSmart(record.recordInfo.clinicPrice);
        String price = "  (" + getResources().getString(R.string.ngr_remoteclinic_cloudclinic_payactivity_hint) + ")";
        String formatPrice = clinicPrice + price;
        SpannableString styledText = new SpannableString(formatPrice);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart)), clinicPrice.length(), clinicPrice.length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(styledText);
        // Lets the price row grow when the text wraps to two lines.
        adjustTwoLineHeight(priceView);
        refreshVirtualText();
        inProfessionView.setText(record.recordInfo.acceptsOrganText);
        payView.setText(getResources().getString(R.string.ngr_remoteclinic_cloudclinic_pay_rightnow));
        // Birthday is parsed as yyyy-MM-dd and the computed age follows the sex label.
        Date birthDate = DateUtils.parseDateWithPattern(record.patinet.getBirthday(), "yyyy-MM-dd");
        patientSexAgeView.setText(DateUtils.calculateAge(birthDate));
        if ("1".equals(record.patinet.getPatientSex())) {
            patientSexAgeView.setText(getString(R.string.ngr_remoteclinic_male) + " " + DateUtils.calculateAge(birthDate));
        } else {
            patientSexAgeView.setText(getString(R.string.ngr_remoteclinic_female) + " " + DateUtils.calculateAge(birthDate));
        }
        if (record.patinet.getSignFlag()) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }
        // The text is always set, but refreshButtons shows it only for cancelled records.
        cancelReasonView.setText(record.appointRecord.getCancelResean());
        LogUtils.e(record.appointRecord.getSourceType() + "record.appointRecord.getSourceTypeText()");
        // Applicant card for online or appoint records. An applicant with an empty mpiId is shown
        // as a doctor, with an avatar built from photo and gender plus title, hospital and
        // department. Otherwise a patient avatar and name are shown, with the applied-by-patient
        // label.
        if (isOnlineOrAppoint) {
            originDoctorLayout.setVisibility(View.VISIBLE);
            TextView orignDoctorTypeView = (TextView) findViewById(R.id.tv_doctor_type);
            orignDoctorTypeView.setText(getString(R.string.ngr_remoteclinic_apply_person));
            ImageView thumbView = (ImageView) findViewById(R.id.photo);
            TextView nameView = (TextView) findViewById(R.id.doctor_name);
            TextView titleView = (TextView) findViewById(R.id.title);
            TextView depView = (TextView) findViewById(R.id.dep);
            TextView hospitalView = (TextView) findViewById(R.id.hospital);
            if (StringUtils.isEmpty(record.appointUser.getMpiId())) {
                Doctor doctor = new Doctor();
                doctor.photo = record.appointUser.getPhoto();
                doctor.gender = record.appointUser.getGender();
                DoctorUtils.displayAvatar(doctor, thumbView);
                nameView.setText(record.appointUser.getName());
                titleView.setText(record.appointUser.getProTitleText());
                hospitalView.setText(record.appointUser.getOrganText());
                depView.setText(record.appointUser.organProfessionText);
            } else {
                String patientName = record.appointUser.getPatientName();
                Patient patient = new Patient();
                patient.setPatientName(patientName);
                // String.valueOf turns a null photo into the text "null" rather than null.
                patient.setPhoto(String.valueOf(record.appointUser.getPhoto()));
                PatientAvatarLoader.loadPatientAvatar(getActivity(), patient, thumbView);
                nameView.setText(patientName);
                depView.setText(getString(R.string.ngr_remoteclinic_apply_by_patient));
            }

        } else if (isReceiverView && !isAppointUser && !isLongAppointUser(record)
                && (record.appointRecord.getSourceType() == 1 || record.appointRecord.getSourceType() == 3)) {
            originDoctorLayout.setVisibility(View.VISIBLE);
            TextView orignDoctorTypeView = (TextView) findViewById(R.id.tv_doctor_type);
            orignDoctorTypeView.setText(getString(R.string.ngr_remoteclinic_applydoctor));
            ImageView thumbView = (ImageView) findViewById(R.id.photo);
            TextView nameView = (TextView) findViewById(R.id.doctor_name);
            TextView titleView = (TextView) findViewById(R.id.title);
            TextView depView = (TextView) findViewById(R.id.dep);
            TextView hospitalView = (TextView) findViewById(R.id.hospital);
            Doctor doctor = new Doctor();
            doctor.photo = record.appointUser.getPhoto();
            doctor.gender = record.appointUser.getGender();
            DoctorUtils.displayAvatar(doctor, thumbView);
            nameView.setText(record.appointUser.getName());
            titleView.setText(record.appointUser.getProTitleText());
            hospitalView.setText(record.appointUser.getOrganText());
            depView.setText(record.appointUser.organProfessionText);
        } else {
            originDoctorLayout.setVisibility(View.GONE);
        }
        // Own summary wins over oppSummary, and the empty string marks that neither exists.
        summaryText = appointResponse.appointRecord.summary != null ? appointResponse.appointRecord.summary :
                appointResponse.appointRecord.oppSummary != null ? appointResponse.appointRecord.oppSummary :
                        "";
        if (!"".equals(summaryText)) {
            summaryView.setText(summaryText);
        }

        // Expired referrals reuse the cancel block but relabel its title as the expiry reason.
        if (isExpired()) {
            cancelTitleView.setText("过期原因");
        }

        // Runs last because it turns every flag set above into button visibility.
        refreshButtons();

    }

    /**
     * 预约人ID是否为32位及以上的长ID
     */
    private boolean isLongAppointUser(AppointRecordResponse record) {
        // For example, a 32-character id gives true and a 31-character id gives false. A null or
        // empty id gives false before the length is checked.
        String appointUserId = record.appointRecord.getAppointUser();
        return !TextUtils.isEmpty(appointUserId) && appointUserId.length() >= 32;
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the view id. Each branch except the patient-detail one reads
        // appointResponse, so these taps expect a loaded record.
        if (view.getId() == R.id.layout_patient_detail) {
            onPatientDetailClick();
        } else if (view.getId() == R.id.mTvCancel) {
            // Appoint records ask for confirmation before opening the cancel reason screen; other
            // flags go straight there.
            if (appointResponse.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                showCancelDialog();
            } else {
                goCancelReason();
            }
        } else if (view.getId() == R.id.tv_pay) {
            //先查询是否可以支付
            CanPayCloudClinicRequest request = new CanPayCloudClinicRequest();
            // Before paying, the server is asked whether this clinic id can still be paid, so a
            // stale button cannot open the dialog.
            request.telClinicId = appointResponse.appointRecord.getTelClinicId();
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {


                @Override
                public void onResult(String obj) {
                    // Boolean.parseBoolean is true only for "true", ignoring case. The dialog
                    // opens only when the answer says the order can be paid; otherwise the page
                    // reloads so the pay button is refreshed.
                    isPayable = Boolean.parseBoolean(obj);
                    if (!isPayable) {
                        loadAppointData();
                        return;
                    }
                    payDialog.setPriceText("请在就诊日期前完成支付，超时自动取消");
                    payDialog.setPayButtonText("立即支付");
                    payDialog.show();

                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int i, String s) {
                    // On failure the server message is shown, and confirming reloads the page.
                    ConfirmDialog.showAlert(getActivity(), s, new DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            //刷新页面
                            loadAppointData();
                        }
                    });
                }
            });
        } else if (view.getId() == R.id.tv_reply_summary) {
            // Opens the summary reply screen for this clinic id.
            ReplySummaryActivity.launch(getActivity(), appointResponse.appointRecord.getTelClinicId());
        } else if (view.getId() == R.id.tv_vitrual_accept_patient) {
            acceptVirtual();
        }
    }

    /**
     * Records from other channels show an alert and never open patient info.
     */
    private void onPatientDetailClick() {
        if (orderActivity.isOffLineAppoint) {
            ConfirmDialog.showAlert(getActivity(), "暂不支持查看其他渠道预约的患者信息", new DialogClickListener() {
                @Override
                public void onConfirm() {
                }
            });
            return;
        }
        /**
         * 不是由PatientInfoActivity跳转来的才进入PatientInfoActivity
         */
        if (!orderActivity.isFromPatientInfoActivity) {
            // Before the first successful load there is no patient, so the tap does nothing.
            if (patient == null) {
                return;
            }
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), true);
        }
    }

    /**
     * Referral target text. A received virtual referral shows organ, doctor and the accepting
     * doctor's name in brackets. A virtual one not yet received shows organ and doctor. A
     * non-virtual record shows recordInfo's accepting doctor text.
     */
    private void refreshVirtualText() {
        if (isVirtual && appointResponse.appointRecord.receiveStatus.intValue() == ReceiveStatus.RECEIVED.value()) {//已接收转诊
            virtualDoctorView.setText(appointResponse.appointRecord.virtualOrganText + "  " + appointResponse.appointRecord.virtualDoctorText + "(" + appointResponse.acceptsDoctor.getName() + ")");

        } else if (isVirtual && appointResponse.appointRecord.receiveStatus.intValue() != ReceiveStatus.RECEIVED.value()) {//未接收转诊
            virtualDoctorView.setText(appointResponse.appointRecord.virtualOrganText + "  " + appointResponse.appointRecord.virtualDoctorText);
        } else {
            
            /*接收医生*/
            virtualDoctorView.setText(appointResponse.recordInfo.acceptsDoctorText);
        }
    }

    /**
     * Writes the status line. A payable order gets a fixed yellow warning. Virtual records in
     * success or paid, and virtual cancelled ones with EXPIRED receive status, show
     * receiveStatusText. Every other case shows appointStatusText. The non-payable forms are the
     * inquire prefix plus the status, colored yellow from index 3 onward.
     */
    private void showStatusText(AppointRecordResponse record, TextView statusView) {
        Date end = DateUtils.parseDateAuto(record.appointRecord.getAppointDate());
        if (isPayable) {
            String warningInfo = "待支付 就诊日期过后订单自动取消";

            SpannableString styledText = new SpannableString(warningInfo);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 0, warningInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.textsize_26)), 0, warningInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Adds a second size span over characters 4 to 8 with the same dimension as the whole
            // text, so those characters end up the same size.
            styledText.setSpan(new AbsoluteSizeSpan(AppBootstrap.getResources2().getDimensionPixelSize(R.dimen.textsize_26)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(styledText);
        } else if (isVirtual && (appointResponse.appointRecord.getAppointStatus() == AppointStatus.APPOINT_SUCCESS.ordinal()
                || appointResponse.appointRecord.getAppointStatus() == AppointStatus.PAYED.ordinal())) {
            String statusText = record.appointRecord.receiveStatusText;
            String inquireStatus = getString(R.string.ngr_remoteclinic_inquire_status);
            String status = inquireStatus + statusText;
            SpannableString styledText = new SpannableString(status);
            // Coloring starts at index 3, which covers exactly the status part only when the
            // prefix string is three characters long.
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(styledText);
        } else if (isVirtual && appointResponse.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal() && appointResponse.appointRecord.receiveStatus.intValue() == ReceiveStatus.EXPIRED.value()) {
            String statusText = record.appointRecord.receiveStatusText;
            String inquireStatus = getString(R.string.ngr_remoteclinic_inquire_status);
            String status = inquireStatus + statusText;
            SpannableString styledText = new SpannableString(status);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(styledText);
        } else if (isVirtual && appointResponse.appointRecord.getAppointStatus() == AppointStatus.CANCELED.ordinal()) {
            String statusText = record.appointRecord.getAppointStatusText();
            String inquireStatus = getString(R.string.ngr_remoteclinic_inquire_status);
            String status = inquireStatus + statusText;
            SpannableString styledText = new SpannableString(status);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(styledText);
        } else {
            String statusText = record.appointRecord.getAppointStatusText();
            String inquireStatus = getString(R.string.ngr_remoteclinic_inquire_status);
            String status = inquireStatus + statusText;
            SpannableString styledText = new SpannableString(status);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusView.setText(styledText);
        }

    }

    /**
     * Confirmation before an Appoint cancel: the positive button opens the cancel reason screen
     * and the negative one only closes the dialog.
     */
    public void showCancelDialog() {
        ConfirmDialog.Builder mAlertDialogBuilder = new ConfirmDialog.Builder(getActivity()).setMessage(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_remoteclinic_clinic_cancle_message))
                .setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_remoteclinic_clinic_cancle_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goCancelReason();
                    }
                })
                .setNegativeButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_remoteclinic_clinic_cancle_nocancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();


    }

    /**
     * The cancel reason screen gets the order id and a flag. Offline is sent only when the record
     * is not Appoint and the applicant has no mpiId; everything else is sent as Appoint.
     */
    private void goCancelReason() {

        if (appointResponse.appointRecord.getTelClinicFlag() != TelClinicFlag.Appoint.value() && StringUtils.isEmpty(appointResponse.appointUser.getMpiId())) {
            ARouter.getInstance().build("/appoint/cancelreason")
                    .withInt("KEY_DATA_INTEGER", appointOrderId)
                    .withInt("telClinicFlag", TelClinicFlag.Offline.value())
                    .navigation(getContext());
        } else {
            ARouter.getInstance().build("/appoint/cancelreason")
                    .withInt("KEY_DATA_INTEGER", appointOrderId)
                    .withInt("telClinicFlag", TelClinicFlag.Appoint.value())
                    .navigation(getContext());
        }
    }

    /**
     * Any posted list refresh reloads this page, including the one acceptAtAddress posts after
     * accepting.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        loadAppointData();
    }

    /**
     * Kept so the next adjustTwoLineHeight call can detach the listener it added before.
     */
    private ViewTreeObserver.OnGlobalLayoutListener twoLineListener;

    /**
     * The listener added by the previous bindData is removed before a new one is added.
     */
    private void adjustTwoLineHeight(final TextView view) {
        // Each reload would otherwise add one more global layout listener to the same view tree.
        if (twoLineListener != null) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(twoLineListener);
        }
        twoLineListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached and runs on every layout pass; a single-line price
                // leaves the row height unchanged.
                if (view.getLineCount() < 2) {
                    return;
                }else{
                    // The price view's parent must be a LinearLayout inside a LinearLayout, or
                    // these casts throw.
                    LinearLayout parent = (LinearLayout) view.getParent();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    //设置高度wrap-content
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    // Wrap content lets the fixed-height row grow to fit two or more lines.
                    parent.setLayoutParams(layoutParams);
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(twoLineListener);
    }

    /**
     * 接收转诊
     */
    private void acceptVirtual() {
        // Accepting a referral first needs a visiting address: the current doctor's employment
        // addresses for their organ are requested.
        FindEmploymentListByOther addressList = new FindEmploymentListByOther();
        addressList.doctorId = AppSession.doctor.doctorId;
        addressList.oganId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(addressList, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable obj) {

                // Takes the first address across all groups whose appointDepartCode is not empty.
                // The inner break stops that group and the outer check stops the scan. A null
                // child is skipped.
                ArrayList<EmploymentAddressList> addList = (ArrayList<EmploymentAddressList>) obj;
                boolean noAddressFound = true;
                EmploymentAddressList.AddressListEntity entity = null;
                Iterator<EmploymentAddressList> iterator = addList.iterator();
                while (iterator.hasNext()) {
                    for (EmploymentAddressList.AddressListEntity child : iterator.next().getAddressList()) {
                        if (child != null && !StringUtils.isEmpty(child.getAppointDepartCode())) {//找到第一个可云门诊的出诊地址
                            noAddressFound = false;
                            entity = child;
                            break;
                        }
                    }
                    if (!noAddressFound) {
                        break;
                    }
                }
                // No usable address means no acceptance; the loading dialog is closed here because
                // no further request follows.
                if (noAddressFound) {//如果列表为空，则提示
                    ToastHelper.show("就诊地点为空，请前往设置中心设置");
                    LoadingDialog.dismiss();
                } else {
                    final EmploymentAddressList.AddressListEntity abledAddress = entity;
                    // With an address found, the server confirms whether this doctor can receive
                    // the clinic id. The subscription is cut when the fragment is destroyed.
                    ApiClient.getInstance().create(AppointSourceApi.class).canReceive(appointResponse.appointRecord.getTelClinicId(),
                            AppSession.doctor.doctorId.intValue())
                            .compose(RxSchedulers.<Boolean>applySchedulersUntil(bindUntilEvent(FragmentEvent.DESTROY)))
                            .subscribe(new RxObserver<Boolean>() {
                                @Override
                                public void onNext( @NonNull Boolean isConfirm) {
                                    handleResult(isConfirm);
                                }

                                public void handleResult(@NonNull Boolean isConfirm) {
                                    LoadingDialog.dismiss();
                                    // True goes on to the acceptance request; false shows the
                                    // conflict alert and stops.
                                    if (isConfirm) {
                                        acceptAtAddress(abledAddress);
                                    } else {
                                        ConfirmDialog.Builder mAlertDialogBuilder = new ConfirmDialog.Builder(getActivity());
                                        mAlertDialogBuilder.setMessage(getString(R.string.ngr_remoteclinic_receive_conflict_hint));
                                        mAlertDialogBuilder.setConfirmButton(getString(R.string.ngr_remoteclinic_confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        Dialog mAlertDialog = mAlertDialogBuilder.create();
                                        mAlertDialog.show();


                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {

                                    // Errors close loading and toast only a non-empty message.
                                    LoadingDialog.dismiss();
                                    String msg = e.getMessage();
                                    if (!StringUtils.isEmpty(msg)) {
                                        ToastHelper.showShort(msg);
                                    }
                                }
                            });
                }


            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int serviceStatus, String errorMsg) {
                // Failure to list addresses shows the message or a generic retry text.
                LoadingDialog.dismiss();
                ToastHelper.show(StringUtils.isEmpty(errorMsg) ? "请求失败，请稍后重试" : errorMsg);

            }
        });

    }

    private boolean isExpired() {
        // Only virtual records with receiveStatus equal to 2 count. Unlike the other receiveStatus
        // reads, a null value is checked first and gives false.
        return isVirtual && appointResponse.appointRecord.receiveStatus != null && appointResponse.appointRecord.receiveStatus.intValue() == 2;
    }


    /**
     * Only code 2 acts: it closes the pay dialog, reloads the record and posts InformRefreshEvent
     * for other listeners. Other codes are ignored.
     */
    public void onEventMainThread(PayEvent event) {
        switch (event.code) {
            case 2:
                payDialog.dismiss();
                loadAppointData();
                EventBus.getDefault().post(new InformRefreshEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the acceptance from the current doctor and organ plus the chosen address's price,
     * source level and department. Integer.parseInt needs AppSession.doctorId to be numeric.
     */
    private void acceptAtAddress(EmploymentAddressList.AddressListEntity object) {
        VirtualAccept entity = new VirtualAccept();
        entity.doctorId = Integer.parseInt(AppSession.doctorId);
        entity.telClinicId = appointResponse.appointRecord.getTelClinicId();
        entity.organId = AppSession.doctor.getOrgan();
        entity.clinicPrice = object.getPrice();
        entity.sourceLevel = (object.getSourceLevel());
        entity.appointDepartId = (object.getAppointDepartCode());
        entity.appointDepartName = (object.getAppointDepartName());
        ApiClient.getInstance().create(AppointSourceApi.class).virtualAccept(entity)
                .compose(RxSchedulers.<String>applySchedulersUntil(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        handleResult(s);
                    }

                    @Override
                    public void onComplete() {
                        // The dialog is closed on completion, on error and in handleResult, so any
                        // of these paths clears it.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        String message = e.getMessage();
                        if (!StringUtils.isEmpty(message)) {
                            // A server message containing "you can" is replaced by the fixed
                            // self-referral text; any other non-empty message is shown as is.
                            if (message.contains("you can")) {
                                ToastHelper.show("不能接收目标医生为本人的云门诊申请");
                            } else {
                                ToastHelper.show(message);
                            }
                        }
                        LoadingDialog.dismiss();
                    }

                    public void handleResult(@NonNull String s) {
                        // The posted event comes back to this fragment's own onEventMainThread,
                        // which reloads the page so the accept button disappears.
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        LoadingDialog.dismiss();
                    }
                });
    }
}
