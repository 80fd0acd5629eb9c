/*
 * Shows a patient passed in through the intent for confirmation, and lets the doctor who created
 * that patient correct the name, phone and insurance details before the patient is submitted.
 * start() packs the patient and two flags into the intent. onCreate reads the flags, binds views
 * and listeners in initViews, then fills the fields in loadPatient, which also applies the
 * editable state. Insurance choices come back as a JSON string over EventBus into
 * onEventMainThread, which updates the shared patientType and yibaoCardNumber. saveChanges
 * validates the form, builds a fresh Patient and sends it through one of two endpoints. On success
 * the result is posted on EventBus and ActivityStack.finishBetween is called.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UpdateBussNameWithSignAction;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.event.PlaceholderEvent;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.http.PatientService;
import com.syteza.ngaridoctor.utils.IdCardFormatter;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientConfirmActivity extends SysFragmentActivity {

	/**
	 * Filled from the "justForLook" extra, which start() takes as its otherdepartment argument.
	 * When true, isEditable returns false, the header's right button is hidden and the save button
	 * only finishes.
	 */
	private boolean justForLook;

	// 相关的控件
	private LinearLayout backLayout;
	private TextView centerTip;
	private LinearLayout rightLayout;
	private ImageView topRightIcon;
	private TextView rightLabel;

	private SysEditText nameEdit;
	private SysEditText cardEdit;

	TextView idcardText;
	private TextView sexLabel;
	private TextView birthLabel;
	private SysEditText phoneEdit;

	private TextView yibaoAreaLabel;
	private TextView yibaoNumberText;

	/**
	 * Used only to format currentDate in initViews, as yyyy-MM-dd.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 当前系统日期
	 */
	private String currentDate;

	/**
	 * Replaced by the patient's type in loadPatient and by insurance events. saveChanges builds a
	 * HealthCard only when this is not "1", and then parses it with Integer.parseInt, so any other
	 * value must be an integer string.
	 */
	private String patientType = "1";

	/**
	 * 医保卡号
	 */
	private String yibaoCardNumber = "";

	// 患者新样例
	private Patient patient;
	/**
	 * Refers to the same object as patient at first. After a successful save, patient is replaced
	 * by the server copy while this one keeps the intent's copy; saveChanges copies its labels
	 * into the submitted patient.
	 */
	private Patient originalPatient;
	/**
	 * 是否修改了联系人信息
	 */
	private boolean modified = false;

	/**
	 * 姓名规则校验
	 */
	Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020]+$");
	/**
	 * 是否显示软键盘
	 */
	private boolean showSoftInput;

	/**
	 * The extra keys must match those read in onCreate and loadPatient. loadPatient reads the
	 * patient back with getSerializableExtra.
	 */
	public static void start(Context context, Patient patient, boolean otherdepartment, boolean showSoftInput) {
		Intent intent = new Intent(context, PatientConfirmActivity.class);
		intent.putExtra("patient", patient);
		intent.putExtra("justForLook", otherdepartment);
		intent.putExtra("isShowSoftInput", showSoftInput);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_appoint_activity_patientconfirm);
		// When the session refuses this screen, onCreate returns after setContentView, so no views
		// are bound, no patient is loaded and nothing is registered on EventBus.
		if (!AppSession.getInstance().isActivityAllowed(this)) {
			return;
		}

		justForLook = getIntent().getBooleanExtra("justForLook", false);
		// Defaults to true when the extra is absent.
		showSoftInput = getIntent().getBooleanExtra("isShowSoftInput", true);
		// initViews must run before loadPatient, because loadPatient and applyEditableState write
		// into the views it binds. Registering afterwards lets onEventMainThread receive insurance
		// strings.
		initViews();
		loadPatient();
		EventBus.getDefault().register(this);
		EventBus.getDefault().postSticky(new PlaceholderEvent());
	}

	/**
	 * 是否是本医生创建的患者即可以编辑
	 */
	private boolean isEditable() {
		// Read-only mode always wins. With a patient, editing is allowed only when its loginId
		// equals the current doctor's, so a null loginId means read-only. With no patient, editing
		// is allowed.
		if (justForLook) {
			return false;
		}

		if (patient != null) {
			if (patient.getLoginId() != null && patient.getLoginId().equals(AppSession.doctor.loginId)) {
				return true;
			}

			return false;
		}
		return true;
	}

	/**
	 * 修改界面的编辑状态
	 */
	private void applyEditableState() {
		// The ID card field is disabled in both branches, so its text only ever comes from the
		// patient record.
		cardEdit.setEnabled(false);

		if (!isEditable()) {
			nameEdit.setEnabled(false);
			nameEdit.setDelIconShow(false);
			nameEdit.setMaxLenthEnable(false);

			phoneEdit.setEnabled(false);

			findViewById(R.id.ll_yibaoka).setEnabled(false);
			findViewById(R.id.iv_yibao).setVisibility(View.GONE);

			// 字体颜色为浅灰色
			phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
			nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
			// 当不是主页插过来时。无法编辑
			if (!showSoftInput) {
				nameEdit.setFocusable(false);
				cardEdit.setFocusable(false);
				phoneEdit.setFocusable(false);
				nameEdit.setMaxLenthEnable(true);

			}
		} else {
			nameEdit.setDelIconShow(true);

			nameEdit.setEnabled(true);
			nameEdit.setMaxLenthEnable(true);
			phoneEdit.setEnabled(true);

			findViewById(R.id.ll_yibaoka).setEnabled(true);
			findViewById(R.id.iv_yibao).setVisibility(View.VISIBLE);

			// 字体颜色为黑色
			phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
			nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
			// 手动弹出软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so a hidden keyboard opens when the screen
			// is editable.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register and postSticky in onCreate, so the sticky placeholder does not
		// outlive this screen.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().removeStickyEvent(PlaceholderEvent.class);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		yibaoNumberText = (TextView) findViewById(R.id.tv_yibaonumber);
		idcardText = (TextView) this.findViewById(R.id.tv_IdcardText);
		centerTip = (TextView) this.findViewById(R.id.lblcenter);
		centerTip.setText(R.string.ngr_appoint_zhuanzhen_patientconfirmtip);

		backLayout = (LinearLayout) findViewById(R.id.llback);
		rightLayout = (LinearLayout) this.findViewById(R.id.llrigtht);
		rightLayout.setOnClickListener(mNoDoubleClickListener);
		topRightIcon = (ImageView) this.findViewById(R.id.iv_top_right);
		topRightIcon.setVisibility(View.VISIBLE);
		topRightIcon.setVisibility(View.GONE);
		rightLabel = (TextView) this.findViewById(R.id.lblright);
		rightLabel.setText(R.string.ngr_appoint_zhuanzhen_patientdetailtip);
		rightLabel.setTextColor(getResources().getColor(R.color.white));
		rightLabel.setVisibility(View.VISIBLE);

		nameEdit = (SysEditText) this.findViewById(R.id.et_name);
		nameEdit.setMaxLengthShow(false);
		cardEdit = (SysEditText) this.findViewById(R.id.et_card);
		yibaoAreaLabel = (TextView) this.findViewById(R.id.lblyibaoquyu);
		phoneEdit = (SysEditText) this.findViewById(R.id.et_phone);
		sexLabel = (TextView) this.findViewById(R.id.lbl_sex);
		birthLabel = (TextView) this.findViewById(R.id.tv_birth);

		// onClick has branches for llback, ll_yibaoka and btn_save. llrigtht is wired separately
		// above and has its own branch there.
		this.setClickableItems(new int[]{R.id.llback, R.id.ll_yibaoka, R.id.btn_save, R.id.ll_birth});

		this.setupListeners();

		currentDate = dateFormat.format(new Date());

		if (justForLook) {
			rightLayout.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_patient_confirm_tip)).setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 患者信息赋值以及一些条件的匹配
	 */
	private void loadPatient() {
		Intent intent = getIntent();

		// patient and originalPatient start out as the same object. With no extra, the method
		// returns before applyEditableState, leaving the fields empty and the ID card field
		// enabled.
		if (intent.getSerializableExtra("patient") != null) {
			patient = (Patient) intent.getSerializableExtra("patient");
			originalPatient = patient;
		}

		if (patient == null) {
			return;
		}
		// 是否可以编辑
		applyEditableState();

		nameEdit.setText(patient.getPatientName());
		// For guardians, only the text before the first '-' of the stored ID is shown, so "A-B"
		// shows "A". saveChanges later submits the full stored value instead of the field text.
		if (patient.guardianFlag) {
			idcardText.setText("监护人");
			if (patient.getIdcard() == null) {
				cardEdit.setText("");
			} else {
				cardEdit.setText(patient.getIdcard().split("-")[0]);
			}

		} else {
			if (patient.getIdcard() == null) {
				cardEdit.setText("");
			} else {
				// Setting 18 characters here fires the card watcher, which may write sex and the
				// untrimmed birthday before the lines below run.
				cardEdit.setText(patient.getIdcard());
			}
		}

		yibaoAreaLabel.setText(patient.getPatientTypeText());
		phoneEdit.setText(patient.getMobile());
		this.patientType = patient.getPatientType();// 赋值默认
		if ("1".equals(patient.getPatientSex())) {
			sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
		} else {
			sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
		}

		String birth = patient.getBirthday();
		String[] birtharr = null;

		// Only the text before the first space is kept, which drops any time part attached to the
		// birthday.
		if (!(StringUtils.isEmpty(birth)) && birth.contains(" ")) {
			birtharr = birth.split(" ");
			birth = birtharr[0];
		}

		// This runs after cardEdit.setText, so the trimmed birthday overwrites anything the card
		// watcher wrote.
		birthLabel.setText(birth);
	}

	/**
	 * 医保相关的eventbus
	 */
	public void onEventMainThread(String cardNumber) {
		if (cardNumber != null) {
			JSONObject job;
			try {
				job = new JSONObject(cardNumber);
				if (!StringUtils.isEmpty(job.getString("number"))) {
					yibaoNumberText.setVisibility(View.VISIBLE);
					yibaoNumberText.setText(job.getString("number"));
					yibaoCardNumber = job.getString("number");
				} else {
					// INVISIBLE keeps the number's space in the layout while clearing both the
					// shown text and the stored card number.
					yibaoNumberText.setVisibility(View.INVISIBLE);
					yibaoCardNumber = "";
					yibaoNumberText.setText(yibaoCardNumber);
				}

				yibaoAreaLabel.setText(job.getString("yibaoquyu"));
				// A missing or JSON-null "patienttype" keeps the previous type.
				if (!job.isNull("patienttype")) {
					patientType = job.getString("patienttype");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 各种项的点击事件
	 */
	private void setupListeners() {
		// Gaining focus shows the delete icon only when the screen is editable. Losing focus hides
		// it and checks the name against letters, CJK characters and spaces. An empty name fails
		// the + in the pattern. A failed check only shows a toast and blocks nothing; saveChanges
		// repeats the check.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isEditable()) {
					nameEdit.setDelIconShow(true);
				}

				if (hasFocus == false) {
					nameEdit.setDelIconShow(false);
					String enteredName = nameEdit.getText().toString();
					Matcher nameMatcher = namePattern.matcher(enteredName);
					if (!nameMatcher.matches()) {
						ToastHelper.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
					}
				}
				nameEdit.refreshState();
			}
		});

		cardEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String IDCardNumber = cardEdit.getText().toString();

				// The watcher fires on every change but acts only at exactly 18 characters. A
				// lowercase x is upper-cased and written back, which re-enters this watcher with
				// the uppercase text. That second pass runs the validation.
				if (IDCardNumber.length() == 18) {

					if (IDCardNumber.length() == 18 && IDCardNumber.contains("x")) {
						IDCardNumber = IDCardNumber.replace("x", "X");
						cardEdit.setText(IDCardNumber);
					} else {
						String errorInfo = IdCardFormatter.validate(IDCardNumber);

						if (!errorInfo.equals("")) {
							ToastHelper.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
						} else {

							// On a valid ID, sex and birthday are refreshed from the patient
							// record, not derived from the card digits.
							if ("1".equals(patient.getPatientSex())) {
								sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
							} else {
								sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
							}

							birthLabel.setText(patient.getBirthday());
						}
					}
				} else {
					return;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
			}
		});

		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isEditable()) {
					phoneEdit.setDelIconShow(true);
				}
				if (hasFocus == false) {
					phoneEdit.setDelIconShow(false);
					String phone = phoneEdit.getText().toString();
					// Any length other than 11 only shows a toast. saveChanges enforces the same
					// length before submitting.
					if (phone.length() != 11) {
						ToastHelper.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
					}
				}
				phoneEdit.refreshState();
			}
		});

	}

	private void closeActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// closeActivity finishes the screen, and the key is still passed on to super.
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llback) {
			closeActivity();
		} else if (id == R.id.btn_save) {
			// In read-only mode the save button closes the screen without validating or
			// submitting.
			if (justForLook) {
				finish();
				return;
			}
			saveChanges();
		} else if (id == R.id.ll_yibaoka) {
			Intent intent = new Intent(this, YibaoCardActivity.class);
			intent.putExtra("patienttypestr", yibaoAreaLabel.getText().toString());
			intent.putExtra("patienttype", patientType);
			// The card number is only sent when one has been set, either by an insurance event or
			// earlier on this screen.
			if (!StringUtils.isEmpty(yibaoCardNumber)) {
				intent.putExtra("cardnumber", yibaoCardNumber);
			}
			startActivity(intent);
		} else if (id == R.id.llrigtht) {
			openPatientDetail();
		}

	}

	/**
	 * 保存患者信息的修改
	 */
	private void saveChanges() {
		// Checks run in this order: name, ID card, patient status, phone. Each failure shows its
		// message and returns before the loading dialog appears. The ID check uses the field text
		// even for guardians.
		Patient submitPatient = new Patient();
		submitPatient.setMpiId(patient.getMpiId());
		String idcard = cardEdit.getText().toString();
		String name = nameEdit.getText().toString();
		String mobile = phoneEdit.getText().toString();
		String errorInfo = IdCardFormatter.validate(idcard);
		String patienttypetext = yibaoAreaLabel.getText().toString();
		Matcher nameMatcher = namePattern.matcher(name);

		// 姓名校验
		if (!nameMatcher.matches() || "".equals(name)) {
			ToastHelper.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
			nameEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			return;
		}
		// 身份证校验
		if (!(errorInfo.equals("")) || "".equals(idcard)) {// 不符合
			// For editable patients the doctor is sent back to the field. Otherwise a dialog
			// explains that the patient must add an ID card first.
			if (isEditable()) {
				ToastHelper.show(getResources().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
				cardEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				ConfirmDialog.show(getActivity(), "该患者还未填写身份证信息，您可联系患者添加身份证信息后再发起业务申请。", null);
			}
			return;
		}
		// Only status 1 may be submitted.
		if (patient.getStatus() != 1) {
			ToastHelper.showMessage("患者状态不可用");
			return;
		}

		if (patient.guardianFlag) {
			idcard = patient.getIdcard();
		}
		// 手机号校验
		if (mobile.length() != 11 || "".equals(mobile)) {
			ToastHelper.show(getResources().getString(R.string.ngr_appoint_phonenumber_format_error), Toast.LENGTH_SHORT);
			phoneEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			return;
		}
		// modified only decides whether a success toast appears. It compares against the current
		// patient, which is the intent's copy before any save.
		if (!name.equals(patient.getPatientName()) || !idcard.equals(patient.getIdcard()) || !patienttypetext.equals(patient.getPatientTypeText()) || !mobile.equals(patient.getMobile())) {
			modified = true;
		}

		// This flag picks the endpoint. A patient with no ID card on record goes through
		// perfectPatientInfo in updatePatient; all others go through UpdateBussNameWithSignAction
		// in submitPatient.
		boolean oldidcard = StringUtils.isEmpty(patient.getIdcard());
		submitPatient.setPatientType(patientType);
		if (!StringUtils.isEmpty(yibaoCardNumber)) {
			submitPatient.setCardId(yibaoCardNumber);
		}
		submitPatient.setPatientTypeText(yibaoAreaLabel.getText().toString());
		submitPatient.setIdcard(idcard);
		submitPatient.setMobile(mobile);
		submitPatient.setLabels(originalPatient.getLabels());
		submitPatient.setPatientName(name);
		String birth = birthLabel.getText().toString();

		// Sex is read back from the label: the boy string gives "1", and any other text gives "2".
		String sex = sexLabel.getText().toString();
		if (sex.equals(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy))) {
			submitPatient.setPatientSex("1");
		} else {
			submitPatient.setPatientSex("2");
		}
		submitPatient.setBirthday(birth);

		List<HealthCard> healthCards = new ArrayList<>();
		String yibaoNum = yibaoNumberText.getText().toString();
		// 如果是院内患者且填写了健康卡号时
		if (!"1".equals(patientType) && !StringUtils.isEmpty(yibaoNum)) {
			HealthCard card = new HealthCard();
			card.setCardType("2");// 就诊卡
			card.setMpiId(patient.getMpiId());
			card.setCardId(yibaoNum);
			card.setCardOrgan(Integer.parseInt(patientType));
			healthCards.add(card);
		}
		submitPatient.setHealthCards(healthCards);
		// Every success, error and failure callback below dismisses this dialog.
		LoadingDialog.show(this);
		if (oldidcard) {
			updatePatient(submitPatient);
		} else {
			submitPatient(submitPatient);
		}

	}

	/**
	 * The parameter shadows the field, so the callbacks use PatientConfirmActivity.this.patient to
	 * reach the screen's patient.
	 */
	private void updatePatient(Patient patient) {
		ApiClient.getInstance().create(PatientService.class)
				.perfectPatientInfo(patient, 88)
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new RxObserver() {
					@Override
					public void onNext(@NonNull Object o) {
						handleSuccess((Patient) o);
					}

					public void handleSuccess(@NonNull Patient patient) {
						// The server's copy replaces the field before it is posted, so listeners
						// and openPatientDetail see the updated record.
						PatientConfirmActivity.this.patient = patient;
						LoadingDialog.dismiss();
						EventBus.getDefault().post(PatientConfirmActivity.this.patient);
						ActivityStack.finishBetween(SelectPatientActivity.class, PatientConfirmActivity.class);
						if (modified) {
							ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						// On error, sex and birthday are restored from the unchanged patient, and
						// the ID field is cleared. At zero length the card watcher returns at
						// once.
						if ("1".equals(PatientConfirmActivity.this.patient.getPatientSex())) {
							sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexboy));
						} else {
							sexLabel.setText(getResources().getString(R.string.ngr_appoint_zhuanzhen_sexgirl));
						}

						birthLabel.setText(PatientConfirmActivity.this.patient.getBirthday());
						cardEdit.setText("");
						ToastHelper.showMessage(e.getMessage());
						LoadingDialog.dismiss();
					}
				});

	}

	private void submitPatient(Patient patient) {

		UpdateBussNameWithSignAction action = new UpdateBussNameWithSignAction(this, patient);
		action.setSuccessListener(new ResponseHandler.SuccessListener() {

			@Override
			public void processSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.dismiss();
				// Success is detected by searching the raw text for "code":200 rather than by
				// parsing it. If the body fails to parse, the previous patient is still posted and
				// the chain still finishes.
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					// 获取提交成功的数据
					JSONObject resultJson = null;
					try {
						JSONObject jobj = new JSONObject(responseInfo.result);
						resultJson = jobj.getJSONObject("body");
						PatientConfirmActivity.this.patient = (Patient) JsonUtils.fromJson(resultJson.toString(), Patient.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					EventBus.getDefault().post(PatientConfirmActivity.this.patient);
					ActivityStack.finishBetween(SelectPatientActivity.class, PatientConfirmActivity.class);
					if (modified) {
						ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_modifysuccess), Toast.LENGTH_SHORT);
					}

				} else {
					JSONObject obj = null;
					try {
						obj = new JSONObject(responseInfo.result);

						// Non-200 replies show the server's "msg". If that key is missing, the
						// exception is only logged and no message appears.
						ToastHelper.show(obj.getString("msg"), Toast.LENGTH_SHORT);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
		action.setFailureListener(new ResponseHandler.FailureListener() {

			@Override
			public void processFail(int errorNo, String msg) {
				// On transport failure the dialog is dismissed and no message is shown.
				LoadingDialog.dismiss();
			}

		});
		action.execute();
	}

	/**
	 * 跳转到患者详细信息页
	 */
	private void openPatientDetail() {
		// Uses the current patient's mpiId, which reflects the server copy after a successful
		// save.
		PatientAvatarLoader.startPatientInfo(this, patient.getMpiId(), false);

	}

	@Override
	public Object getInstanceParam(Object instanceParam) {
		return null;
	}

	@Override
	public void handle(View view, Object tag) {

	}
}
