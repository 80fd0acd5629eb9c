/*
 * Runs the screen on which a doctor fills in and submits a referral (transfer) request to a chosen
 * target doctor. onCreate reads the target doctor, patient, any earlier transfer and any extra
 * documents from the Intent, then fills the views and asks the server whether the target doctor
 * accepts inpatient transfers. A later patient choice or document list can arrive as an EventBus
 * event, and the next doctor choice arrives through ModuleDispatcher. submitTransfer checks the
 * form and builds a Transfer. If there are documents, their upload runs first, and the request is
 * sent when a non-empty Otherdoc list arrives. transferCallback then opens the detail screen and
 * finishes this one.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.action.ConsultSetDetailTask;
import com.syteza.ngaridoctor.action.CreateTransferAction;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/transfer/transfercenter")
public class TransferCenterActivity extends SysFragmentActivity implements View.OnTouchListener, ResultCallback {
	/**
	 * The diagnosis text view also holds the diagnosis code in its view tag, and submitTransfer
	 * reads both.
	 */
	private TextView diagnosisText, signText, transferTypeText;
	private TagFlowLayout tagLayout;

	/**
	 * Set by the condition box's text watcher when the laid-out text is at least as tall as the
	 * box's inner height, and read by onTouch to decide scroll handling.
	 */
	private boolean isEditTextFull;
	private SysEditText conditionEdit;
	private final int limit = 5;
	/**
	 * Filled from the consult-settings response. Until that arrives it stays 0, and any value
	 * other than 1 blocks choosing the inpatient transfer type.
	 */
	private int transferStatus;
	private TextView doctorNameText, doctorLevelText, doctorTypeText, doctorHospitalText, patientTypeText,
			patientNameText, ageText;
	private LinearLayout patientInfoLayout, patientSexLayout,chooseLayout;
	private Doctor doctor = null;
	private Patient patient = null;

	private String transferTime = "";
	private ImageView patientImage, sexImage, doctorImage;
	private List<Otherdoc> otherDocs;
	/**
	 * existingTransfer comes from the Intent and prefills diagnosis and condition. newTransfer is
	 * built by submitTransfer and sent by sendTransferRequest.
	 */
	private Transfer existingTransfer, newTransfer;
	private TransferPatient transferPatient;
	private LinearLayout popupLayout, noticeLayout;
	private ConfirmDialog transferTypeDialog;
	private TextView noticeText;
	private TextView titleText;
	private String patientCondition;
	private AppointSourceEvent appointSourceEvent;
	/**
	 * The documents to attach. Each bean wraps an Otherdoc, and a bean with plusFlag set is not
	 * counted as a document to upload.
	 */
	private List<DocTransferBean> docTransferBeans = new ArrayList<>();
	private AddDocListFragment docListFragment;
	/**
	 * Gates the patient selector in onClick. No shown code sets it to false.
	 */
	private boolean canChoosePatient = true;
	/**
	 * 1 is the default clinic transfer and 2 is inpatient transfer, chosen in the type popup. It
	 * decides whether the notice is loaded and which appointPath is sent.
	 */
	private int transferType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_appoint_activity_transfercenter);
		Intent intent = getIntent();
		// When true, showPatientInfo removes the click listener from the patient card and hides
		// its arrow, so the patient cannot be changed.
		isTransBack = intent.getBooleanExtra("isTransBack", false);
		transferTime = getIntent().getStringExtra("time");

		appointSourceEvent = (AppointSourceEvent) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		patient = (Patient) getIntent().getSerializableExtra("patient");
		existingTransfer = (Transfer) getIntent().getSerializableExtra("mTransfer");
		transferPatient = (TransferPatient) getIntent().getSerializableExtra("transferandpatient");
		// The fragment is looked up before bindViews because initDocList hands it items, and
		// setListener lets it report edited document lists back through onResult.
		otherDocs = (List<Otherdoc>) getIntent().getSerializableExtra("docList");
		docListFragment = (AddDocListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.doc_fragment);
		docListFragment.setListener(this);
		// bindViews must run after doctor and existingTransfer are read, because it prefills the
		// diagnosis from existingTransfer and starts loadTransferStatus, which returns early when
		// doctor is null.
		bindViews();

		showPatientInfo();
		showDoctorInfo();
		initDocList();

		// A TransferPatient extra takes priority. Its patient replaces the one shown above, and
		// its condition text overwrites any condition copied from existingTransfer in bindViews.
		if (transferPatient != null) {
			patient = transferPatient.patient;
			showPatientInfo();
			Transfer transfer = transferPatient.transfer;
			conditionEdit.setText(transfer.getPatientCondition());
		}
		// Sticky registration means a Patient or Otherdoc list posted before this screen existed
		// is still delivered to the onEventMainThread handlers once registration happens.
		EventBus.getDefault().registerSticky(this);
		// Both subscriptions are tied to the activity lifecycle and end at DESTROY. A newly chosen
		// doctor is forwarded to startChooseDate.
		ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {

			@Override
			public void onDoctor(Doctor doctor) {
				startChooseDate(doctor);
			}
		}, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));
		ModuleDispatcher.getInstance().subscribe(DoctorEventListener.class,
				new DoctorEventListener() {
					@Override
					public void onDoctorEvent(DoctorEvent event) {
						TransferCenterActivity.this.onDoctorEvent(event);
					}
				}, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));
	}

	private boolean isTransBack;

	/**
	 * The fragment receives its own freshly built beans, while rebuildDocTransferBeans builds a
	 * separate list for the field from the same otherDocs, so the two lists share Otherdoc objects
	 * but not beans.
	 */
	private void initDocList() {//初始化医生列表
		if (otherDocs != null) {
			List<DocTransferBean> docTransferBeans = new ArrayList<>();
			for (int i = 0, j = otherDocs.size(); i < j; i++) {
				DocTransferBean docTransferBean = new DocTransferBean();
				docTransferBean.otherDoc = otherDocs.get(i);
				docTransferBean.picPath = null;
				docTransferBean.plusFlag = false;
				docTransferBeans.add(docTransferBean);
			}
			docListFragment.addItems(docTransferBeans);
		}

		rebuildDocTransferBeans();
	}
	@Override
	protected void onDestroy() {
		// Undoes the sticky registration from onCreate so no further events reach this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Receives a chosen patient from the event bus and redraws the patient card.
	 */
	public void onEventMainThread(Patient patient) {
		this.patient = patient;
		showPatientInfo();
	}

	/**
	 * Stores the newly chosen doctor and opens the date chooser. The clearTopClassName extra
	 * carries this class's name to that screen.
	 */
	public void startChooseDate(Doctor doctor) {
		this.doctor = doctor;
		Intent intent = new Intent(getActivity(), TransferChooseDateActivity.class);
		intent.putExtra("doctor", this.doctor);
		intent.putExtra("clearTopClassName", TransferCenterActivity.class.getName());
		startActivity(intent);
	}

	/**
	 * Second step of submission when there are documents. A null or empty list is ignored.
	 * Otherwise the list replaces otherDocs, the beans are rebuilt from it, and the prepared
	 * newTransfer is sent.
	 */
	public void onEventMainThread(List<Otherdoc> doctors) {
		if (!CollectionUtils.isNotEmpty(doctors)) {
			return;
		}
		otherDocs = doctors;
		docTransferBeans = new ArrayList<>();
		for (int i = 0, j = otherDocs.size(); i < j; i++) {
			DocTransferBean docTransferBean = new DocTransferBean();
			docTransferBean.otherDoc = otherDocs.get(i);
			docTransferBean.picPath = null;
			docTransferBean.plusFlag = false;
			docTransferBeans.add(docTransferBean);
		}
		sendTransferRequest();
	}

	/**
	 * Cancelling the loading dialog also cancels pending document uploads started by
	 * submitTransfer.
	 */
	public void onEventMainThread(LoadingDialog.LoadingCancelEvent event) {
		PublicTagView.cancelUploads();
	}

	private void bindViews() {
		doctorImage = (ImageView) findViewById(R.id.iv_Doc);

		doctorNameText = (TextView) findViewById(R.id.ta_Docname);
		doctorLevelText = (TextView) findViewById(R.id.ta_DocLevel);
		doctorTypeText = (TextView) findViewById(R.id.ta_Doctype);
		doctorHospitalText = (TextView) findViewById(R.id.ta_DocHos);

		signText = (TextView) findViewById(R.id.lblsign);
		tagLayout = (TagFlowLayout) findViewById(R.id.lltag);
		transferTypeText = (TextView) findViewById(R.id.tv_transfer_type);
		diagnosisText = (TextView) findViewById(R.id.tv_primaryssuggest);
		conditionEdit = (SysEditText) findViewById(R.id.edtpatientcondition);
		// Condition text is capped at 500 characters, and the counter is shown.
		conditionEdit.setMaxLength(500);
		conditionEdit.setMaxLengthShow(true);
		conditionEdit.setOnTouchListener(this);

		// The text watcher is attached only after the first layout pass, so its height check works
		// on measured sizes. The layout listener removes itself so the watcher is added once.
		conditionEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				conditionEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				conditionEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Full means the text layout height has reached the measured height minus
						// the vertical padding. For example, with height 300 and padding 10 and
						// 10, a layout of 280 or more counts as full.
						if (conditionEdit.getLayout().getHeight() >= conditionEdit.getMeasuredHeight()
								- conditionEdit.getPaddingBottom() - conditionEdit.getPaddingTop()) {
							isEditTextFull = true;
						} else {
							isEditTextFull = false;
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			}
		});

		titleText = (TextView) findViewById(R.id.lblcenter);
		titleText.setText("转诊申请");
		sexImage = (ImageView) findViewById(R.id.imgsex);
		patientSexLayout = (LinearLayout) findViewById(R.id.llPatientSex);
		ageText = (TextView) findViewById(R.id.lblage);
		chooseLayout= (LinearLayout) findViewById(R.id.llchoose);
		patientInfoLayout = (LinearLayout) findViewById(R.id.llPatientInfo);
		patientNameText = (TextView) findViewById(R.id.tv_patientName);
		patientTypeText = (TextView) findViewById(R.id.tv_patientType);
		patientImage = (ImageView) findViewById(R.id.iv_iPatient);
		diagnosisText.setText(getResources().getString(R.string.ngr_appoint_unclear_check));
		// Default code for the default unclear-diagnosis text. A diagnosis passed in the Intent
		// wins over it, and otherwise an existing transfer supplies both name and code.
		diagnosisText.setTag("Z03.900");
		if (!StringUtils.isEmpty(getIntent().getStringExtra("zhenduan"))) {
			diagnosisText.setText(getIntent().getStringExtra("zhenduan"));
			diagnosisText.setTag(getIntent().getStringExtra("classCode"));
		} else if (existingTransfer != null) {
			diagnosisText.setText(existingTransfer.getDiagianName());
			diagnosisText.setTag(existingTransfer.getDiagianCode());
			conditionEdit.setText(existingTransfer.getPatientCondition());
		}
		noticeText = (TextView) findViewById(R.id.expandable_text);
		noticeLayout = (LinearLayout) findViewById(R.id.tv_Notice);

		// Each of these views routes its clicks to onClick below.
		setClickableItems(new int[] {R.id.llback, R.id.ll_choosePatient, R.id.ll_firstdiagnosis, R.id.btn_save,
				R.id.iv_Doc,R.id.llmodify,R.id.ll_transfer_type,R.id.tv_Notice});
		loadTransferStatus();


	}

	private void showPatientInfo() {
		if (patient != null) {
			// A patient without an ID card number triggers a lookup by mpiId. On success only the
			// ID card field of this same Patient object is updated, and a failure leaves it empty.
			if (StringUtils.isEmpty(patient.getIdcard())) {
				PatientService_GetPatientByMpiId patientService_getPatientByMpiId = new PatientService_GetPatientByMpiId();
				patientService_getPatientByMpiId.mpiid = patient.getMpiId();
				JsonHttpUtil.postRequest(patientService_getPatientByMpiId, new JsonHttpUtil.SuccessCallback() {
					@Override
					public void onSuccess(Serializable response) {
						try {
							Patient patientData = (Patient) response;
							patient.setIdcard(patientData.getIdcard());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, new JsonHttpUtil.FailCallback() {
					@Override
					public void onFail(int statusCode, String res) {
					}
				});
			}
			// Hides the choose-patient prompt and shows the filled patient card in its place.
			chooseLayout.setVisibility(View.GONE);
			patientInfoLayout.setVisibility(View.VISIBLE);
			patientNameText.setText(patient.getPatientName());
			patientTypeText.setText(patient.getPatientTypeText());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The birthday is parsed as yyyy-MM-dd. A missing or badly formatted value is
				// caught and leaves the age text as it was.
				String age = DateUtils.calculateAge(sdf.parse(patient.getBirthday()));
				ageText.setText(age);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (patient.getSignFlag()) {
				signText.setVisibility(View.VISIBLE);
			} else {
				signText.setVisibility(View.GONE);
			}
			tagLayout.removeAllViews();
			PublicTagView.showBlueLineTags(tagLayout, patient.getLabelNames());

			PatientAvatarLoader.loadPatientAvatar(this, patient, patientImage);
			// Sex code "1" sets the boy icon and background. Any other value only swaps in the
			// female background and leaves the icon unchanged.
			if ("1".equals(patient.getPatientSex())) {
				sexImage.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
				patientSexLayout.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
			} else {
				patientSexLayout.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
			}

			if (isTransBack){
				patientInfoLayout.setOnClickListener(null);
				findViewById(R.id.iv_llPatientInfo_next).setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	private void loadTransferStatus() {
		if (doctor == null) {
			return;
		}
		// Asks for the target doctor's consult settings. Success is detected by searching the raw
		// text for the code 200 fragment before parsing body.transferStatus, and failures are
		// ignored, which leaves transferStatus at 0.
		ConsultSetDetailTask task = new ConsultSetDetailTask(this, doctor.getDoctorId());
		task.setFailureListener(new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int code, String msg) {

			}
		});
		task.setSuccessListener(new ResponseHandler.SuccessListener() {

			@Override
			public void processSuccess(ResponseInfo<String> response) {
				if (response.result.indexOf("\"code\":200") != -1) {

					try {
						JSONObject json = new JSONObject(response.result).getJSONObject("body");
						transferStatus = json.getInt("transferStatus");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		task.sendRequest();

		// Only the default clinic type loads the notice here, with business type 2.
		if (transferType == 1){//默认转诊，获取公告接口
			loadAdvertisement(2);
		}
		// A missing time extra falls back to the default requirement text, which submitTransfer
		// sends as the patient's required time.
		if (StringUtils.isEmpty(transferTime)) {
			transferTime = "3天内";
		}
	}

	private void showDoctorInfo() {
		if (doctor == null) {
			return;
		}
		doctorNameText.setText(doctor.getName());
		doctorLevelText.setText(doctor.getProTitleText());
		doctorTypeText.setText(doctor.getDepartmentText());
		doctorHospitalText.setText(doctor.getOrganText());

		DoctorUtils.displayAvatar(doctor, doctorImage);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the on-screen back control and the hardware back key go through the same exit
		// confirmation.
		if (id == R.id.llback) {//返回
			showExitConfirm();
			return;
		}
		
		if (id == R.id.ll_choosePatient) {// 选择患者
			if (canChoosePatient){
				openPatientSelector();
			}
			return;
		}
		
		if (id == R.id.ll_firstdiagnosis) {//初步诊断
			FirstStepDiagnosisActivity.startForResult(this, 11,
					getResources().getString(R.string.ngr_appoint_unclear_check));
			return;
		}

		// Without a target doctor the submit button does nothing.
		if (id == R.id.btn_save) {//提交
			if (doctor != null) {
				submitTransfer();
			}
			return;
		}

		if (id == R.id.iv_Doc) {

		} else if (id == R.id.btnintransfer) {
			if (transferStatus != 1) {
				ConfirmDialog.showMessage(
						this,
						getString(R.string.ngr_appoint_zhuanzhen_doctornotaccepttransfer),
						new DialogClickListener() {

							@Override
							public void onClick() {

							}
						});
				return;
			}
		} else if (id == R.id.btnremotetransfer) {

		} else if (id == R.id.ll_transfer_type) {
			showTransferTypePopup();
		}else if (id==R.id.tv_Notice){//转诊公告信息
			openHospitalTip();

		}
	}

	/**
	 * Quit finishes the activity and discards the form, while the other button only closes the
	 * dialog. The button colors are set in onShow because the buttons exist only once the dialog
	 * is shown.
	 */
	private void showExitConfirm() {
		ConfirmDialog.AlertDialogBuilder dialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
		dialogBuilder.setMessage(getString(R.string.ngr_appoint_followup_shouldback));
		dialogBuilder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.ngr_appoint_keep_write), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final ConfirmDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
						android.support.v4.content.ContextCompat.getColor(TransferCenterActivity.this,
								R.color.ngr_textColorPrimary));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
						android.support.v4.content.ContextCompat.getColor(TransferCenterActivity.this,
								R.color.textColorBlue));
			}
		});
		dialog.show();
	}

	/**
	 * Left empty, so this activity writes nothing into the saved-state bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the exit confirmation and is consumed; other keys are passed on to
		// the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openPatientSelector() {
		startActivity(new Intent(this, SelectPatientActivity.class));
	}

	@Override
	public void handle(View v, Object type) {

	}

	@Override
	public Object getInstanceParam(Object type) {
		AddDocListFragment.TransferDocListParam param = null;
		if (type.getClass() == AddDocListFragment.class) {
			param = new AddDocListFragment.TransferDocListParam();
			param.setLayoutId(R.layout.ngr_appoint_fragment_transfer_doc_list);
			param.setDoctor(null);
		}
		return param;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//选择首次诊断
		// Any request code is accepted. A successful result replaces both the diagnosis text and
		// its code tag.
		if (resultCode == RESULT_OK) {
			String disease = data.getStringExtra("zhenduan");
			String classCode = data.getStringExtra("classCode");
			diagnosisText.setText(disease);
			diagnosisText.setTag(classCode);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the condition box is full, the parent is asked not to intercept touches so drags
		// scroll the text. Lifting the finger always releases the parent again.
		if (isEditTextFull) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			v.getParent().requestDisallowInterceptTouchEvent(false);
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			v.getParent().requestDisallowInterceptTouchEvent(false);
		}

		// Returning false lets the edit text still handle the touch itself.
		return false;
	}

	/**
	 * A new dialog is built on every call. The clinic button resets the type to 1 and reloads the
	 * notice. The inpatient button needs transferStatus 1, and the remote button only closes the
	 * dialog.
	 */
	private void showTransferTypePopup() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ngr_appoint_item_popupwindows, null);
		transferTypeDialog =
				new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.Herily_Theme_Dialog_Alert)
						.create();
		transferTypeDialog.setView(view);
		transferTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		transferTypeDialog.show();
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		Button clinicTransfer = (Button) view.findViewById(R.id.btnclinictransfer);
		Button inTransfer = (Button) view.findViewById(R.id.btnintransfer);
		Button remoteTransfer = (Button) view.findViewById(R.id.btnremotetransfer);
		clinicTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transferType = 1;
				loadAdvertisement(2);
				transferTypeText.setText(getString(R.string.ngr_appoint_zhuanzhen_clinictransfer));
				transferTypeDialog.dismiss();
				popupLayout.clearAnimation();
			}
		});
		inTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the view to the activity's onClick, where its id matches the inpatient
				// branch and the refusal message is shown.
				if (transferStatus != 1) {
					TransferCenterActivity.this.onClick(v);
					return;
				}
				transferType = 2;
				// Inpatient transfer hides the notice bar, which only the clinic type reloads.
				noticeLayout.setVisibility(View.GONE);
				transferTypeText.setText(getString(R.string.ngr_appoint_zhuyuanzhuanzhen));
				transferTypeDialog.dismiss();
				popupLayout.clearAnimation();
			}
		});
		remoteTransfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transferTypeDialog.dismiss();
				popupLayout.clearAnimation();
			}
		});

	}

	private void submitTransfer() {//提交转诊申请
		if (doctor == null) {
			return;
		}
		String diagnosis = diagnosisText.getText().toString().trim();
		// The tag is always set in bindViews, and onActivityResult can replace it, so the code
		// goes with whichever diagnosis is displayed.
		String diagnosisCode = diagnosisText.getTag().toString();

		if (StringUtils.isEmpty(diagnosis)) {
			ToastHelper.show(
					getString(R.string.ngr_appoint_tranfser_qingxianchubuzhenduan),
					Toast.LENGTH_SHORT);
			return;
		}

		if (patient == null) {
			new ConfirmDialog.AlertDialogBuilder(this)
					.setMessage(getString(R.string.ngr_appoint_zhuanzhen_pleasechoosepatient))
					.setPositiveButton(getString(R.string.ngr_appoint_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									openPatientSelector();
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(R.string.ngr_appoint_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		}
		patientCondition = conditionEdit.getText().toString();
		// An empty condition puts focus in the box, toggles the soft keyboard and shows a prompt,
		// and nothing is sent.
		if (StringUtils.isEmpty(patientCondition)) {
			conditionEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			ToastHelper.show(
					getString(R.string.ngr_appoint_zhuanzhen_bingqingzhaiyao),
					Toast.LENGTH_SHORT);
			return;
		}
		newTransfer = new Transfer();
		newTransfer.setMpiId(patient.getMpiId());
		newTransfer.requestMode = 1;
		// Requester fields come from the logged-in doctor in AppSession, and target fields from
		// the chosen doctor.
		newTransfer.setRequestDoctor(AppSession.doctor.doctorId);
		newTransfer.setRequestOrgan(AppSession.doctor.getOrgan());
		newTransfer.setRequestDepart(AppSession.getInstance().getLoginUser().getBody().getProperties()
				.getEmployment().getDepartment());
		newTransfer.setTargetOrgan(doctor.getOrgan());
		newTransfer.setTargetDepart(doctor.getDepartment());
		newTransfer.setTargetDoctor(doctor.getDoctorId());
		newTransfer.setDiagianName(diagnosis);
		newTransfer.setDiagianCode(diagnosisCode);
		newTransfer.setPatientCondition(patientCondition);
		newTransfer.setPatientRequire(transferTime);// 患者要求时间
		newTransfer.setAnswerTel(patient.getMobile());
		newTransfer.setTransferType(transferType);
		newTransfer.appointClient = 1;
		// Inpatient transfer (type 2) is sent with appointPath 8, and every other type with 7.
		if (transferType==2){
			newTransfer.appointPath= 8;
		}else {
			newTransfer.appointPath=7;
		}
		// otherDocs is cleared so a submission without documents sends an empty list. With
		// documents it is replaced later by the event-bus list that triggers sending.
		otherDocs = new ArrayList<>();
		Log.e("mModuleListIndex", remainingDocCount + "");
		// Recounts documents from the latest bean list. For example, 3 beans with one plusFlag
		// bean give 2, so the upload path is taken, and a single plusFlag bean gives 0, so the
		// request is sent at once.
		updateRemainingDocCount();

		if (remainingDocCount == 0) {
			sendTransferRequest();
		} else {
			PublicTagView.uploadPictures(docTransferBeans, this, doctor.getDoctorId().intValue());
		}

	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			docTransferBeans = (List<DocTransferBean>) result;
		}
		updateRemainingDocCount();
	}

	private int remainingDocCount = 0;

	private void updateRemainingDocCount() {
		if (docTransferBeans != null) {
			remainingDocCount = docTransferBeans.size();
			// Only the first plusFlag bean is subtracted because of the break. For example, 4
			// beans with two flagged beans give 3.
			for (int i = 0; i < docTransferBeans.size(); ++i) {
				final DocTransferBean tmp = docTransferBeans.get(i);
				if (tmp.plusFlag) {
					--remainingDocCount;
					break;
				}
			}
		} else {
			remainingDocCount = 0;
		}
	}

	/**
	 * Shows a loading dialog that cannot be cancelled. A network failure only dismisses it.
	 * Otherwise transferCallback handles the server reply.
	 */
	private void sendTransferRequest() {
		LoadingDialog.show(this,
				getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
		CreateTransferAction action = new CreateTransferAction(this, newTransfer, otherDocs);
		action.setFailureListener(new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int code, String msg) {
				LoadingDialog.dismiss();
			}
		});

		action.setSuccessListener(transferCallback);
		action.sendRequest();
	}

	/**
	 * 根据 otherDocs 重新生成 docTransferBeans
	 */
	private void rebuildDocTransferBeans() {
		// A null or empty otherDocs keeps the current bean list unchanged, and otherwise the list
		// is rebuilt with no pictures and no plus flags.
		if (!CollectionUtils.isNotEmpty(otherDocs)) {
			return;
		}
		docTransferBeans = new ArrayList<>();
		for (int i = 0, j = otherDocs.size(); i < j; i++) {
			DocTransferBean docTransferBean = new DocTransferBean();
			docTransferBean.otherDoc = otherDocs.get(i);
			docTransferBean.picPath = null;
			docTransferBean.plusFlag = false;
			docTransferBeans.add(docTransferBean);
		}
	}


	/**
	 * Code 200 means the request was created, and the body holds the new transfer id as a string.
	 */
	private ResponseHandler.SuccessListener transferCallback = new ResponseHandler.SuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> response) {
			try {
				LoadingDialog.dismiss();
				JSONObject jsonObject = new JSONObject(response.result);
				int code = jsonObject.getInt("code");
				if (code == 200) {
					ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_applysuccess),
							Toast.LENGTH_SHORT);
					ObjectMapper mapper = Config.jsonMapper;
					try {
						BaseResponseBody body = mapper.readValue(response.result, BaseResponseBody.class);
						// A body that is not a number throws NumberFormatException, which these
						// catches do not handle. Jackson parse errors are only logged, but the
						// finally block still closes this screen.
						int transferId = Integer.valueOf(body.getBody());
						if (ActivityStack.hasActivity(SelectDoctorForTransferCenter.class)) {
							ActivityStack.finishInstances(SelectDoctorForTransferCenter.class);
						}
						// Existing detail screens, and any doctor-selection screens still on the
						// stack, are closed first so only the new transfer's detail screen stays.
						ActivityStack.finishInstances(TransferDetailActivity.class);
						TransferDetailActivity.start(getActivity(), transferId, false, "", null, 1, false,transferType);
						TransferActivity.TransferActivityParam param = new TransferActivity.TransferActivityParam();
						//通知转诊列表页刷新数据
						EventBus.getDefault().post(param);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						TransferCenterActivity.this.finish();
						EventStatistics.onEvent(TransferCenterActivity.this, "NRD_Referral_success");
					}

				} else {
					JSONObject jsonObject1 = new JSONObject(response.result);
					int msgcode = jsonObject1.getInt("code");
					// Codes of 600 and above carry a message for the user and are shown in a
					// dialog. Other non-200 codes get a generic failure toast and leave the form
					// open.
					if (msgcode >= 600) {
						ConfirmDialog.showMessage(TransferCenterActivity.this,
								jsonObject1.getString("msg"), new DialogClickListener() {
									@Override
									public void onClick() {

									}
								});
					} else {
						ToastHelper.show("发起转诊失败，请稍后再试", Toast.LENGTH_SHORT);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The subscription in onCreate forwards doctor events here, and they are ignored.
	 */
	public void onDoctorEvent(DoctorEvent doctorEvent) {

	}

	/**
	 * 展示广告信息
	 */
	private void loadAdvertisement(final int busType) {
		// The local database is read on a background thread. Only the view updates are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DbUtils dbUtils = DbUtils.create(Config.daoConfig);
				dbUtils.configAllowTransaction(true);
				List<BodyBean> bodyBeens = null;
				try {
					// The organ comes from the appointment source when one was passed in,
					// otherwise from the target doctor. If neither is available, no query runs and
					// the notice stays as it was.
					if (appointSourceEvent == null) {
						if (doctor != null) {
							bodyBeens = dbUtils.findAll(Selector.from(BodyBean.class)
									.where("organId", "=", doctor.getOrgan()).and("busType", "=", busType));
						}
					} else {
						if (appointSourceEvent.admissionNumSource != null) {
							bodyBeens = dbUtils.findAll(Selector
									.from(BodyBean.class)
									.where("organId", "=",
											appointSourceEvent.admissionNumSource.getOrganId())
									.and("busType", "=", busType));
						}
					}

					final List<BodyBean> beans = bodyBeens;
					// Only the first matching row is used, and an empty advertisement leaves the
					// notice hidden.
					if (beans != null && beans.size() > 0 && beans.get(0) != null) {
						if (!StringUtils.isEmpty(beans.get(0).getAdvertisement())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									noticeLayout.setVisibility(View.VISIBLE);
									noticeText.setText(beans.get(0).getAdvertisement());
								}
							});
						}
					}

				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					// The database handle is closed whether or not the query threw.
					dbUtils.close();
				}
			}
		}).start();
	}
	/**
	 * 点击公告栏信息，文字被省略时打开完整公告
	 */
	private void openHospitalTip() {
		Layout l = noticeText.getLayout();
		// Opens the full notice only if it is visible, laid out, and its last line was shortened
		// with an ellipsis. Fully shown text does nothing on tap.
		if (noticeLayout.getVisibility() == View.VISIBLE && l != null) {
			int lines = l.getLineCount();
			if (lines > 0 && l.getEllipsisCount(lines - 1) > 0) {
				String text=noticeText.getText().toString();
				com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/hospitaltip").withString("text",text).navigation(getActivity());
			}
		}
	}
}
