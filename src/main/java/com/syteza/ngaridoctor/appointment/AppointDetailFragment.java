/*
 * Shows one appointment record to the logged-in doctor and offers the actions that record allows.
 * loadData posts a request keyed by the record id from the host activity's intent. Its success
 * callback stores the response, computes payment and virtual-clinic flags, and hands off to
 * bindResponse. bindResponse fills the views, derives cancel, expiry and summary flags, and ends
 * in updateViews, which sets which actions are visible. The bottom action bar is settled only
 * after both setData and updateViews have run. Pay, cancel, transfer confirmation and
 * virtual-clinic acceptance each call the server and then reload, and EventBus refresh and payment
 * events trigger the same reload.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.request.CanPayCloudClinicRequest;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.GetAppointRecordInfoDoctorSignRequest;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.pay.PayActivityByQrCode;
import com.syteza.ngaridoctor.publicmodule.pay.PayChannelPopup;
import com.syteza.ngaridoctor.publicmodule.pay.PayEvent;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.data.OtherdocAdapter;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.dic.AppointStatus;
import eh.entity.dic.TelClinicFlag;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约详情
 */
public class AppointDetailFragment extends SysFragment {
    private TextView showTransferView;
    private LinearLayout cancelLayout;//底部取消布局
    private TextView cancelView;//取消或开始咨询
    private TextView cancelTitleView;//预约取消原因，随时间变化
    private TextView nameView;
    private TextView dateView;//出诊时间
    private LinearLayout editLayout;
    private TextView priceView;//云门诊支付费用
    private TextView outDoctorView;//外部出诊医生姓名
    private TextView outHospitalView;//出诊医院
    private TextView outProfessionView;//外部出诊医生所在科室
    private TextView inDoctorNameView;//接诊人姓名
    private TextView inProfessionView;//服务科室
    private LinearLayout layoutInProfession;//服务科室
    private LinearLayout inDoctorLayout;//医生信息
    private SysGridView illSummaryGrid;
    private TextView describeView;//描述
    /**
     * Description text shown in describeView; it is also passed to the big-picture viewer when a
     * grid image is tapped.
     */
    private String illSummaryText;
    private TextView summaryTextView;
    private TextView summaryHintView;
    private RelativeLayout cancelContainer;//输入取消原因
    private TextView cancelReasonView;//取消原因
    private TextView payView;//云门诊服务费
    private TextView replySummaryView;//回复小结
    private TextView acceptPatientView;//接诊虚拟门诊
    private PayChannelPopup payDialog;
    private TextView patientNameView, patientSexAgeView;
    private LinearLayout departmentLayout;//科室所在的父布局
    private LinearLayout hospitalLayout;

    private TextView statusView;//订单状态
    /**
     * Host activity, set in onActivityCreated; its isOffLineAppoint flag decides the request type
     * and how much of the record is bound.
     */
    private AppointOrderDetail parentActivity;
    /**
     * Latest server result, replaced by setData and by each successful load; most click handlers
     * read it, so they assume a load has completed.
     */
    protected AppointRecordResponse response;
    private TextView signView;
    /**
     * Record id read from the intent extra KEY_DATA_INTEGER; it is 0 when the extra is absent, and
     * then loadData returns without sending a request.
     */
    private int appointRecordId;

    private RelativeLayout summaryDot;
    //执业医生origintor_doctor
    private LinearLayout originDoctorLayout;
    /**
     * Transfer id copied from the record in setData; the confirm button is offered only when it is
     * positive, and confirmAppoint sends it to the server.
     */
    private int transferId;
    /**
     * Server-provided switch, copied on each successful load; it is one of the conditions for
     * showing the confirm button.
     */
    private boolean showClinicButton;
    private TextView confirmView;
    private LinearLayout moreLayout;
    private TextView moreView;

