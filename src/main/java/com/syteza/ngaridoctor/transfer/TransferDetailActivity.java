package com.syteza.ngaridoctor.transfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.dialog.ProgressDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.BusyFlagRequest;
import com.syteza.ngaridoctor.action.GenericTransferAction;
import com.syteza.ngaridoctor.action.PatTransferByIdAction;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.syteza.ngaridoctor.action.StartTransferAddExcTask;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.request.IgnoreTask;
import com.syteza.ngaridoctor.appointpopup.AppointTransBackPopup;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.data.OtherdocAdapter;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.dic.TransferResult;
import eh.entity.dic.TransferStatus;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferModel;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/transferdetail")
public class TransferDetailActivity extends SysFragmentActivity {

	private boolean isTeams = false;
	public TransferDetailModel detailModel;
	private TextView expectTimeView,statusTextView;
	private TextView doctorNameView1, doctorNameView2;
	private Doctor receiveDoctor, exeDoctor;
	private Doctor targetDoctor;
	private Doctor requestDoctor;
	private ProgressDialog progressDialog;
	public Doctor selectedDoctor;
	private String patientTel;
	private LinearLayout backLayout, patientInfoLayout, popupLayout, bottomLayout;
	private LinearLayout diagnoseTipLayout;
	private Button refuseButton, acceptButton, cancelButton, transBackButton, revokeButton;
	private ImageView topRightImage;
	private SysGridView gridView;
	private TextView stateView, centerTitleView, signView, patientNameView, ageView, sexView, busyView, busyView1, summaryTipsView, busyView2, moreView,
			firstDiagnoseView,diagnosisView,conditionView;
	private AlertDialog popupDialog;

	private String doctorMobile;
	private int transferStatus = 0;
	private boolean isAdd = false;
	private Doctor currentDoctor = null;// 当前用户
	private Patient patient = null;
	private ArrayList<Otherdoc> otherDocs = new ArrayList<>();

	private boolean isTransBack;
	private boolean showClinicButton;

	private String requestMpi = null;
	private AppointTransBackPopup transBackPopup;

	private Transfer transfer = null;
	private List<AppointRecord> appointRecords;
	private Integer transferResultType;
	private int transferType;
	private String patientCondition="";
	private TransferDetailFollowTemplateFragment followTemplateFragment;

	public static void start(Context context, int transferId, boolean isAppointDetail, String requestMpi,
			TransferPatient transferPatient, int type, boolean isTeams, int transferType) {
		Intent intent = new Intent(context, TransferDetailActivity.class);
		intent.putExtra("transferid", transferId);
		intent.putExtra("isAppoitDetail", isAppointDetail);
		intent.putExtra("requestMpi", requestMpi);
		intent.putExtra("transferandpatient", transferPatient);
		intent.putExtra("type", type);
		intent.putExtra("isteams", isTeams);
		intent.putExtra("transfertype", transferType);
		context.startActivity(intent);
	}

	public static void startFromPatientInfo(Context context, int transferId, boolean isAppointDetail, String requestMpi,
			TransferPatient transferPatient, int type, boolean isTeams, int transferType, boolean isFromPatientInfo) {
		Intent intent = new Intent(context, TransferDetailActivity.class);
		intent.putExtra("transferid", transferId);
		intent.putExtra("isAppoitDetail", isAppointDetail);
		intent.putExtra("requestMpi", requestMpi);
		intent.putExtra("transferandpatient", transferPatient);
		intent.putExtra("type", type);
		intent.putExtra("isteams", isTeams);
		intent.putExtra("transfertype", transferType);
		intent.putExtra("isFromPatientInfoActivity", isFromPatientInfo);
		context.startActivity(intent);
	}

	private void loadTransferIfNeeded() {
		if (transferId == 0) {
			return;
		}
		loadTransferDetail();
	}

	private int transferId;

	private TransferPatient transferPatient;
	private boolean isAppointDetail = false;
	private int sourceType;