    /**
     * Patient from the last successful load; onPatientClick returns without navigating while it is
     * null.
     */
    Patient patient;
    /**
     * True when the intent lacks KEY_DATA_BOOLEN or carries false. It gates the confirm button and
     * the applying-doctor card, and it blocks both cancel branches in bindResponse.
     */
    boolean isOwnerView;
    /**
     * Displayed summary: the record's summary, falling back to oppSummary, then to an empty
     * string, which hides the summary views.
     */
    private String summary;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_activity_appointorder_detail;
    }

    @Override
    public View getLayout() {
        return null;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events for the fragment's whole life, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be AppointOrderDetail or the cast fails; its isOffLineAppoint and
        // isFromPatientInfo flags steer loading and patient navigation.
        parentActivity = (AppointOrderDetail) getActivity();
        initViews();
        // These views and ids are the ones the onClick method below branches on.
        setClickableItems(cancelView);
        setClickableItems(R.id.layout_patient_detail,
                R.id.tv_pay, R.id.tv_reply_summary,
                R.id.tv_vitrual_accept_patient,R.id.tv_confirm);

        findView(R.id.ic_more).setOnClickListener(new BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                PatientAvatarLoader.startPatientInfo(getActivity(), response.patinet.getMpiId(), true);
            }
        });
        // Read here, before onStart runs loadData, so the first request already has the id.
        appointRecordId = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        // Inverted: a missing extra or a false value yields an owner view.
        isOwnerView = !getActivity().getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * True only when the record has the Appoint clinic flag, its status equals WAITING_PAY's
     * ordinal, and the server allows the pay button. The pay check in onClick and failed loads
     * overwrite it.
     */
    private boolean canPay = false;

    /**
     * Taken from the record's nullable ifVirtual, with null read as false.
     */
    private boolean isVirtual;

    private void initViews() {
        illSummaryGrid = (SysGridView) findViewById(R.id.tl_gridView);
        illSummaryGrid.setDividerEnabled(false);
        illSummaryGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Opens the image viewer at the tapped index, passing the whole attachment list
                // and the description text.
                ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", position)
                        .withString("patientCondition", illSummaryText)
                        .withSerializable("docList", response.illSummaryBeforeAppoint)
                        .navigation(getActivity());
            }
        });
        moreLayout = (LinearLayout) findView(R.id.ll_more);
        describeView = (TextView) findView(R.id.tv_describe);
        confirmView = (TextView) findView(R.id.tv_confirm);
        outDoctorView = (TextView) findViewById(R.id.tv_out_doctor);
        cancelTitleView = (TextView) findViewById(R.id.mTv_CancelTitle);
        cancelLayout = (LinearLayout) findViewById(R.id.mLayout_Cancel);
        cancelView = (TextView) findViewById(R.id.mTvCancel);
        showTransferView = (TextView) findViewById(R.id.mTvShowTransfer);
        layoutInProfession = (LinearLayout) findViewById(R.id.mLayout_In_Profession);
        inProfessionView = (TextView) findViewById(R.id.mTv_In_Profession);
        inDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_In_Doctor);
        inDoctorNameView = (TextView) findViewById(R.id.mTv_indoctorname);
        priceView = (TextView) findViewById(R.id.mTv_price);
        dateView = (TextView) findViewById(R.id.mTv_date);
        outProfessionView = (TextView) findViewById(R.id.tv_Out_profession);
        editLayout = (LinearLayout) findViewById(R.id.mLayout_EditAppoint);
        nameView = (TextView) findViewById(R.id.tv_name);
        patientNameView = (TextView) findViewById(R.id.tv_patientName);
        patientSexAgeView = (TextView) findViewById(R.id.tv_patientsexandage);
        cancelReasonView = (TextView) findViewById(R.id.mLayout_CancelReason);
        payView = (TextView) findViewById(R.id.tv_pay);
        payDialog = new PayChannelPopup(getActivity(), 0, true);
        replySummaryView = (TextView) findViewById(R.id.tv_reply_summary);
        payDialog.setPayClickListener(new PayChannelPopup.PayClickListener() {
            @Override
            public void onClick(View v, int payChannel) {
                // Both ids and the price come from the current response, with the price formatted
                // to two decimals, so the popup is only meaningful after a load.
                PayActivityByQrCode.start(getActivity(), response.appointRecord.getTelClinicId(), response.appointRecord.getAppointRecordId(), payChannel, NumberFormatUtils.formatTwoDecimals(response.recordInfo.clinicPrice));
            }
        });
        payDialog.setCountdownListener(new PayChannelPopup.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                // When the popup's countdown ends the record is reloaded, so the status and the
                // pay button reflect what the server now reports.
                loadData();
            }
        });
        // Initial popup prompt; the pay click handler sets the same text again before each show.
        payDialog.setPriceText("请在就诊日期前完成支付，超时自动取消");
        cancelContainer = (RelativeLayout) findViewById(R.id.rl_cancel);
        outHospitalView = (TextView) findViewById(R.id.tv_Out_hospital);
        departmentLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_department);
        hospitalLayout = (LinearLayout) findViewById(R.id.ll_doctor_visit_hospital);
        statusView = (TextView) findViewById(R.id.tv_status);
        originDoctorLayout = (LinearLayout) findViewById(R.id.mLayout_origintor_doctor);
        signView = (TextView) findViewById(R.id.tv_sign);
        summaryDot = (RelativeLayout) findViewById(R.id.dot_summary);
        summaryHintView = (TextView) findViewById(R.id.tv_hint_show_summary);
        summaryTextView = (TextView) findViewById(R.id.tv_show_summary);
        acceptPatientView = (TextView) findViewById(R.id.tv_vitrual_accept_patient);
        moreView = (TextView) findView(R.id.tv_more);
    }

    /**
     * Receives a record from outside together with the transfer-entry visibility, replacing
     * response until the next loadData overwrites it. It sets dataLoaded and tries to settle the
     * bottom bar, which only happens once updateViews has also run.
     */
    public void setData(AppointRecordResponse data, int visibility) {
        this.response = data;
        transferId = response.appointRecord.getTransferId();
        showTransferView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Only a visible transfer entry gets a click handler; onClick then expands the host's
            // panel.
            showTransferView.setOnClickListener(getOnClick());
        }

        dataLoaded = true;
        updateBottomLayout();
        // The pre-appointment illness section appears only when the booking user has an mpiId, the
        // server allows it, and the clinic flag is neither Appoint nor Online; otherwise the more
        // icon and the section are hidden.
        if (response.appointUser != null&&response.appointUser.getMpiId()!=null&& response.displayIllSummaryBeforeAppoint && !(response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value() || response.appointRecord.getTelClinicFlag() == TelClinicFlag.Online.value())) {
            findView(R.id.ic_more).setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            // An empty attachment list leaves the grid without an adapter.
            if (response.illSummaryBeforeAppoint.size() > 0) {
                illSummaryGrid.setAdapter(new OtherdocAdapter(getActivity(), response.illSummaryBeforeAppoint));
            }
            // A missing extension record gives an empty string, which falls through to the
            // placeholder text below, as does a null illSummaryTxt.
            illSummaryText=response.appointRecord.appointRecordExt==null?"":response.appointRecord.appointRecordExt.illSummaryTxt;
            if (illSummaryText!=null&&illSummaryText.length()>0) {
                describeView.setText(illSummaryText);
            }else {
                describeView.setText("无");
            }
        }else {
            findView(R.id.ic_more).setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the confirm button only for the owner view of a transfer (id above 0) whose status is
     * 0, booked by a user without an mpiId, when the server sets showClinicButton. Every other
     * case hides and disables it along with its divider line.
     */
    private void updateConfirmButton(){
        if(isOwnerView&&transferId>0&&response.appointRecord.getAppointStatus()==0&&response.appointUser.getMpiId()==null&&showClinicButton){
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setOnClickListener(mNoDoubleClickListener);
            confirmView.setEnabled(true);
            findView(R.id.view_line).setVisibility(View.VISIBLE);
        }else {
            confirmView.setVisibility(View.GONE);
            confirmView.setEnabled(false);
            findView(R.id.view_line).setVisibility(View.GONE);
        }
    }
    private void updateBottomLayout() {
        // The confirm button is refreshed on every call, even before both halves of the data are
        // ready.
        updateConfirmButton();
        // setData sets dataLoaded and updateViews sets viewInitialized; until both have run the
        // bar keeps its current visibility, so whichever of the two runs second decides it.
        if (!viewInitialized || !dataLoaded) {
            return;
        }
        // A payable self-booked record always shows the bar; otherwise the bar is hidden only when
        // all five action views are GONE. Example: cancel visible and the other four GONE gives
        // VISIBLE.
        if (isSelfAppoint && canPay) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else if (showTransferView.getVisibility() == View.GONE && cancelView.getVisibility() == View.GONE && replySummaryView.getVisibility() == View.GONE && acceptPatientView.getVisibility() == View.GONE && payView.getVisibility() == View.GONE) {
            cancelLayout.setVisibility(View.GONE);
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Readiness flags for updateBottomLayout, plus isSelfAppoint, which is true when the record's
     * appointing user equals the current doctor id as strings.
     */
    boolean viewInitialized, dataLoaded, isSelfAppoint;

    /**
     * Turns the flags computed in loadData and bindResponse into the visibility of the action
     * views, then settles the bottom bar; it is called at the end of bindResponse.
     */
    private void updateViews() {
        if (canCancel) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        // Set before the payment branch so the closing updateBottomLayout can proceed once setData
        // has also run.
        viewInitialized = true;
        if (isSelfAppoint && canPay) {
            payView.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            // When a pay button is present, cancel is drawn in the primary text color instead of
            // blue.
            cancelView.setTextColor(mActivity.getColorBase(R.color.ngr_textColorPrimary));
        } else {
            payView.setVisibility(View.GONE);
            cancelView.setTextColor(mActivity.getColorBase(R.color.textColorBlue));
        }

        /*false significant no overtime*/
        if (!isExpired) {
            cancelContainer.setVisibility(View.GONE);
            cancelTitleView.setVisibility(View.GONE);
            cancelReasonView.setVisibility(View.GONE);
        } else {//overtime
            cancelTitleView.setVisibility(View.VISIBLE);
            cancelReasonView.setVisibility(View.VISIBLE);
            cancelContainer.setVisibility(View.VISIBLE);
        }
        // For records that are not cloud clinics this method leaves these four views unchanged.
        if (isCloudClinic) {
            departmentLayout.setVisibility(View.GONE);
            hospitalLayout.setVisibility(View.GONE);
            inDoctorLayout.setVisibility(View.VISIBLE);
            layoutInProfession.setVisibility(View.VISIBLE);
        }

        if (canEditSummary) {
            replySummaryView.setVisibility(View.VISIBLE);
        } else {
            replySummaryView.setVisibility(View.GONE);
        }
        // summary is not null here, because bindResponse assigns it before calling this method.
        if (!"".equals(summary)) {
            summaryDot.setVisibility(View.VISIBLE);
            summaryHintView.setVisibility(View.VISIBLE);
            summaryTextView.setVisibility(View.VISIBLE);
        } else {
            summaryDot.setVisibility(View.GONE);
            summaryHintView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.GONE);
        }

        // The accept button appears only when canPay is false, the record is virtual,
        // receiveStatus is 0, and the record's doctor is not the current doctor.
        if (!canPay && isVirtual && response.appointRecord.receiveStatus == 0 && !response.doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
            acceptPatientView.setVisibility(View.VISIBLE);
        } else {
            acceptPatientView.setVisibility(View.GONE);
        }
        updateBottomLayout();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts again, such as after returning from another
        // screen.
        loadData();
    }

    //加载详细数据
    private void loadData() {
        // The id defaults to 0 when the intent had no extra; no request is sent then.
        if (appointRecordId <= 0)
            return;

        LoadingDialog.show(getActivity());

        GetAppointRecordInfoDoctorSignRequest getAppointRecordInfoDoctorSignRequest = new GetAppointRecordInfoDoctorSignRequest();
        getAppointRecordInfoDoctorSignRequest.appointRecordId = appointRecordId;
        getAppointRecordInfoDoctorSignRequest.doctorId = AppSession.doctor.doctorId;
        // Organ id and job number come from the logged-in user's employment, so this needs a
        // session with employment data.
        getAppointRecordInfoDoctorSignRequest.organId = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getOrganId();
        // Offline appointments are requested with isNotOnline 1 and get the reduced binding in the
        // success branch.
        if (parentActivity.isOffLineAppoint) {
            getAppointRecordInfoDoctorSignRequest.isNotOnline = 1;
        } else {
            getAppointRecordInfoDoctorSignRequest.isNotOnline = 0;
        }
        getAppointRecordInfoDoctorSignRequest.jobNumber = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getJobNumber();
        // Both callbacks dismiss the loading dialog shown above.
        JsonHttpUtil.postRequest(getAppointRecordInfoDoctorSignRequest,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        LoadingDialog.dismiss();
                        response = (AppointRecordResponse) result;
                        // patient and showClinicButton are stored before the context check, so
                        // they update even if the screen is gone.
                        patient = response.patinet;
                        showClinicButton = response.showClinicButton;
                        // The fragment may have been detached while the request ran; in that case
                        // no view is touched.
                        if (!isContextEnable()) {
                            LoadingDialog.dismiss();
                            return;
                        }
                        // Offline records fill only patient, doctor, hospital, department, price
                        // and date, and return before the pay flags and bindResponse run, so no
                        // action views are recalculated.
                        if (parentActivity.isOffLineAppoint) {
                            patientNameView.setText(response.patinet.getPatientName());
                            //性别判断
                            if ("1".equals(response.patinet.getPatientSex())) {
                                // Sex code 1 picks the male label; any other value, including
                                // null, picks the female label.
                                patientSexAgeView.setText(getString(R.string.ngr_appoint_male) + " " + response.patinet.getAge());
                            } else {
                                patientSexAgeView.setText(getString(R.string.ngr_appoint_female) + " " + response.patinet.getAge());
                            }
                            //签约标记显示
                            if (response.patinet.getSignFlag()) {
                                signView.setVisibility(View.VISIBLE);
                            } else {
                                signView.setVisibility(View.GONE);
                            }
                            outDoctorView.setText(response.recordInfo.doctorIdText);
                            outHospitalView.setText(response.recordInfo.organIdText);
                            outProfessionView.setText(response.recordInfo.appointDepartName);
                            String price = "¥" + NumberFormatUtils.formatSmart(response.recordInfo.clinicPrice);
                            String hint = "  (" + getResources().getString(R.string.ngr_appoint_cloudclinic_payactivity_hint) + ")";
                            String content = price + hint;
                            SpannableString spannableString = new SpannableString(content);
                            // Only the hint after the price is tinted: for a price text of ¥50
                            // (length 3) the span runs from index 3 to the end of the string.
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart)), price.length(), price.length() + hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceView.setText(spannableString);
                            String date = DateUtils.formatDateRange(response.appointRecord.getStartTime(), response.appointRecord.getEndTime());
                            dateView.setText(date);
                            return;
                        }
                        // Comparing string forms lets the appointing user and the doctor id match
                        // even when their types differ; a null on either side becomes the text
                        // null.
                        isSelfAppoint = String.valueOf(response.appointRecord.getAppointUser()).equals(String.valueOf(AppSession.doctor.getDoctorId()));
                        // Worked case: the Appoint flag together with a status equal to
                        // WAITING_PAY's ordinal gives true, and the AND with canShowPayButton
                        // below can still turn it off.
                        if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                            if (response.appointRecord.getAppointStatus() == AppointStatus.WAITING_PAY.ordinal()) {
                                canPay = true;
                            } else {
                                canPay = false;
                            }
                        } else {
                            canPay = false;
                        }
                        canPay = canPay && response.canShowPayButton;
                        isVirtual = response.appointRecord.ifVirtual != null ? response.appointRecord.ifVirtual : false;
                        // bindResponse reads canPay and isVirtual through setStatusText,
                        // updateAcceptDoctor and updateViews, so both must be set before this
                        // call.
                        bindResponse(response);
                        // Rebound after every load, so it opens patient info for the patient of
                        // the latest response.
                        moreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PatientAvatarLoader.startPatientInfo(getActivity(), response.patinet.getMpiId());
                            }
                        });
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // A failed load clears canPay, but the views keep the state from the last
                        // successful bind.
                        canPay = false;
                        LoadingDialog.dismiss();
                        ToastHelper.show(StringUtils.isEmpty(msg) ? "加载失败，请稍后重试" : msg);
                    }
                });
    }

    /**
     * Parses yyyy-MM-dd HH:mm text to epoch millis. Unparseable text returns 0, which is never
     * later than the current time, so the flag-0 cancel check then fails.
     */
    private long parseTimeMillis(String time) {
        try {
            dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Replaced on every parseTimeMillis call.
     */
    SimpleDateFormat dateFormat=null;

    /**
     * Binds a loaded record and derives isCloudClinic, canEditSummary, isExpired, canCancel and
     * summary, then calls updateViews to apply them. It runs from the success callback after
     * canPay, isSelfAppoint and isVirtual have been set.
     */
    private void bindResponse(AppointRecordResponse response) {
        if (!isContextEnable()) {
            return;
        }
        // Clinic flags 1 and 2 mark a cloud clinic; this line only ever sets the flag to true.
        if (response.appointRecord.getTelClinicFlag() == 1 || response.appointRecord.getTelClinicFlag() == 2) {
            isCloudClinic = true;
        }
        // The reply-summary action needs clinic status 2, clinic flag 1, the record's doctor being
        // the session doctor, and no summary yet.
        if (response.appointRecord.getClinicStatus() == 2 && response.appointRecord.getTelClinicFlag() == 1 && String.valueOf(response.doctor.getDoctorId()).equals(AppSession.doctorId) && response.appointRecord.summary == null) {
            canEditSummary = true;
        } else {
            canEditSummary = false;
        }
        // The status text depends on canPay and isVirtual, which the caller has already set.
        setStatusText(response, statusView);
        // The end time is parsed for the day-level cancel check below.
        Date date = DateUtils.parseDateAuto(response.recordInfo.endTime);
        Calendar appointEndTime = Calendar.getInstance();
        appointEndTime.setTime(date);

        // Status 2 takes priority over every other rule: the cancel-reason area is shown and
        // cancel is hidden. The next two branches allow cancel only for a non-owner view of a
        // self-booked record with status 0, 4 or 5, and they differ only in the time check.
        if (response.appointRecord.getAppointStatus() == 2) {
            isExpired = true;
            canCancel = false;
        } else if (response.appointRecord.getTelClinicFlag()==1&&!isOwnerView && isSelfAppoint &&
                (response.appointRecord.getAppointStatus() == 5 || response.appointRecord.getAppointStatus() == 4 || response.appointRecord.getAppointStatus() == 0) &&
                !DateUtils.isOnOrAfterDay(Calendar.getInstance(), appointEndTime)) {
            // Clinic flag 1 uses the DateUtils day comparison between now and the parsed end time.
            isExpired = false;
            canCancel = true;
        } else if(response.appointRecord.getTelClinicFlag()==0&&!isOwnerView&&isSelfAppoint&&(response.appointRecord.getAppointStatus()==5||
                response.appointRecord.getAppointStatus() == 4||response.appointRecord.getAppointStatus()==0)&&parseTimeMillis(response.recordInfo.endTime)>System.currentTimeMillis()){
            // Clinic flag 0 compares exact minutes: an end time one minute ahead of now still
            // allows cancel.
            isExpired=false;
            canCancel=true;
        } else{
            // Every other case hides both the cancel action and the reason area.
            canCancel = false;
            isExpired = false;
        }
        appointEndTime.setTime(date);

        // A null patient shows an empty name.
        patientNameView.setText(response.patinet == null ? "" : response.patinet.getPatientName());
        outDoctorView.setText(response.doctor.getName());
        outHospitalView.setText(response.doctor.getOrganText());
        dateView.setText(DateUtils.formatDateRange(this.response.appointRecord.getStartTime(), this.response.appointRecord.getEndTime()));
        outProfessionView.setText(response.recordInfo.appointDepartName);
        String price = "¥" + NumberFormatUtils.formatSmart(response.recordInfo.clinicPrice);
        String hint = "  (" + getResources().getString(R.string.ngr_appoint_cloudclinic_payactivity_hint) + ")";
        String content = price + hint;
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart)), price.length(), price.length() + hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(spannableString);
        // Price and hint may wrap; this lets the price row grow to fit two or more lines.
        adjustLayoutHeight(priceView);
        // Depends on isVirtual, set by the caller.
        updateAcceptDoctor();
        inProfessionView.setText(response.recordInfo.acceptsOrganText);
        payView.setText(getResources().getString(R.string.ngr_appoint_cloudclinic_pay_rightnow));

        Date birthDate = DateUtils.parseDateWithPattern(response.patinet.getBirthday(), "yyyy-MM-dd");
        patientSexAgeView.setText(DateUtils.calculateAge(birthDate));
        //性别判断
        if ("1".equals(response.patinet.getPatientSex())) {
            patientSexAgeView.setText(getString(R.string.ngr_appoint_male) + " " + DateUtils.calculateAge(birthDate));
        } else {
            patientSexAgeView.setText(getString(R.string.ngr_appoint_female) + " " + DateUtils.calculateAge(birthDate));
        }

        //签约标记显示
        if (response.patinet.getSignFlag()) {
            signView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.GONE);
        }
        cancelReasonView.setText(response.appointRecord.getCancelResean());
        LogUtils.e(response.appointRecord.getSourceType() + "record.appointRecord.getSourceTypeText()");
        // Cloud clinics always show the applicant card. It is filled from a doctor profile when
        // the applicant has no mpiId, and from a patient profile when it does.
        if (isCloudClinic) {
            originDoctorLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_doctor_type)).setText(getString(R.string.ngr_appoint_apply_person));

            ImageView photo = (ImageView) findViewById(R.id.photo);
            TextView textView_docName = (TextView) findViewById(R.id.doctor_name);
            // 职称
            TextView titleTxt = (TextView) findViewById(R.id.title);
            // 科室
            TextView departTxt = (TextView) findViewById(R.id.dep);
            // 医院
            TextView organTxt = (TextView) findViewById(R.id.hospital);
            if(StringUtils.isEmpty(response.appointUser.getMpiId())) {
                Doctor avatarDoctor = new Doctor();
                avatarDoctor.photo = response.appointUser.getPhoto();
                avatarDoctor.gender = response.appointUser.getGender();
                DoctorUtils.displayAvatar(avatarDoctor, photo);
                textView_docName.setText(response.appointUser.getName());
                titleTxt.setText(response.appointUser.getProTitleText());
                organTxt.setText(response.appointUser.getOrganText());
                departTxt.setText(response.appointUser.organProfessionText);
            }else{
                // This branch sets no title or hospital for a patient applicant, and the
                // department field shows the applied-by-patient label.
                String name=response.appointUser.getPatientName();
                Patient temp=new Patient();
                temp.setPatientName(name);
                temp.setPhoto(String.valueOf(response.appointUser.getPhoto()));
                PatientAvatarLoader.loadPatientAvatar(getActivity(), temp,photo);
                textView_docName.setText(name);
                departTxt.setText(getString(R.string.ngr_appoint_apply_by_patient));
            }
        } else if (isOwnerView && !isSelfAppoint&&!isPatientAppoint(response) && (response.appointRecord.getSourceType() == 1 || response.appointRecord.getSourceType() == 3)) {
            originDoctorLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_doctor_type)).setText(getString(R.string.ngr_appoint_applydoctor));

            ImageView photo = (ImageView) findViewById(R.id.photo);
            TextView textView_docName = (TextView) findViewById(R.id.doctor_name);
            // 职称
            TextView titleTxt = (TextView) findViewById(R.id.title);
            // 科室
            TextView departTxt = (TextView) findViewById(R.id.dep);
            // 医院
            TextView organTxt = (TextView) findViewById(R.id.hospital);
            Doctor avatarDoctor = new Doctor();
            avatarDoctor.photo = response.appointUser.getPhoto();
            avatarDoctor.gender = response.appointUser.getGender();
            DoctorUtils.displayAvatar(avatarDoctor, photo);
            textView_docName.setText(response.appointUser.getName());
            titleTxt.setText(response.appointUser.getProTitleText());
            organTxt.setText(response.appointUser.getOrganText());
            departTxt.setText(response.appointUser.organProfessionText);
        } else {
            originDoctorLayout.setVisibility(View.GONE);
        }

        // Example: summary null and oppSummary set gives oppSummary; both null gives an empty
        // string, which hides the summary views in updateViews.
        summary = this.response.appointRecord.summary == null ? this.response.appointRecord.oppSummary == null ? "" : this.response.appointRecord.oppSummary : this.response.appointRecord.summary;
        if (!"".equals(summary)) {
            summaryTextView.setText(summary);
        }

        // A virtual record with receiveStatus 2 relabels the cancel title.
        if (isOverdue()) {
            cancelTitleView.setText("过期原因");
        }
        updateViews();
    }

    /**
     * Treats the appointing user as a patient when its id has at least 32 characters. A
     * 32-character id returns true, a numeric doctor id such as 1234 returns false, and an empty
     * or null id returns false.
     */
    private boolean isPatientAppoint(AppointRecordResponse response){
       String appointer= response.appointRecord.getAppointUser();
       boolean result=!TextUtils.isEmpty(appointer)&&appointer.length()>=32;
       return result;
    }

    /**
     * Derived in bindResponse and read by updateViews; they keep their values between reloads
     * until bindResponse assigns them again.
     */
    private boolean isCloudClinic, isExpired, canEditSummary, canCancel;

    /**
     * Handles clicks for the views registered in onActivityCreated and for the transfer entry;
     * every branch except patient detail, transfer and confirm reads response, so those need a
     * completed load.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_patient_detail) {
            onPatientClick();
        } else if (id == R.id.mTvCancel) {//取消
            // Appoint-flag records are confirmed in a dialog first; other records go straight to
            // the cancel-reason check.
            if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                showCancelDialog();
            } else {
                goToCancelReason();
            }

        } else if (id == R.id.mTvShowTransfer) {
            // The host is only asked to expand its panel when the fragment still has a context.
            if (isContextEnable())
                ((AppointOrderDetail) getActivity()).expandPanel();
        } else if (id == R.id.tv_confirm) {
            confirmAppoint();
        } else if (id == R.id.tv_pay) {
            //支付
            CanPayCloudClinicRequest request = new CanPayCloudClinicRequest();
            request.telClinicId = response.appointRecord.getTelClinicId();
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                @Override
                public void onResult(String result) {
                    // The dialog opens only when the server answers that the order can be paid.
                    // Otherwise the page reloads so the pay button is refreshed.
                    canPay = Boolean.parseBoolean(result);
                    // Boolean.parseBoolean yields true only for the text true, in any letter case,
                    // so any other reply counts as not payable.
                    if (!canPay) {
                        loadData();
                        return;
                    }
                    payDialog.setPriceText("请在就诊日期前完成支付，超时自动取消");
                    payDialog.setPayButtonText("立即支付");
                    payDialog.show();
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    // A failed check shows the server message and reloads once the dialog is
                    // acknowledged.
                    ConfirmDialog.show(getActivity(), msg, new DialogClickListener() {
                        @Override
                        public void onClick() {
                            loadData();
                        }
                    });
                }
            });

        } else if (id == R.id.tv_reply_summary) {
            ReplySummaryActivity.start(getActivity(), response.appointRecord.getTelClinicId());
        } else if (id == R.id.tv_vitrual_accept_patient) {
            acceptVirtual();
        }
    }

    /**
     * Tells the transfer service that the patient was seen for transferId, with the subscription
     * bound to the fragment until DESTROY. Success and failure both reload. Success also posts
     * RefreshAppointListEvent, which reaches this fragment's own handler as well.
     */
    private void confirmAppoint(){
        // Shown here and dismissed in onNext, onError and onComplete.
        LoadingDialog.show(getActivity());
        ApiClient.getInstance().create(TransferService.class).markTransferHaveClinic(transferId)
                .compose(RxSchedulers.<Boolean>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean value) {
                        LoadingDialog.dismiss();
                        loadData();
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        String msg = e.getMessage();
                        if (!StringUtils.isEmpty(msg)) {
                            ToastHelper.showShort(msg);
                        }
                        loadData();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Offline records only show a notice. Other records open patient info unless the host's
     * isFromPatientInfo flag is set.
     */
    private void onPatientClick() {
        if (parentActivity.isOffLineAppoint) {
            ConfirmDialog.show(getActivity(), "暂不支持查看其他渠道预约的患者信息", new DialogClickListener() {
                @Override
                public void onClick() {
                }
            });
        } else if (!parentActivity.isFromPatientInfo) {
            if (patient == null) {
                return;
            }
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), true);

        }
    }

    /**
     * Virtual records show the virtual organ and doctor texts, and add the accepting doctor's name
     * in brackets once receiveStatus is 1; non-virtual records show acceptsDoctorText. Example:
     * organ A, doctor B, accepted by C gives A  B(C).
     */
    private void updateAcceptDoctor() {
        if (isVirtual && response.appointRecord.receiveStatus == 1) {
            inDoctorNameView.setText(response.appointRecord.virtualOrganText + "  " + response.appointRecord.virtualDoctorText + "(" + response.acceptsDoctor.getName() + ")");
        } else if (isVirtual && response.appointRecord.receiveStatus != 1) {
            inDoctorNameView.setText(response.appointRecord.virtualOrganText + "  " + response.appointRecord.virtualDoctorText);
        } else {
            inDoctorNameView.setText(response.recordInfo.acceptsDoctorText);
        }
    }

    /**
     * Three cases: payable records get a fixed yellow notice, virtual records with status 0, 5 or
     * 2 show the receive-status text, and all others show the appointment status text.
     */
    private void setStatusText(AppointRecordResponse record, TextView tvStatus) {
        DateUtils.formatChineseMonthDay(record.appointRecord.getAppointDate());
        if (canPay) {
            String text = "待支付 就诊日期过后订单自动取消";
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.textsize_26)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A second size span over characters 4 to 8 is layered on the whole-text one; both use
            // the same dimension.
            span.setSpan(new AbsoluteSizeSpan(AppBootstrap.getResources2().getDimensionPixelSize(R.dimen.textsize_26)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvStatus.setText(span);
        } else {
            if (isVirtual && (record.appointRecord.getAppointStatus() == 0 || record.appointRecord.getAppointStatus() == 5 || record.appointRecord.getAppointStatus() == 2)) {
                String status = record.appointRecord.receiveStatusText;
                CharSequence span = getString(R.string.ngr_appoint_inquire_status) + status;
                Spannable sp = new SpannableString(span);
                // The tint starts at index 3, so the first three characters of the status-label
                // prefix keep the default color and the rest, including the status text, turn
                // yellow.
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(sp);
            } else {
                String status = record.appointRecord.getAppointStatusText();
                CharSequence span = getString(R.string.ngr_appoint_inquire_status) + status;
                Spannable sp = new SpannableString(span);
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorYellow)), 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatus.setText(sp);
            }
        }
    }

    /**
     * Confirmation before cancelling an Appoint-flag record: the positive button proceeds to
     * goToCancelReason and the negative one only closes the dialog.
     */
    public void showCancelDialog() {
        new ConfirmDialog.AlertDialogBuilder(getActivity())
                .setMessage(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_appoint_clinic_cancle_message))
                .setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_appoint_clinic_cancle_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToCancelReason();
                    }
                })
                .setNegativeButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_appoint_clinic_cancle_nocancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void goToCancelReason() {
        // Appoint-flag records and records booked by a user with an mpiId open the cancel-reason
        // screen directly, passing the Appoint flag value.
        if (response.appointRecord.getTelClinicFlag() == TelClinicFlag.Appoint.value() || !StringUtils.isEmpty(response.appointUser.getMpiId())) {
            ARouter.getInstance().build("/appoint/cancelreason")
                    .withInt("KEY_DATA_INTEGER", appointRecordId)
                    .withInt("telClinicFlag", TelClinicFlag.Appoint.value())
                    .navigation(getContext());
            return;
        }

        // Other records ask the server first. Only true opens the screen with the Offline flag;
        // false does nothing, and an error shows its message and reloads.
        ApiClient.getInstance().create(CloudAppointApi.class).
                canCancelAppoint(appointRecordId)
                .compose(RxSchedulers.<Boolean>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            ToastHelper.showShort(e.getMessage());
                        }
                        loadData();
                    }

                    public void handleResult(Boolean value) {
                        if (value) {
                            ARouter.getInstance().build("/appoint/cancelreason")
                                    .withInt("KEY_DATA_INTEGER", appointRecordId)
                                    .withInt("telClinicFlag", TelClinicFlag.Offline.value())
                                    .navigation(getContext());
                        }
                    }

                });

    }

    /**
     * Posted by confirmAppoint and submitVirtualAccept in this class; it reloads this record too.
     */
    public void onEventMainThread(RefreshAppointListEvent event) {
        loadData();
    }

    /**
     * 文本超过一行时，父布局高度改为自适应
     */
    private ViewTreeObserver.OnGlobalLayoutListener heightListener;

    /**
     * Keeps at most one listener from this method on the price view by removing the previous one
     * before adding a new one. The listener stays attached and runs on every layout pass.
     */
    private void adjustLayoutHeight(final TextView textView) {
        ViewTreeObserver vto = textView.getViewTreeObserver();
        if (heightListener != null) {
            vto.removeGlobalOnLayoutListener(heightListener);
        }
        heightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Single-line text leaves the parent height untouched.
                if (textView.getLineCount() < 2) {
                    return;
                }
                // The parent must be a LinearLayout placed inside another LinearLayout, since both
                // its type and its layout params are cast.
                LinearLayout parent = (LinearLayout) textView.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parent.setLayoutParams(layoutParams);
            }
        };
        vto.addOnGlobalLayoutListener(heightListener);
    }

    /**
     * Accepting a virtual clinic runs three steps in order: fetch the doctor's employment
     * addresses, check for a schedule conflict, then submit. The loading dialog stays up across
     * all three, and each exit path dismisses it.
     */
    private void acceptVirtual() {
        FindEmploymentListByOther findEmploymentListByOther = new FindEmploymentListByOther();
        findEmploymentListByOther.doctorId = AppSession.doctor.doctorId;
        findEmploymentListByOther.oganId = AppSession.doctor.organ;
        LoadingDialog.show(getActivity());
        JsonHttpUtil.postRequest(findEmploymentListByOther, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                ArrayList<EmploymentAddressList> data = (ArrayList<EmploymentAddressList>) result;
                boolean haveAddress = false;
                EmploymentAddressList.AddressListEntity addressEntity = null;
                // Takes the first address, in list order, with a non-empty department code. The
                // inner break only leaves the inner loop, so the flag check below ends the outer
                // one.
                for (EmploymentAddressList employmentAddressList : data) {
                    List<EmploymentAddressList.AddressListEntity> addressListEntities = employmentAddressList.getAddressList();
                    for (EmploymentAddressList.AddressListEntity addressListEntity : addressListEntities) {
                        if (addressListEntity != null && !StringUtils.isEmpty(addressListEntity.getAppointDepartCode())) {
                            haveAddress = true;
                            addressEntity = addressListEntity;
                            break;
                        }
                    }
                    if (haveAddress) {
                        break;
                    }
                }
                // With no usable address the flow stops before any conflict check reaches the
                // server.
                if (!haveAddress) {
                    ToastHelper.showShort("就诊地点为空，请前往设置中心设置");
                    LoadingDialog.dismiss();
                    return;
                }
                // Copied into a final local so the anonymous observer can use it.
                final EmploymentAddressList.AddressListEntity finalAddressEntity = addressEntity;
                ApiClient.getInstance().create(CloudAppointApi.class)
                        .haveAppointsForMeWithStartTime(response.appointRecord.getTelClinicId(), AppSession.doctor.doctorId)
                        .compose(RxSchedulers.<Boolean>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                        .subscribe(new RxObserver<Boolean>() {
                            @Override
                            public void onError(@NonNull Throwable e) {
                                LoadingDialog.dismiss();
                                String msg = e.getMessage();
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastHelper.showShort(msg);
                                }
                            }

                            @Override
                            public void onNext(@NonNull Boolean value) {
                                handleResult(value);
                            }

                            public void handleResult(@NonNull Boolean canAccept) {
                                LoadingDialog.dismiss();
                                // true submits the acceptance with the chosen address; false shows
                                // a conflict notice with a single OK button.
                                if (canAccept) {
                                    submitVirtualAccept(finalAddressEntity);
                                } else {
                                    ConfirmDialog.AlertDialogBuilder conflictDialogBuilder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                                    conflictDialogBuilder.setMessage(getString(R.string.ngr_appoint_receive_conflict_hint));
                                    conflictDialogBuilder.setNeutralButton(getString(R.string.ngr_appoint_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    conflictDialogBuilder.create().show();
                                }
                            }
                        });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                ToastHelper.show(StringUtils.isEmpty(msg) ? "请求失败，请稍后重试" : msg);
            }
        });
    }

    /**
     * True only for a virtual record whose receiveStatus is 2; a null receiveStatus gives false.
     */
    private boolean isOverdue() {
        return isVirtual && response.appointRecord.receiveStatus != null && response.appointRecord.receiveStatus == 2 ? true : false;
    }

    /**
     * Only code 2 closes the popup, reloads the record and posts InformRefreshEvent; other codes
     * are ignored.
     */
    public void onEventMainThread(PayEvent event) {
        switch (event.code) {
            case 2:
                payDialog.dismiss();
                loadData();
                EventBus.getDefault().post(new InformRefreshEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the acceptance with the session doctor and organ and with the chosen address's price,
     * source level and department. The session doctor id string must be numeric, since
     * Integer.parseInt throws otherwise.
     */
    private void submitVirtualAccept(EmploymentAddressList.AddressListEntity addressEntity) {
        VirtualAccept virtualAccept = new VirtualAccept();
        virtualAccept.doctorId = Integer.parseInt(AppSession.doctorId);
        virtualAccept.telClinicId = response.appointRecord.getTelClinicId();
        virtualAccept.organId = AppSession.doctor.getOrgan();
        virtualAccept.clinicPrice = addressEntity.getPrice();
        virtualAccept.sourceLevel = addressEntity.getSourceLevel();
        virtualAccept.appointDepartId = addressEntity.getAppointDepartCode();
        virtualAccept.appointDepartName = addressEntity.getAppointDepartName();

        ApiClient.getInstance().create(CloudAppointApi.class)
                .receiveVirtualCloud(virtualAccept)
                .compose(RxSchedulers.<String>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = e.getMessage();
                        if (!StringUtils.isEmpty(msg)) {
                            // A message containing you can is replaced by a fixed localized toast;
                            // other non-empty messages are shown as they are.
                            if (msg.contains("you can")) {
                                ToastHelper.showShort("不能接收目标医生为本人的云门诊申请");
                            } else {
                                ToastHelper.showShort(msg);
                            }
                        }
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    // Success posts RefreshAppointListEvent, which also reaches this fragment's
                    // handler and reloads the record.
                    public void handleResult(String value) {
                        EventBus.getDefault().post(new RefreshAppointListEvent());
                        LoadingDialog.dismiss();
                    }
                });
    }
}