	private boolean isFromPatientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = "TransferDetailActivity";
		setContentView(R.layout.ngr_appoint_activity_transferdetail);
		isFromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity",false);
		currentDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
		EventBus.getDefault().registerSticky(this);
		bindViews();
		showPatientInfo();
		loadTransferIfNeeded();
		ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
			@Override
			public void onDoctor(Doctor doctor) {
				startChooseDate(doctor);
			}
		},bindUntilEvent(ActivityEvent.DESTROY));
	}


	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void resloveIntent(Intent intent) {
		requestMpi = intent.getStringExtra("requestMpi");
		transferPatient = (TransferPatient) intent.getSerializableExtra("transferandpatient");
		sourceType =  intent.getIntExtra("type", 1);
		isAppointDetail = intent.getBooleanExtra("isAppoitDetail", false);
		isTeams = intent.getBooleanExtra("isteams", intent.getBooleanExtra("teams", false));
		transferId = intent.getIntExtra("transferid", 0);
		transferType =  intent.getIntExtra("transfertype", 1);
	}



	private void loadTransferDetail() {
		LoadingDialog.showWithMessage(this, getString(R.string.ngr_appoint_zhuanzhen_loadwaitplease), false,false);

		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			ArrayList<Fragment> fragments = (ArrayList<Fragment>)  fragmentManager.getFragments();
			if (CollectionUtils.isNotEmpty(fragments)) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment fr : fragments) {
					ft.remove(fr);
				}
				ft.commitNow();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		if (StringUtils.isEmpty(requestMpi)) {
			GenericTransferAction httpAction = new GenericTransferAction(this, transferId,
					"getTransferAndAppointByIdNew");
			httpAction.setSuccessListener(appointCallback);
			httpAction.setFailureListener(failCallback);
			httpAction.sendRequest();
		} else {
			cancelButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			expectTimeLayout.setVisibility(View.VISIBLE);
			centerTitleView.setText(R.string.ngr_appoint_zhuanzhen_speciltransfertip);
			summaryTipsView.setText(getString(R.string.ngr_appoint_appoint_signing_explain_new));
			firstDiagnoseView.setText(getString(R.string.ngr_appoint_specialdetail_suohuanjibing_new));
			PatTransferByIdAction action = new PatTransferByIdAction(this, transferId);
			action.setFailureListener(new ResponseHandler.FailureListener() {

				@Override
				public void processFail(int failCode, String msg) {
					LoadingDialog.dismiss();

				}
			});
			action.setSuccessListener(detailCallback);
			action.sendRequest();
		}
	}

	private LinearLayout bodyLayout;

	protected void showOtherDocs() {
		otherDocs = (ArrayList<Otherdoc>) detailModel.cdrOtherdocs;
		if (otherDocs.size() > 0) {
			gridView.setAdapter(new OtherdocAdapter(TransferDetailActivity.this, otherDocs));
		}
	}

	protected void updateActionButtons() {
		switch (transfer.getTransferStatus()) {
		case 0:
			bottomLayout.setVisibility(View.VISIBLE);
			statusTextView.setVisibility(View.VISIBLE);
			if (isTeams) {
				acceptButton.setText(R.string.ngr_appoint_zhuanzhen_jieshou);
				refuseButton.setText(R.string.ngr_appoint_zhuanzhen_hulue);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			statusTextView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			if (isTeams) {
				acceptButton.setText(getString(R.string.ngr_appoint_zhuanzhen_jieshou));
				refuseButton.setVisibility(View.GONE);
			}
			break;
		case 2:
		case 3:
		case 8:
			summaryTipsView.setVisibility(View.VISIBLE);
			diagnoseTipLayout.setVisibility(View.VISIBLE);
			if (transfer.getTransferResult().intValue() == 2) {
				showDetailFragment(3);
			} else {
				showDetailFragment(1);
			}
			break;
		case 7:
			summaryTipsView.setVisibility(View.VISIBLE);
			diagnoseTipLayout.setVisibility(View.VISIBLE);
			showDetailFragment(7);
			break;

		case 9:

			summaryTipsView.setVisibility(View.VISIBLE);
			diagnoseTipLayout.setVisibility(View.VISIBLE);
			showDetailFragment(4);

			break;
		default:
			break;
		}
	}

	/** Cuts the condition text after four lines and appends a link that shows the full text. */
	protected void ellipsizeCondition() {

		if(conditionView.getLineCount()>=4)
		{

			int line3E = conditionView.getLayout().getLineEnd(3);

			String replaceStr = conditionView.getText().toString().substring(0, line3E - 3) + this.getString(R.string.ngr_appoint_transferdetail_quanwen);
			Spannable span = new SpannableString(replaceStr);

			span.setSpan(new ExpandTextSpan(this, conditionView.getText().toString()), line3E - 3, replaceStr.length(),
					0);

			conditionView.setText(span);

			conditionView.setMovementMethod(new LinkMovementMethod());
		}
	}

	protected void showTransferStatus(Transfer transfer) throws JSONException {
		String showStatusText = transfer.showStatusText;
		if (transfer.getTransferStatus().intValue() == 2) {
			showStatusText = transfer.getTransferResultText();
		}
		String str = getString(R.string.ngr_appoint_inquire_status) + showStatusText;
		SpannableString span = new SpannableString(str);
		span.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(this,
						R.color.textColorYellow)),
				3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stateView.setText(span);

	}

	protected void showAppointmentHint() {
		int currentTransferType;
		if (transferResultType != null) {
			currentTransferType = transferResultType;
		} else {
			currentTransferType = transferType;
		}
		if (!isAdd && currentTransferType == TransferType.OutpatientTransfer.value()) {
			centerTitleView.setText(getString(R.string.ngr_appoint_hasnumberclinic_info));
		} else if (isAdd && currentTransferType == TransferType.OutpatientTransfer.value()) {
			centerTitleView.setText(getString(R.string.ngr_appoint_addnumberclinic_info));
		}else if (!isAdd && currentTransferType == TransferType.RemoteOutpatientTransfer.value()) {
			centerTitleView.setText(getString(R.string.ngr_appoint_remoteclinic_info));
		}else if (isAdd && currentTransferType == TransferType.InpatientReferral.value()) {
			centerTitleView.setText(getString(R.string.ngr_appoint_inhospitalclinic_info));
		}
	}


	private LinearLayout expectTimeLayout;

	protected void requestStatusUpdate() {
		StartTransferAddExcTask action = new StartTransferAddExcTask(this, transferId,
				Integer.parseInt(AppSession.doctorId));
		action.setFailureListener(new ResponseHandler.FailureListener() {
			@Override
			public void processFail(int failCode, String msg) {

			}
		});
		action.setSuccessListener(new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> bean) {

			}
		});
		action.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			AppSession.getInstance().init(this);
		}
	}

	private void showPatientInfo() {
		try {
			if (patient == null) {
				if (transferPatient != null && transferPatient.patient != null) {
					patient = transferPatient.patient;
				}
			}
			if (patient != null) {
				patientNameView.setText(patient.getPatientName());

				if ("1".equals(patient.getPatientSex())) {
					sexView.setText(getString(R.string.ngr_appoint_zhuanzhen_sexboy));
				} else {
					sexView.setText(getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
				}
				if (patient.getBirthday() != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = sdf.parse(patient.getBirthday());
						String mpiinfo = DateUtils.calculateAge(date);
						ageView.setText(mpiinfo);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				if (patient.getSignFlag()) {
					signView.setVisibility(View.VISIBLE);
				} else {
					signView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void bindViews() {
		expectTimeView = (TextView) findViewById(R.id.tv_expecttime);
		statusTextView = (TextView) findViewById(R.id.lblStatusText);
		expectTimeLayout = (LinearLayout) findViewById(R.id.ll_tv_expecttime);
		findViewById(R.id.llrigtht).setOnClickListener(mNoDoubleClickListener);
		centerTitleView = (TextView) findViewById(R.id.lblcenter);
		centerTitleView.setText(R.string.ngr_appoint_zhuanzhen_zhuanzhendan);
		bodyLayout = (LinearLayout) findViewById(R.id.llbody);
		backLayout = (LinearLayout) findViewById(R.id.llback);
		backLayout.setOnClickListener(mNoDoubleClickListener);

		gridView = (SysGridView) findViewById(R.id.tl_gridView);
		gridView.setDividerEnabled(false);
		gridView.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClickInternal(AdapterView<?> parent, View v, int position, long id) {

				if(TransferDetailActivity.this.transfer == null){
					return;
				}
				ARouter.getInstance()
						.build("/emr/viewbigpic")
						.withInt("initIndex", position)
						.withString("patientCondition", TransferDetailActivity.this.transfer.getPatientCondition())
						.withSerializable("docList", TransferDetailActivity.this.otherDocs)
						.navigation(TransferDetailActivity.this.getActivity());

			}
		});
		moreView = (TextView) findViewById(R.id.tl_more);
		moreView.setOnClickListener(mNoDoubleClickListener);

		signView = (TextView) findViewById(R.id.lblsign);
		patientNameView = (TextView) findViewById(R.id.tv_pi_name);
		ageView = (TextView) findViewById(R.id.lblage);
		sexView = (TextView) findViewById(R.id.imgsex);

		topRightImage = (ImageView) findViewById(R.id.iv_top_right);
		topRightImage.setVisibility(View.VISIBLE);// 显示电话icon
		topRightImage.setBackgroundResource(R.drawable.ngr_appoint_phonenew);

		patientInfoLayout = (LinearLayout) findViewById(R.id.llpatientInfo);
		patientInfoLayout.setOnClickListener(mNoDoubleClickListener);

		bottomLayout = (LinearLayout) findViewById(R.id.llbottombtn);
		bottomLayout.setOnClickListener(mNoDoubleClickListener);

		refuseButton = (Button) findViewById(R.id.btn_refuse);
		refuseButton.setOnClickListener(mNoDoubleClickListener);
		acceptButton = (Button) findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(mNoDoubleClickListener);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(mNoDoubleClickListener);
		transBackButton = (Button) findViewById(R.id.btn_trans_back);
		transBackButton.setOnClickListener(mNoDoubleClickListener);

		diagnosisView = (TextView) findViewById(R.id.tl_des_diacrisis);
		conditionView = (TextView) findViewById(R.id.tl_des);
		stateView = (TextView) findViewById(R.id.tv_state);
		summaryTipsView = (TextView) findViewById(R.id.lblzhaiyaotips);
		diagnoseTipLayout = (LinearLayout) findViewById(R.id.llzhenduantip);
		firstDiagnoseView = (TextView) findViewById(R.id.tv_first_diagnose);

		revokeButton = (Button) findViewById(R.id.btn_revoke);
		revokeButton.setOnClickListener(mNoDoubleClickListener);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	protected void updateButtonVisibility() {
		if (isAppointDetail) {
			findViewById(R.id.llrigtht).setVisibility(View.GONE);
			return;
		}
		if (sourceType == 1) {
			bottomLayout.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			revokeButton.setVisibility(View.GONE);
			if (detailModel.canCancelInhosp) {
				revokeButton.setVisibility(View.VISIBLE);
			}
			if (transferStatus == TransferStatus.Pending.value() || transferStatus == TransferStatus.Processing.value()) {
				cancelButton.setVisibility(View.VISIBLE);
			} else if (transferStatus == TransferStatus.HospitalTreatmentFailure.value() || transferStatus == TransferStatus.Canceled.value()
					|| (transferStatus == TransferStatus.AuditCompleted.value() && transfer.getTransferResult().intValue() == TransferResult.Refuse.value())) {
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(R.string.ngr_appoint_zhuanzhen_chongxinzhuanzhen);

			} else if (transfer.getTransferResult().intValue() == TransferResult.Accept.value() && transferStatus == TransferStatus.AuditCompleted.value() || transferStatus == TransferStatus.AdmittedHospital.value()
					|| transferStatus == TransferStatus.HospitalConfirmation.value()) {
				if (!isAdd && transferType != 3)
				{
					try {
						String endTime = detailModel.appointRecords.get(0).getEndTime();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						long endTimeLong = format.parse(endTime).getTime();
						long currentTimeLong = System.currentTimeMillis();
						if (endTimeLong - currentTimeLong < 0) {
							cancelButton.setVisibility(View.GONE);
						} else {
							cancelButton.setText(getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhen));
							cancelButton.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (isAdd) {
					cancelButton.setVisibility(View.GONE);
				} else {
					if (transfer.getConfirmClinicTime() != null) {
						try {
							String clinicTime = transfer.getConfirmClinicTime().substring(0, 10) + " 00:00:00";
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long clinicTimeLong = format.parse(clinicTime).getTime();
							long currentTimeLong = System.currentTimeMillis();
							if (clinicTimeLong - currentTimeLong < 0) {
								cancelButton.setVisibility(View.GONE);
							} else {
								cancelButton.setText(getString(R.string.ngr_appoint_zhuanzhen_cancelzhuanzhen));
								cancelButton.setVisibility(View.VISIBLE);
							}

						} catch (ParseException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}
		if (sourceType == 2) {
			cancelButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			if (transferStatus == TransferStatus.Pending.value()) {
				if (isTeams) {
					acceptButton.setText(R.string.ngr_appoint_zhuanzhen_jieshou);
					refuseButton.setText(R.string.ngr_appoint_zhuanzhen_hulue);
				}
				if (transfer.examStatus != -1) {
					refuseButton.setVisibility(View.GONE);
				}
			} else if (transferStatus == TransferStatus.Processing.value()) {
				if (isTeams) {
					acceptButton.setText(getString(R.string.ngr_appoint_zhuanzhen_jieshou));
					refuseButton.setVisibility(View.GONE);
				}
				if (transfer.examStatus != -1) {
					refuseButton.setVisibility(View.GONE);
				}
			} else if (transferStatus == TransferStatus.AuditCompleted.value()) {
				if (showClinicButton&& StringUtils.isEmpty(requestMpi)&&transfer.getTransferResult().intValue() == TransferResult.Accept.value()) {
					if (AppSession.doctor.doctorId.equals(transfer.getConfirmDoctor())) {

						acceptButton.setText("确认就诊");
					}else{
						acceptButton.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					}
					refuseButton.setVisibility(View.GONE);
				}else{
					bottomLayout.setVisibility(View.GONE);
				}
			}else{
				bottomLayout.setVisibility(View.GONE);
			}
			if (detailModel.canTurnBack) {
				if (!AppSession.doctor.doctorId.equals(transfer.getConfirmDoctor())) {
					transBackButton.setVisibility(View.GONE);
				}else{
					transBackButton.setVisibility(View.VISIBLE);
				}
			}else{
				transBackButton.setVisibility(View.GONE);
			}
		}
	}

	private void refreshStatusViews() {
		if (transferStatus == TransferStatus.AppointmentInHospital.value() || transferStatus == TransferStatus.AdmissionRegistration.value()) {

		} else if (transferStatus == TransferStatus.AuditCompleted.value() || transferStatus == TransferStatus.AdmittedHospital.value()
				|| transferStatus == TransferStatus.HospitalConfirmation.value() || transferStatus == TransferStatus.TransferCompleted.value()) {
			if (!isAdd && transfer.getTransferResultType() != null && transfer.getTransferResultType().intValue() == 1) {
				showStatusFragment(2);
				return;
			}
			if ((!isAdd && transfer.getTransferResult().intValue() == TransferResult.Accept.value())
					|| (transfer.getTransferResultType() != null && transfer.getTransferResultType().intValue() == TransferType.RemoteOutpatientTransfer.value())) {
				showStatusFragment(6);
			}
			if (isAdd && transfer.getTransferResult().intValue() == TransferResult.Accept.value() && transfer.getTransferResultType() != null
					&& transfer.getTransferResultType().intValue() == TransferType.OutpatientTransfer.value()) {

				showStatusFragment(1);
			}
			if (isAdd && transfer.getTransferResult().intValue() == TransferResult.Accept.value() && transfer.getTransferResultType() != null
					&& transfer.getTransferResultType().intValue() == TransferType.InpatientReferral.value()) {
				showStatusFragment(5);
			}
			if (transfer.getTransferResult().intValue() == TransferResult.Refuse.value()) {
				showFollowTemplate();
				showStatusFragment(3);
			}
		} else if (transferStatus == TransferStatus.HospitalTreatmentFailure.value()) {
			showStatusFragment(7);
		} else if (transferStatus == TransferStatus.Canceled.value()) {
			showFollowTemplate();
			if (transfer.showConfirmInfo) {
				showStatusFragment(5);
			}
			showStatusFragment(4);
		}
		showFollowTemplate();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.llrigtht) {

			if (!StringUtils.isEmpty(requestMpi)) {
				showCallDialog();
			}
			if (requestDoctor == null) {
				return;
			}

			if (transferType == 3 && !isAdd) {
				showRemotePhonePopup();
			} else {
				showPhonePopup();
			}

		} else if (id == R.id.llback) {
			exitPage();
		} else if (id == R.id.btn_cancel) {
			if (transferStatus == 7 || transferStatus == 9
					|| transfer.getTransferResult() != null && transfer.getTransferResult().intValue() == 2) {
				openSelectDoctorPage();
				return;
			}
			ApiClient.getInstance().create(CloudAppointApi.class)
					.canCancelTransfer(transferId).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
					.subscribe(new RxObserver() {
						@Override
						public void onNext(Object o) {
							Boolean result = (Boolean) o;
							EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
							CancelZhuanzhenActivity.start(TransferDetailActivity.this, detailModel);
						}
						@Override
						public void onError(Throwable e) {
							EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
							if (e instanceof ExceptionHandle.ResponeThrowable) {
								ExceptionHandle.ResponeThrowable err = (ExceptionHandle.ResponeThrowable) e;
									String message = StringUtils.isEmpty(err.getMessage()) ? "" : err.getMessage();
								if (err.code == 608) {
									new AlertDialogBuilder(TransferDetailActivity.this.getActivity())
											.setMessage(message).setLeftButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).setRightButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													revokeTransfer();
													dialog.dismiss();
												}
											}).create().show();
								} else {
									ToastHelper.showToast(message);
									loadTransferDetail();
								}

							}
						}
					});

		} else if (id == R.id.btn_accept) {

			if (transfer.getTransferStatus().intValue() == TransferStatus.AuditCompleted.value()) {
				confirmTransfer();
				return;
			}

			if(transfer.followModuleId != null){
				new AlertDialogBuilder(getActivity())
						.setMessage(getResources().getString(R.string.ngr_appoint_trans_confirm_to_accept))
						.setRightButton(getResources()
								.getString(R.string.ngr_appoint_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startConfirmTransfer();
										dialog.dismiss();
									}
								})
						.setLeftButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}else{
				startConfirmTransfer();
			}
		} else if (id == R.id.btn_refuse) {
			if (isTeams) {

				ignoreTransfer();

				return;
			}
			openRefuseTransfer();

		} else if (id == R.id.llpatientInfo) {

			openPatientRecord();

		} else if (id == R.id.tl_more) { // 电子病历

			openEmrPage();

		} else if (id == R.id.btn_trans_back) {
			if (transBackPopup == null) {
				transBackPopup = new AppointTransBackPopup(this);
				transBackPopup.setDoctorName(detailModel.requestDoctor.getName());
				transBackPopup.setListener(new ClickListener() {
					@Override
					public void onClickInternal(View v) {
						isTransBack = true;
						if(v.getId() == R.id.tv_doc){
							transBackPopup.dismiss();
							LoadingDialog.show(TransferDetailActivity.this);
							ApiClient.getInstance().create(TransferService.class)
									.isDoctorEffective(detailModel.requestDoctor.doctorId)
									.compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
									.subscribe(new RxObserver<Boolean>() {

										@Override
										public void onNext(@NonNull Boolean isDoctorCanTransBack) {
											LoadingDialog.dismiss();
											if(isDoctorCanTransBack){
												detailModel.requestDoctor.setDepartment(detailModel.transfer.getRequestDepart());
												detailModel.requestDoctor.setDepartmentText(transfer.getRequestDepartText());
												startChooseDate(detailModel.requestDoctor);
											}else{
												ToastHelper.showToast(getResources()
														.getString(R.string.ngr_appoint_doc_write_off));
												transBackPopup.dismiss();
											}
										}

										@Override
										public void onError(@NonNull Throwable e) {
											ToastHelper.showToast(e.getMessage());
											LoadingDialog.dismiss();
										}
									});
						}else if(v.getId() == R.id.tv_rechoose_doc){
							transBackPopup.dismiss();
							ARouter.getInstance()
									.build("/select/main")
									.withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
									.navigation(TransferDetailActivity.this.getActivity());
						}else if(v.getId() == R.id.tv_cancel){
							transBackPopup.dismiss();
						}
					}
				});
			}
			transBackPopup.show();
		} else if (id == R.id.btn_revoke) {
			ApiClient.getInstance().create(CloudAppointApi.class)
					.canCancelTransfer(transferId).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
					.subscribe(new RxObserver() {
				@Override
				public void onNext(Object o) {
					Boolean result = (Boolean) o;
					EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
					CancelZhuanzhenActivity.startRevoke(TransferDetailActivity.this,detailModel, true);
				}

				@Override
				public void onError(Throwable e) {
					EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
					if (e instanceof ExceptionHandle.ResponeThrowable) {
						ExceptionHandle.ResponeThrowable err = (ExceptionHandle.ResponeThrowable) e;
							String message = StringUtils.isEmpty(err.getMessage()) ? "" : err.getMessage();
							if (err.code == 608) {
								new AlertDialogBuilder(TransferDetailActivity.this.getActivity())
										.setMessage(message).setLeftButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setRightButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										revokeTransfer();
										dialog.dismiss();
									}
								}).create().show();
							} else {
								ToastHelper.showToast(message);
								loadTransferDetail();
							}

						}

					}
			});
		}
	}

	private void confirmTransfer() {
		LoadingDialog.show(TransferDetailActivity.this);
		ApiClient.getInstance().create(TransferService.class)
				.markTransferHaveClinic(transfer.getTransferId().intValue()).compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe(new RxObserver() {
					@Override
					public void onNext(Object o) {
						Boolean result = (Boolean) o;
						LoadingDialog.dismiss();
						loadTransferDetail();
						EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
					}

					@Override
					public void onComplete() {
						LoadingDialog.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						LoadingDialog.dismiss();
						String message = e.getMessage();
						if (!StringUtils.isEmpty(message)) {
							ToastHelper.showToast(message);
						}
						loadTransferDetail();
					}
				});
	}

	public void ignoreTransfer() {
		LoadingDialog.show(this);
		IgnoreTask task = new IgnoreTask();
		task.doctorId = AppSession.doctorId;
		task.bussId = transferId;
		task.bussType = 1;
		JsonHttpUtil.getWithCallbacks(task, new JsonHttpUtil.StringCallback() {
			@Override
			public void onResult(String result) {
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(result) || !"true".equals(result)) {
					ToastHelper.showToast(getString(R.string.ngr_appoint_inquire_ignore_failed));
					return;
				}
				finish();
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int errorCode, String msg) {
				LoadingDialog.dismiss();
				ToastHelper.showToast(getString(R.string.ngr_appoint_inquire_ignore_failed));
			}
		});
	}

	private void openSelectDoctorPage() {
		if (transfer.requestMode == 1) {
			ARouter.getInstance()
					.build("/transfer/selectdocfortfcenter")
					.withSerializable("patient", patient)
					.withSerializable("mTransfer", transfer)
					.withSerializable("docList", otherDocs)
					.navigation();
		} else {
			ARouter.getInstance()
					.build("/select/main")
					.withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
					.navigation(getActivity());
		}
	}

	private void openEmrPage() {
		if (patient == null) {
			ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_fail), Toast.LENGTH_SHORT);
			return;
		}
		ARouter.getInstance()
				.build("/emr/main")
				.withSerializable("patient", patient)
				.withBoolean("isGoToPatientInfo",false)
				.navigation(getActivity());
	}

	private void openPatientRecord() {
		if(!isFromPatientInfo && patient != null) {
			PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);
		}
	}

	private void openRefuseTransfer() {
		RefuseTransferActivity.start(this, detailModel);
	}

	private void startConfirmTransfer() {
		LoadingDialog.show(this);
		StartTransferAddExcTask action = new StartTransferAddExcTask(this, transferId,
				Integer.parseInt(AppSession.doctorId));
		action.setFailureListener(new ResponseHandler.FailureListener() {
			@Override
			public void processFail(int failCode, String msg) {
				LoadingDialog.dismiss();
			}
		});
		action.setSuccessListener(new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> bean) {
				try {
					LoadingDialog.dismiss();
					JSONObject json = new JSONObject(bean.result);
					if (json.getInt("code") == 200) {
						LoadingDialog.show(TransferDetailActivity.this.getActivity());
						ApiClient.getInstance().create(TransferService.class)
								.canReceiveTransfer(transfer.getTransferId())
								.compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
								.subscribe(new RxObserver<Boolean>() {

									@Override
									public void onNext(@NonNull Boolean aBoolean) {
										LoadingDialog.dismiss();
										Intent intent = new Intent(TransferDetailActivity.this, ConfirmTransferActivity.class);
										intent.putExtra("type", transferType);
										intent.putExtra("transferDetailModel",detailModel);
										startActivity(intent);
									}

									@Override
									public void onError(@NonNull Throwable e) {
										LoadingDialog.dismiss();
										ToastHelper.showToast(e.getMessage());
										EventBus.getDefault().post(new TransferdetaiParam());
										EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
									}
								});

					} else {
						ConfirmDialog.showAlert(TransferDetailActivity.this,json.getString("msg"), new DialogClickListener() {
							@Override
							public void onConfirm() {
								EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
								finish();
							}
						});
					}

				} catch (JSONException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		action.execute();
	}

	protected void exitPage() {
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitPage();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	private ResponseHandler.SuccessListener detailCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> stringResponseInfo) {
			LoadingDialog.dismiss();
			try {
				bottomLayout.setVisibility(View.GONE);
				statusTextView.setVisibility(View.GONE);
				JSONObject json = new JSONObject(stringResponseInfo.result);
				int code = json.getInt("code");
				if (code != 200) {
					return;
				}
				bodyLayout.setVisibility(View.VISIBLE);
				JSONObject body = new JSONObject(stringResponseInfo.result).getJSONObject("body");
				detailModel = Config.jsonMapper.readValue(body.toString(), TransferDetailModel.class);
				transfer = detailModel.transfer;
				expectTimeView.setText(StringUtils.isEmpty(transfer.expectClinicPeriodTypeText) ? "" : transfer.expectClinicPeriodTypeText);
				Doctor doctor = detailModel.doctor;
				if (doctor != null && doctor.getTeams()) {
					isTeams = true;
				}else{
					isTeams = false;
				}
				patient = detailModel.patient;
				if (patient != null) {
					showPatientInfo();
				}
				if (transfer.getTransferStatus().intValue() == 0 && !isTeams) {
					requestStatusUpdate();
				}
				long currentTimeLong = System.currentTimeMillis();
				long requestTimeLong = DateUtils.parseTimeMillis(transfer.getRequestTime());
				// hours left of the 48 hours since the request
				double leftToNextDay = 48.0 - (currentTimeLong - requestTimeLong) * 1.0 / (1000 * 60 * 60);
				double ceil= Math.ceil(leftToNextDay);
				statusTextView.setText(getString(R.string.ngr_appoint_zhuanzhen_specialtransferwill)
						+ (int)ceil
						+ getString(R.string.ngr_appoint_zhuanzhen_hourcancel));
				patientCondition = transfer.getPatientCondition();
				conditionView.setText(patientCondition);
				diagnosisView.setText(transfer.getDiagianName());
				showOtherDocs();
				ellipsizeCondition();
				showTransferStatus(transfer);
				updateActionButtons();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int failCode, String msg) {

		}
	};
	private boolean resultHandled = false;
	private ResponseHandler.SuccessListener appointCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> bean) {

			try {
				LoadingDialog.dismiss();
				JSONObject json = new JSONObject(bean.result);
				int code = json.getInt("code");
				if (code == 200) {
					bodyLayout.setVisibility(View.VISIBLE);
					JSONObject body = new JSONObject(bean.result).getJSONObject("body");

					detailModel = Config.jsonMapper.readValue(body.toString(), TransferDetailModel.class);
					transfer = detailModel.transfer;
					showClinicButton = detailModel.showClinicButton;
					if (transfer.getTransferResult() != null && transfer.getTransferResultType()!=null && transfer.getTransferResultType().intValue() == 2&&!resultHandled) {
						// reload once as an inpatient transfer
						transferType=2;
						resultHandled = true;
						GenericTransferAction httpAction1 = new GenericTransferAction(TransferDetailActivity.this, transferId,
								"getInhospTransfeByIdNew");
						httpAction1.setSuccessListener(appointCallback);
						httpAction1.setFailureListener(failCallback);
						httpAction1.sendRequest();
						return;
					}
					if (transfer.getTransferType() != null) {
						transferType = transfer.getTransferType();
					}
					transferResultType = transfer.getTransferResultType();
					appointRecords = detailModel.appointRecords;
					exeDoctor = detailModel.exeDoctor;
					receiveDoctor = detailModel.receiveDoctor;
					requestDoctor = detailModel.requestDoctor;
					targetDoctor = detailModel.targetDoctor;
					if (targetDoctor != null && targetDoctor.getTeams()) {

						isTeams = true;
					} else {
						isTeams = false;
					}
					transferStatus = transfer.getTransferStatus();
					if (transferStatus == 0 && !isTeams && sourceType == 2) {
						requestStatusUpdate();
					}
					patient = detailModel.patient;
					if (patient != null) {
						showPatientInfo();
					}
					if(transfer.getPatientCondition() != null){
						patientCondition = transfer.getPatientCondition();
					}
					conditionView.setText(patientCondition);
					ellipsizeCondition();
					if (transfer.getDiagianName() != null) {
						diagnosisView.setText(transfer.getDiagianName());
					}
					if (transfer.getIsAdd() != null) {
						isAdd = transfer.getIsAdd();
					}
					showTransferStatus(transfer);
					showOtherDocs();
					refreshStatusViews();
					showRequestFragment(sourceType);
					updateButtonVisibility();
					showAppointmentHint();
				} else {
					ToastHelper.show(json.getString("msg"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	private void callDoctor(String phonenumber) {
		Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
		String itsphonenumber = doctor.mobile;
		if (itsphonenumber.equals(phonenumber)) {
			ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show(this, "", getString(R.string.ngr_appoint_zhuanzhen_callwaitplease), true);
		List<String> list = new ArrayList<String>();
		list.add(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
		list.add(phonenumber);
		SdkCallbackRequest action = new SdkCallbackRequest(this, list);
		popupDialog.dismiss();
		action.setFailureListener(new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int failCode, String errorMsg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		action.setSuccessListener(new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> bean) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (bean.result.indexOf("\"code\":200") != -1) {
					ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject json = new JSONObject(bean.result);
						ToastHelper.show(json.getString("body"), Toast.LENGTH_SHORT);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		});
		action.sendRequest();
	}

	private void showCallDialog() {
		if (transfer == null) {
			return;
		}
		AlertDialogBuilder dialog = new AlertDialogBuilder(this);
		dialog.setTitle(getString(R.string.ngr_appoint_zhuanzhen_naridoctorfreephone));
		dialog.setMessage(patient.getPatientName());
		dialog.setLeftButton(getString(R.string.ngr_appoint_callto), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PublicTagView.startCall(TransferDetailActivity.this, transfer.getAnswerTel());
				dialog.dismiss();
			}
		});
		dialog.setRightButton(getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showRemotePhonePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.ngr_appoint_view_transferremotephonepop, null);

		popupDialog = new AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
		popupDialog.setView(view);

		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.show();
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		LinearLayout doctorLayout2 = (LinearLayout) view.findViewById(R.id.lldoctorphone);
		busyView1 = (TextView) view.findViewById(R.id.lblbusy1);
		busyView2 = (TextView) view.findViewById(R.id.lblbusy2);
		TextView patientTextView = (TextView) view.findViewById(R.id.lblpatientphone);
		patientTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDoctor(patientTel);
			}
		});
		LinearLayout doctorLayout3 = (LinearLayout) view.findViewById(R.id.lldoctor1);
		LinearLayout doctorLayout4 = (LinearLayout) view.findViewById(R.id.lldoctor2);
		doctorNameView1 = (TextView) view.findViewById(R.id.lbldoctor1);
		doctorNameView2 = (TextView) view.findViewById(R.id.lbldoctor2);
		Button cancelPopupButton2 = (Button) view.findViewById(R.id.btncancel);
		cancelPopupButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				popupLayout.clearAnimation();
			}
		});

		try {
			patientTextView.setText(patient.getPatientName());
			patientTel = transfer.getAnswerTel();
			if (appointRecords != null) {
				if (sourceType != 1) {
					doctorNameView1.setText(requestDoctor.getName());
					doctorLayout3.setVisibility(View.VISIBLE);
					setupCallButton(requestDoctor.getDoctorId().intValue(), doctorLayout3, busyView1, requestDoctor.getMobile());
					for (int i = 0; i < appointRecords.size(); i++) {
						AppointRecord record = appointRecords.get(i);
						if (record.getClinicObject() == 2) {
							int receiveDoctorId = receiveDoctor.getDoctorId();
							int exeDoctorId = exeDoctor.getDoctorId().intValue();
							int loginDoctorId = Integer.parseInt(AppSession.doctorId);
							int speciallistId = record.getOppdoctor();
							doctorLayout4.setVisibility(View.VISIBLE);
							if (speciallistId == loginDoctorId) {
								doctorNameView2.setText(targetDoctor.getName());
								setupCallButton(targetDoctor.getDoctorId().intValue(), doctorLayout4, busyView2, targetDoctor.getMobile());
							} else {
								doctorNameView2.setText(receiveDoctor.getName());
								setupCallButton(receiveDoctor.getDoctorId().intValue(), doctorLayout4, busyView2, receiveDoctor.getMobile());
							}
							if (receiveDoctorId == requestDoctor.getDoctorId().intValue()) {
								doctorLayout3.setVisibility(View.GONE);
							}
							break;
						}
					}
				} else {
					if (receiveDoctor != null) {
						doctorLayout3.setVisibility(View.VISIBLE);
						doctorNameView1.setText(receiveDoctor.getName());
						setupCallButton(receiveDoctor.getDoctorId().intValue(), doctorLayout3, busyView1, receiveDoctor.getMobile());
					}
					if (targetDoctor != null) {
						doctorNameView2.setText(targetDoctor.getName());
						doctorLayout4.setVisibility(View.VISIBLE);
						setupCallButton(targetDoctor.getDoctorId().intValue(), doctorLayout4, busyView2, targetDoctor.getMobile());
					}
					if(receiveDoctor != null){
						if (currentDoctor.getDoctorId() == receiveDoctor.getDoctorId()){
							doctorLayout3.setVisibility(View.GONE);
						}
					}
					if(targetDoctor != null && receiveDoctor != null){
						if(currentDoctor.getDoctorId().intValue() == receiveDoctor.getDoctorId().intValue()){
							doctorLayout3.setVisibility(View.GONE);
						}
					}
				}

			}
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	private void showPhonePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.ngr_appoint_view_transferphonepop, null);

		popupDialog = new AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).create();
		popupDialog.setView(view);

		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.show();
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		LinearLayout doctorLayout = (LinearLayout) view.findViewById(R.id.lldoctorphone);
		busyView = (TextView) view.findViewById(R.id.lblbusy);
		TextView patientTextView = (TextView) view.findViewById(R.id.lblpatientphone);
		patientTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDoctor(patientTel);
			}
		});
		LinearLayout doctorLayout2 = (LinearLayout) view.findViewById(R.id.lldoctorphone);
		TextView targetDoctorView = (TextView) view.findViewById(R.id.lbltargetdoctor);
		Button cancelPopupButton2 = (Button) view.findViewById(R.id.btncancel);
		cancelPopupButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				popupLayout.clearAnimation();
			}
		});

		try {
			patientTextView.setText(patient.getPatientName());
			patientTel = transfer.getAnswerTel();
			if (sourceType == 1) {
				Doctor doctor;
				if (isTeams) {
					doctor = exeDoctor;
				} else {
					doctor = targetDoctor;
				}
				if (StringUtils.isEmpty(doctor.getIdNumber())) {
					doctorLayout2.setVisibility(View.GONE);
					view.findViewById(R.id.view1).setVisibility(View.GONE);
					return;
				}
				if (doctor.getDoctorId().intValue() == AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue()) {
					doctorLayout2.setVisibility(View.GONE);
					view.findViewById(R.id.view1).setVisibility(View.GONE);
					return;
				}
				doctorLayout2.setVisibility(View.VISIBLE);
				doctorMobile = doctor.getMobile();
				targetDoctorView.setText(doctor.getName());
				setupCallButton(doctor.getDoctorId().intValue(), doctorLayout2, busyView, doctorMobile);
			} else {
				if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId().intValue() == transfer.getRequestDoctor().intValue()) {
					doctorLayout2.setVisibility(View.GONE);
					view.findViewById(R.id.view1).setVisibility(View.GONE);
					return;
				}
				doctorLayout2.setVisibility(View.VISIBLE);
				doctorMobile = requestDoctor.getMobile();
				targetDoctorView.setText(transfer.getRequestDoctorText());
				setupCallButton(transfer.getRequestDoctor().intValue(), doctorLayout2, busyView, doctorMobile);
			}
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	private void setupCallButton(int doctorId, final LinearLayout doctorLayout, final TextView busyView, final String phonenumber) {
		busyView.setVisibility(View.VISIBLE);
		BusyFlagRequest action = new BusyFlagRequest(this, doctorId);
		action.setFailureListener(new ResponseHandler.FailureListener() {
			@Override
			public void processFail(int failCode, String errorMsg) {

			}
		});
		action.setSuccessListener(new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> bean) {
				if (bean.result.indexOf("\"code\":200") != -1) {
					try {
						final int busyCount = new JSONObject(bean.result).getInt("body");
						if (busyCount == 0) {
							busyView.setVisibility(View.GONE);
							doctorLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									callDoctor(phonenumber);
								}
							});
						} else {
							doctorLayout.setClickable(false);
							busyView.setVisibility(View.VISIBLE);
							doctorLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (busyCount != 0) {
										ConfirmDialog.showAlert(TransferDetailActivity.this, "对方医生现在正忙，请稍后再试", new DialogClickListener() {
											@Override
											public void onConfirm() {

											}
										});
										return;
									}
								}
							});
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		});
		action.execute();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(TransferdetaiParam params) {
		if(params != null){
			loadTransferIfNeeded();
		}
	}

	public static class TransferdetaiParam implements Serializable {

	}

	public void startChooseDate(Doctor doctor) {
		selectedDoctor = doctor;
		Intent intent = new Intent(getApplicationContext(), TransferChooseDateActivity.class);
		if(isTransBack){
			if (transferPatient == null){
				transferPatient = new TransferPatient();
				transferPatient.transfer = detailModel.transfer;
				transferPatient.patient = detailModel.patient;
			}
			transferPatient.transfer.setPatientCondition("");
		}
		intent.putExtra("zhenduan", detailModel.transfer.getDiagianName());
		intent.putExtra("classCode", detailModel.transfer.getDiagianCode());
		intent.putExtra("patient", patient);
		intent.putExtra("transferandpatient", transferPatient);
		intent.putExtra("doctor", selectedDoctor);
		intent.putExtra("clearTopClassName", TransferDetailActivity.class.getName());
		intent.putExtra("isTransBack", isTransBack);
		if(otherDocs != null && !isTransBack) {
			intent.putExtra("docList", otherDocs);
		}
		startActivity(intent);
	}

	private ZhixingNormalClinicPlusSignFragment normalClinicPlusSignFragment;
	private ZhixingNormalClinicHaveSignFragment normalClinicHaveSignFragment;
	private ZhixingZhuyuanFragment zhuyuanFragment;
	private ZhixingCancelFragment cancelFragment;
	private ZhixingRefusceFragment refuseFragment;
	private ZhixingRemoteFragment remoteFragment;
	private ZhixingFailFragment failFragment;

	public void showFollowTemplate(){
		if(detailModel.transfer.followModuleId == null){
			return;
		}
		if (followTemplateFragment == null) {
			followTemplateFragment = new TransferDetailFollowTemplateFragment();
			followTemplateFragment.setTemplateId(detailModel.transfer.followModuleId.intValue());
			followTemplateFragment.setTemplateTitle(detailModel.transfer.followModuleTitle);
		}
		if(followTemplateFragment.isAdded()){
			return;
		}
		getSupportFragmentManager().beginTransaction().add(R.id.id_content, followTemplateFragment).commitNow();
	}

	private void revokeTransfer(){
		final TransferModel transferModel = new TransferModel();
		transferModel.setCancelOrgan(detailModel.requestDoctor.organ);
		transferModel.setCancelDepart(detailModel.requestDoctor.organProfession);
		transferModel.setCancelDoctor(detailModel.requestDoctor.doctorId);
		transferModel.setTransferId(transfer.getTransferId());
		ApiClient.getInstance().create(TransferService.class)
				.revokeInhospDoctor(transferModel)
				.compose(RxSchedulers.applyLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe(new RxObserver<Boolean>() {
					@Override
					public void onNext(@NonNull Boolean aBoolean) {
						LoadingDialog.dismiss();
						ToastHelper.show(getString(R.string.ngr_appoint_revoke_success),0);
						loadTransferDetail();
						EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
					}

					@Override
					public void onError(@NonNull Throwable e) {
						LoadingDialog.dismiss();
						loadTransferDetail();
						EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
						if(!StringUtils.isEmpty(e.getMessage())) {
							ToastHelper.showToast(e.getMessage());
						}
					}
				});
	}

	private RequestInfoAcceptTransferFragment acceptTransferFragment;

	private RequestInfoApplyTransferFragment applyTransferFragment;

	private ZhixingSpecialPlusSignFragment specialPlusSignFragment;

	protected void showRequestFragment(int type) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable("transferDetailModel", detailModel);
			switch (type) {
				case 1:

					if (applyTransferFragment == null) {
						applyTransferFragment = new RequestInfoApplyTransferFragment();
						applyTransferFragment.setArguments(bundle);
					} else {
						applyTransferFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_applycontent, applyTransferFragment);
					break;
				case 2:

					if (acceptTransferFragment == null) {
						acceptTransferFragment = new RequestInfoAcceptTransferFragment();
						acceptTransferFragment.setArguments(bundle);
					} else {
						acceptTransferFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_applycontent, acceptTransferFragment);
					break;
				default:
					break;
			}

			transaction.commitNow();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	protected void showDetailFragment(int type) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable("transferDetailModel", detailModel);
			switch (type) {
				case 1:
					if (specialPlusSignFragment == null) {
						specialPlusSignFragment = new ZhixingSpecialPlusSignFragment();
						specialPlusSignFragment.setArguments(bundle);
					} else {
						specialPlusSignFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_content, specialPlusSignFragment);

					break;
				case 3:
					if (refuseFragment == null) {
						refuseFragment = new ZhixingRefusceFragment();
						refuseFragment.setArguments(bundle);
					} else {
						refuseFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_content, refuseFragment);
					break;
				case 4:
					if (cancelFragment == null) {
						cancelFragment = new ZhixingCancelFragment();
						cancelFragment.setArguments(bundle);
					} else {
						cancelFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_content, cancelFragment);
					break;
				case 7:
					if (failFragment == null) {
						failFragment = new ZhixingFailFragment();

						failFragment.setArguments(bundle);
					} else {
						failFragment.getArguments().putAll(bundle);
					}
					transaction.replace(R.id.id_content, failFragment);
					break;
				default:
					break;
			}
			transaction.commitNow();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	protected void showStatusFragment(int type) {
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("transferDetailModel", detailModel);
			switch (type) {
				case 1:
					if (normalClinicPlusSignFragment == null) {
						normalClinicPlusSignFragment = new ZhixingNormalClinicPlusSignFragment();
						normalClinicPlusSignFragment.setArguments(bundle);
					} else {
						normalClinicPlusSignFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, normalClinicPlusSignFragment);
					break;
				case 2:
					if (normalClinicHaveSignFragment == null) {
						normalClinicHaveSignFragment = new ZhixingNormalClinicHaveSignFragment();
						normalClinicHaveSignFragment.setArguments(bundle);
					} else {
						normalClinicHaveSignFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, normalClinicHaveSignFragment);
					break;
				case 3:
					if (refuseFragment == null) {
						refuseFragment = new ZhixingRefusceFragment();
						refuseFragment.setArguments(bundle);
					} else {
						refuseFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, refuseFragment);
					break;
				case 4:
					if (cancelFragment == null) {
						cancelFragment = new ZhixingCancelFragment();
						cancelFragment.setArguments(bundle);
					} else {
						cancelFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, cancelFragment);
					break;
				case 5:
					if (zhuyuanFragment == null) {
						zhuyuanFragment = new ZhixingZhuyuanFragment();
						zhuyuanFragment.setArguments(bundle);
					} else {
						zhuyuanFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, zhuyuanFragment);
					break;
				case 6:
					if (remoteFragment == null) {
						remoteFragment = new ZhixingRemoteFragment();
						remoteFragment.setArguments(bundle);
					} else {
						remoteFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, remoteFragment);
					break;
				case 7:
					if (failFragment == null) {
						failFragment = new ZhixingFailFragment();
						failFragment.setArguments(bundle);
					} else {
						failFragment.getArguments().putAll(bundle);
					}
					transaction.add(R.id.id_content, failFragment);
					break;
				default:
					break;
			}

			transaction.commitNow();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	private static class ExpandTextSpan extends ClickableSpan{
		private final Context context;
		private final String text;

		public ExpandTextSpan(Context context, String text) {
			this.context = context;
			this.text = text;
		}
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			tv.setMaxLines(100);
			tv.setText(text);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ContextCompat.getColor(context, R.color.textColorBlue));
			ds.bgColor = ContextCompat.getColor(context, R.color.white);
		}
	}

	@Override
	public void handle(View view, Object data) {

	}

	@Override
	public Object getInstanceParam(Object params) {
		return null;
	}
}
