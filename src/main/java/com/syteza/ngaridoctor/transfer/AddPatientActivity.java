/*
 * Collects a patient's ID card number, name, phone and medical insurance card on one form, submits
 * the patient, and posts the saved result over EventBus. Typing a 15- or 18-character ID card
 * number parses sex and birthday locally and starts a server search. A single matching patient
 * owned by the current doctor is filled in directly; any other result goes through
 * PatientSelectDialog. Insurance card data arrives as a JSON string event from YibaoCardActivity.
 * Saving validates the form, builds a Patient with a health card list, and picks one of three
 * submit paths from fromSignPage and whether a found patient was selected.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.PatientSignRequest;
import com.syteza.ngaridoctor.action.UpdateBussNameWithSignAction;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.http.response_legency.GetOrUpdatePatientToSignResponse;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.selector.PatientSelectDialog;
import com.syteza.ngaridoctor.transfer.http.PatientService;
import com.syteza.ngaridoctor.utils.IdCardFormatter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加患者
 */
@Route(path = "/transfer/addpatient")
public class AddPatientActivity extends SysFragmentActivity {
    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }

    @Override
    public void handle(View view, Object o) {
    }

    private TextView titleView;

    private TextView yibaoAreaView;

    private TextView yibaoNumberView;

    private TextView sexView;

    private TextView birthView;

    private LinearLayout rightLayout;

    private LinearLayout yibaoCardLayout;

    private LinearLayout backLayout;

    private SysEditText cardEdit;

    private SysEditText nameEdit;

    private SysEditText phoneEdit;

    private Button saveButton;

    private ImageView yibaoIcon;

    // 查询出的患者
    private Patient foundPatient = null;
    /**
     * Row that reopens the patient selector; it is visible only while a search result is waiting
     * for the doctor to choose.
     */
    View selectDialogView;

    /**
     * Latest search result list; the selector shows it, and a failed search sets it to null.
     */
    ArrayList<DoctorFoundPatient> foundPatients;

    /**
     * Recreated each time the selector is shown and cleared on each search response, so onClick
     * only reopens the dialog for the current result.
     */
    PatientSelectDialog patientSelectDialog;

    String searchKeyword;
    /**
     * Observer of the search that is still running. It is set in onSubscribe and cleared on
     * response or error, so a newer search can dispose an older unfinished one.
     */
    RxObserver<?> searchSubscriber;

    /**
     * Across this class, "1" is the type for which save attaches no health card and the sign page
     * asks for no insurance number. The insurance card event or a filled-in patient replaces it.
     */
    private String patientType = "1";
    /**
     * Read once from the intent. It selects submitPatientForSign over submitPatient and is
     * forwarded to YibaoCardActivity.
     */
    private boolean fromSignPage;
    /**
     * Insurance card number from the card event or from a filled-in patient. It is sent back to
     * YibaoCardActivity as "cardnumber" and copied into the patient's card id on save.
     */
    private String cardNumber = "";

    /**
     * Accepts one or more ASCII letters, CJK ideographs in U+4E00–U+9FA5, or spaces; e.g. "Li
     * Ming" matches, while "Li2" and "" do not.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020]+$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_patientadd);

        // Stops setup when the session refuses this activity, so views stay unbound and the fresh
        // Patient and EventBus registration are skipped.
        if (!AppSession.getInstance().isActivityAllowed(this)) return;

        readIntentExtras();

        initViews();

        // Starts with an empty Patient. The ID card watcher sets it to null on any edit, and
        // savePatient then creates a new one.
        patient = new Patient();
        // Registration lets onEventMainThread receive String events such as the card data from the
        // insurance card screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void readIntentExtras() {
        fromSignPage = getIntent().getBooleanExtra("fromSignPage", false);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        yibaoIcon = (ImageView) findViewById(R.id.iv_yibao);
        saveButton = (Button) findViewById(R.id.btn_save);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_appoint_zhuanzhen_addpatient);
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);
        yibaoCardLayout = (LinearLayout) findViewById(R.id.ll_yibaoka);
        cardEdit = (SysEditText) findViewById(R.id.et_card);
        nameEdit = (SysEditText) findViewById(R.id.et_name);
        phoneEdit = (SysEditText) findViewById(R.id.et_phone);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthView = (TextView) findViewById(R.id.tv_birth);
        yibaoAreaView = (TextView) findViewById(R.id.lblyibaoquyu);
        yibaoNumberView = (TextView) findViewById(R.id.tv_yibaonumber);
        selectDialogView = findView(R.id.ll_show_select_dialog);
        // Routes clicks on these three views to onClick; the back row is wired separately through
        // mNoDoubleClickListener.
        setClickableItems(new int[]{R.id.ll_yibaoka, R.id.btn_save, R.id.ll_show_select_dialog});
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String cardNo = cardEdit.getText().toString();
                // Any edit discards the previously found or filled patient, so a save cannot reuse
                // a record that belongs to a different ID number.
                foundPatient = null;
                patient = null;

                // Only 15- or 18-character input goes on; every other length returns before
                // parsing or searching.
                if (cardNo.length() == 18 || cardNo.length() == 15) {
                    // A lowercase x in an 18-character number is rewritten to uppercase and this
                    // pass returns. The next pass sees "X" and continues through the checks below.
                    if (cardNo.length() == 18 && cardNo.contains("x")) {
                        // 替换后会再次触发本回调
                        cardEdit.setText(cardNo.replace("x", "X"));
                        return;
                    } else {
                        // checkIdCard returns "" for an accepted number and a non-empty message
                        // otherwise. An 18-character failure shows a toast but still goes on to
                        // parsing; a 15-character failure returns silently.
                        String card = IdCardFormatter.checkIdCard(cardNo);
                        if (!card.equals("") && cardNo.length() == 18) {
                            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
                        }
                        if (!card.equals("") && cardNo.length() == 15) {
                            return;
                        }
                    }
                } else {
                    return;
                }

                // A null parse result stops here. Otherwise the sex and birthday shown come from
                // the number, and the same text starts a search for existing patients.
                IdCardFormatter.IdCardInfo cardInfo = IdCardFormatter.parseInfo(cardNo);
                if (cardInfo == null) {
                    return;
                } else {
                    sexView.setText(cardInfo.getSex());
                    birthView.setText(cardInfo.getBirthday());

                    searchPatient(cardNo);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon is offered only when patient is null or belongs to the current
                // doctor's login.
                if (hasFocus && isEditablePatient(patient)) {
                    nameEdit.setDelIconShow(true);
                }
                // On focus loss the name is checked against namePattern and a mismatch shows a
                // toast. The text is kept; savePatient rejects it later.
                if (!hasFocus) {
                    nameEdit.setDelIconShow(false);
                    String nameString = nameEdit.getText().toString();
                    boolean nameBoolean = namePattern.matcher(nameString).matches();
                    if (!nameBoolean) {
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }
                }
                nameEdit.refreshState();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isEditablePatient(patient)) {
                    phoneEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    phoneEdit.setDelIconShow(false);
                    String number = phoneEdit.getText().toString();
                    // Only the length is checked here: anything other than exactly 11 characters,
                    // empty included, gets a toast.
                    if (number.length() != 11) {
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
                    }
                }
                phoneEdit.refreshState();
            }
        });

        cardEdit.setMaxLengthShow(false);
        nameEdit.setMaxLengthShow(false);
        phoneEdit.setMaxLengthShow(false);
    }

    /**
     * 接收医保卡信息
     */
    public void onEventMainThread(String event) {
        // EventBus delivers every posted String to this method on the main thread, so the JSON
        // parse below runs for each such event.
        if (event != null) {
            try {
                // Expects "number", "yibaoquyu" and an optional "patienttype". getString throws
                // JSONException when "number" or "yibaoquyu" is missing; the exception is caught
                // below, and the fields after the failing read stay unchanged.
                JSONObject yibaoCardJson = new JSONObject(event);
                // A non-empty number is shown and kept in cardNumber. An empty one hides the view
                // and clears cardNumber.
                if (!StringUtils.isEmpty(yibaoCardJson.getString("number"))) {
                    yibaoNumberView.setVisibility(View.VISIBLE);
                    yibaoNumberView.setText(yibaoCardJson.getString("number"));
                    cardNumber = yibaoCardJson.getString("number");
                } else {
                    yibaoNumberView.setVisibility(View.INVISIBLE);
                    cardNumber = "";
                    yibaoNumberView.setText(cardNumber);
                }
                yibaoNumberView.setText(yibaoCardJson.getString("number"));
                yibaoAreaView.setText(yibaoCardJson.getString("yibaoquyu"));
                // patientType keeps its previous value when the key is absent or JSON null.
                if (!yibaoCardJson.isNull("patienttype")) {
                    patientType = yibaoCardJson.getString("patienttype");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_yibaoka) {
            // Passes the current area text, type and card number so the card screen opens
            // prefilled; its result comes back as a String event.
            Intent intent1 = new Intent(this, YibaoCardActivity.class);
            intent1.putExtra("patienttypestr", yibaoAreaView.getText()
                    .toString());
            intent1.putExtra("patienttype", patientType);
            intent1.putExtra("fromSignPage", fromSignPage);
            if (!StringUtils.isEmpty(cardNumber)) {
                intent1.putExtra("cardnumber", cardNumber);
            }
            startActivity(intent1);

        } else if (id == R.id.btn_save) {
            savePatient();
        } else if (id == R.id.llback) {
            finish();
        } else if (id == R.id.ll_show_select_dialog) {
            // The dialog exists only after a search produced a result that was not filled in
            // automatically; before that the row is hidden.
            if (patientSelectDialog != null) {
                patientSelectDialog.showIfHidden();
            }

        }
    }

    private void savePatient() {
        // On the sign page, a patient type other than "1" needs an insurance number. When the
        // shown number is empty, the doctor is sent to the card screen and nothing is submitted.
        if (fromSignPage && !patientType.equals("1") && StringUtils.isEmpty(this.yibaoNumberView.getText().toString())) {
            ConfirmDialog.showConfirm(this, getString(R.string.ngr_appoint_patient_sign_lack_of_healthcard_No), new DialogClickListener() {
                @Override
                public void onConfirm() {
                    Intent intent1 = new Intent(AddPatientActivity.this, YibaoCardActivity.class);
                    intent1.putExtra("patienttypestr", yibaoAreaView.getText()
                            .toString());
                    intent1.putExtra("patienttype", patientType);
                    intent1.putExtra("fromSignPage", true);
                    if (!StringUtils.isEmpty(cardNumber)) {
                        intent1.putExtra("cardnumber", cardNumber);
                    }
                    startActivity(intent1);
                }
            });
            return;
        }


        // Validation runs in the order name, ID card, phone. The first failing field gets a toast,
        // focus and a keyboard toggle, and the save stops.
        String idCard = cardEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String idCardNo = IdCardFormatter.checkIdCard(idCard);
        String typeString = yibaoAreaView.getText().toString();

        boolean nameBoolean = namePattern.matcher(name).matches();

        // An empty name already fails namePattern, because the pattern needs at least one
        // character.
        if (!nameBoolean || "".equals(name)) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        // Uses the same acceptance rule as the watcher: a non-empty checkIdCard message or an
        // empty field rejects the save.
        if (!idCardNo.equals("") || "".equals(idCard)) {

            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
            cardEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        if (phone.length() != 11 || "".equals(phone)) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
            phoneEdit.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        // patient is null after any ID edit. Otherwise it is the found patient, so its server
        // fields such as mpiId carry over while the form values overwrite the rest.
        if (patient == null) {
            patient = new Patient();
        }

        if (!StringUtils.isEmpty(idCard)) {
            patient.setIdcard(idCard);
        }

        IdCardFormatter.IdCardInfo cardInfo = IdCardFormatter.parseInfo(idCard);
        if (cardInfo != null) {
            cardInfo.getBirthday();
            cardInfo.getSex();
        }

        if (!StringUtils.isEmpty(cardNumber)) {
            patient.setCardId(cardNumber);
        }

        patient.setMobile(phone);
        patient.setPatientName(name);
        patient.setPatientTypeText(typeString);
        patient.setPatientType(patientType);
        patient.setPatientTypeText(yibaoAreaView.getText().toString());
        String birthday = birthView.getText().toString();
        // Sex comes from the displayed text: "1" when it equals the boy string, "2" for anything
        // else, including empty text when no ID was parsed.
        if (sexView.getText().toString().equals(getString(R.string.ngr_appoint_zhuanzhen_sexboy))) {
            patient.setPatientSex("1");
        } else {
            patient.setPatientSex("2");
        }
        patient.setBirthday(birthday);
        patient.setPatientType(patientType);
        // The list is always set, possibly empty, and gets one card only when the type is not "1"
        // and a number is shown. Example: patientType "3" and number "A1" give one card with type
        // "2", organ 3 and id "A1". patientType must parse as an integer here, or parseInt throws
        // NumberFormatException.
        List<HealthCard> healthCards = new ArrayList<HealthCard>();
        String number = yibaoNumberView.getText().toString();
        if (!patientType.equals("1") && !StringUtils.isEmpty(number)) {
            HealthCard card = new HealthCard();
            card.setCardType("2");
            if (patient.getMpiId() != null) {
                card.setMpiId(patient.getMpiId());
            }
            card.setCardId(number);
            card.setCardOrgan(Integer.parseInt(patientType));
            healthCards.add(card);
        }

        patient.setHealthCards(healthCards);

        // The loading dialog is shown before dispatch, and each submit path's callbacks dismiss
        // it.
        LoadingDialog.show(AddPatientActivity.this);
        // fromSignPage selects the sign request. Otherwise submitPatient chooses between create
        // and update by foundPatient.
        if (!fromSignPage) {
            submitPatient();
        } else {
            submitPatientForSign();
        }

        // The statistic is recorded as soon as the request is sent, whether or not it later
        // succeeds.
        EventStatistics.onEvent(AddPatientActivity.this, "NRD_Patient_AddNewPatient");

    }

    /**
     * Non-cancelable dialog whose single OK button dismisses it; it shows the server message for
     * code 609.
     */
    private void showMessageDialog(String string) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(string);
        builder.setCancelable(false).setPositiveButton(R.string.ngr_appoint_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 从签约页面进入时提交患者
     */
    private void submitPatientForSign() {
        // Sends the patient built by savePatient. Success is detected by searching the raw
        // response text for "\"code\":200" rather than by parsing it.
        PatientSignRequest action = new PatientSignRequest(this, patient);
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                LoadingDialog.dismiss();
                try {
                    if (response.result.indexOf("\"code\":200") != -1) {
                        ObjectMapper mapper = Config.objectMapper;
                        try {
                            // Sets the date format on the shared Config.objectMapper, so the
                            // setting stays in place for every other use of that mapper.
                            mapper.setDateFormat(new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss"));
                            // If parsing throws, the exception is printed and the locally built
                            // patient is posted as the result instead.
                            GetOrUpdatePatientToSignResponse responseObj = mapper.readValue(response.result, GetOrUpdatePatientToSignResponse.class);
                            patient = responseObj.getBody().patient;
                            patient.setHealthCard(responseObj.getBody().healthCard);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Subscribers receive the patient first, then ActivityStack.finishBetween
                        // is called with SelectPatientActivity and this class.
                        EventBus.getDefault().post(patient);
                        ActivityStack.finishBetween(SelectPatientActivity.class, AddPatientActivity.class);
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_addsuccess), Toast.LENGTH_SHORT);
                    } else {
                        // For non-200 results, code 609 shows the server "msg" in a dialog and
                        // other codes show a generic failure toast. JSON that cannot be read is
                        // only printed.
                        JSONObject obj = new JSONObject(response.result);
                        if (obj.getInt("code") == 609) {
                            showMessageDialog(new JSONObject(response.result).getString("msg"));
                        } else {
                            ToastHelper.showShort(getString(R.string.ngr_appoint_operation_failed));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorno, String errormsg) {
                LoadingDialog.dismiss();
                // Every transport failure is reported as a network timeout, whatever errorno
                // holds.
                ToastHelper.show(getString(R.string.ngr_appoint_network_timeout), Toast.LENGTH_SHORT);
            }
        });
        action.sendRequest();
    }

    /**
     * 保存患者
     */
    private void submitPatient() {
        // With no found patient, the save-or-update service is called with the doctor id and 88.
        // Otherwise UpdateBussNameWithSignAction updates the selected patient.
        if (foundPatient == null) {
            ApiClient.getInstance().create(PatientService.class).saveOrUpdatePatientInfo(this.patient, AppSession.Doctor2.getDoctorId(), 88).compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver<Patient>() {

                @Override
                public void onNext(Patient value) {
                    handlePatient(value);
                }

                @Override
                public void onError(Throwable t) {
                    LoadingDialog.dismiss();
                    // Only ResponeThrowable gets a toast: code 609 shows its message and other
                    // codes a generic one. Any other throwable only dismisses loading.
                    if (t instanceof ExceptionHandle.ResponeThrowable) {
                        if (((ExceptionHandle.ResponeThrowable) t).code == 609) {
                            ToastHelper.show(t.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            ToastHelper.showShort(getString(R.string.ngr_appoint_operation_failed));
                        }
                    }
                }

                // Replaces patient with the server's copy before posting it and calling
                // finishBetween.
                public void handlePatient(Patient p) {
                    LoadingDialog.dismiss();
                    patient = p;
                    EventBus.getDefault().post(patient);
                    ActivityStack.finishBetween(SelectPatientActivity.class, AddPatientActivity.class);
                    ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_addsuccess), Toast.LENGTH_SHORT);
                }
            });
        } else {

            UpdateBussNameWithSignAction action = new UpdateBussNameWithSignAction(AddPatientActivity.this, patient);
            action.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> response) {
                    LoadingDialog.dismiss();
                    // Uses the same substring check for success. The "body" object becomes the
                    // Patient; if parsing throws, the local patient is posted.
                    if (response.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            JSONObject body = jsonObject.getJSONObject("body");

                            patient = JsonUtils.fromJson(body.toString(), Patient.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(patient);
                        ActivityStack.finishBetween(SelectPatientActivity.class, AddPatientActivity.class);
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_addsuccess), Toast.LENGTH_SHORT);
                    } else {
                        // For a non-200 result, the server "msg" is shown as a toast.
                        try {
                            ToastHelper.show(new JSONObject(response.result).getString("msg"), Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            action.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorno, String errormsg) {
                    // A failure only dismisses loading; no message is shown.
                    LoadingDialog.dismiss();
                }
            });
            action.execute();
        }
    }

    /**
     * True for null, meaning a new patient, or for a patient whose loginId equals the current
     * doctor's; a patient with a null loginId counts as not editable.
     */
    private boolean isEditablePatient(Patient p) {
        return p == null || (p.getLoginId() != null && p.getLoginId().equals(AppSession.Doctor2.loginId));
    }

    /**
     * 查询患者
     */
    private void searchPatient(String cardNo) {
        if (cardNo.equals("")) {
            return;
        }
        this.searchKeyword = cardNo;
        // Disposing an unfinished earlier search means only the latest card number's results reach
        // the form. The lifecycle binding stops delivery once the activity is destroyed.
        if (searchSubscriber != null && !(searchSubscriber.disposable.isDisposed())) {
            searchSubscriber.disposable.dispose();
        }
        ApiClient.getInstance().create(PatientService.class).findPatientByIdcard(cardNo, AppSession.Doctor2.doctorId).compose(RxSchedulers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver<ResponseWraper<ArrayList<DoctorFoundPatient>>>() {
            public void handleResponse(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> t) {
                // Dropping the old selector here keeps a stale dialog from being reopened.
                foundPatients = t.body;
                searchSubscriber = null;
                patientSelectDialog = null;

                if (CollectionUtils.isNotEmpty(foundPatients)) {
                    // Exactly one result owned by this doctor is filled in without asking. A
                    // single foreign result or several results go to the selector.
                    if (foundPatients.size() == 1) {
                        if (isEditablePatient(foundPatients.get(0).patient)) {
                            selectDialogView.setVisibility(View.GONE);
                            fillPatient(foundPatients.get(0));
                        } else {
                            showPatientSelector();
                        }
                    } else {
                        showPatientSelector();
                    }
                } else {
                    // With no match, every field is re-enabled so the doctor can enter a new
                    // patient.
                    findViewById(R.id.ll_yibaoka).setEnabled(true);
                    phoneEdit.setEnabled(true);
                    nameEdit.setEnabled(true);
                    nameEdit.setDelIconShow(true);
                    nameEdit.setMaxLenthEnable(true);
                    cardEdit.setEnabled(true);
                    cardEdit.setDelIconShow(true);
                    yibaoIcon.setVisibility(View.VISIBLE);
                    selectDialogView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                // On error, the search state is cleared and the selector row is hidden; the form
                // keeps what was typed.
                searchSubscriber = null;
                foundPatients = null;
                patientSelectDialog = null;
                selectDialogView.setVisibility(View.GONE);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                // Stores this observer so the next searchPatient call can dispose it.
                searchSubscriber = this;
            }

            @Override
            public void onNext(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> value) {
                handleResponse(value);
            }
        });
    }

    private void showPatientSelector() {

        // The row is made visible so the dialog can be reopened from onClick after it is closed.
        selectDialogView.setVisibility(View.VISIBLE);
        patientSelectDialog = new PatientSelectDialog(getActivity());
        patientSelectDialog.setListener(new PatientSelectDialog.PatientSelectListener() {

            @Override
            public void onSure(DoctorFoundPatient patient) {
                fillPatient(patient);
            }

            @Override
            public void onCancel() {
                findViewById(R.id.ll_yibaoka).setEnabled(true);
                phoneEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                nameEdit.setDelIconShow(true);
                nameEdit.setMaxLenthEnable(true);
                cardEdit.setEnabled(true);
                cardEdit.setDelIconShow(true);
                yibaoIcon.setVisibility(View.VISIBLE);
                // Cancel drops both references, so savePatient builds a new Patient and
                // submitPatient takes the create path.
                foundPatient = patient = null;
            }

        });

        patientSelectDialog.showPatients(foundPatients);
    }

    private void fillPatient(DoctorFoundPatient doctorFoundPatient) {
        hideSoftKeyBoard(cardEdit);
        // Both fields point to the same object, so savePatient edits the found record and
        // submitPatient takes the update path.
        foundPatient = patient = doctorFoundPatient.patient;
        // Reset so a previous patient's card number is not carried over; it is replaced below only
        // when the found patient has a health card id.
        cardNumber = "";

        // A patient from another login gets its phone, name and card row locked and grayed. The
        // doctor's own patients stay editable.
        if (!isEditablePatient(patient)) {
            phoneEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setMaxLenthEnable(false);
            nameEdit.setDelIconShow(false);
            findViewById(R.id.ll_yibaoka).setEnabled(false);
            yibaoIcon.setVisibility(View.GONE);

            cardEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        } else {
            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setDelIconShow(true);
            nameEdit.setMaxLenthEnable(false);
            findViewById(R.id.ll_yibaoka).setEnabled(true);
            yibaoIcon.setVisibility(View.VISIBLE);

            cardEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
        }

        if (patient.getHealthCard() != null && !StringUtils.isEmpty(patient.getHealthCard().getCardId())) {
            yibaoNumberView.setVisibility(View.VISIBLE);
            cardNumber = patient.getHealthCard().getCardId();
            yibaoNumberView.setText(cardNumber);

        } else {
            yibaoNumberView.setVisibility(View.INVISIBLE);
            yibaoNumberView.setText(cardNumber);
        }
        // The type comes from the record, so a value other than "1" makes save attach a health
        // card.
        patientType = patient.getPatientType();

        // Only non-null values from the record overwrite the form fields.
        if (patient.getMobile() != null) {
            phoneEdit.setText(patient.getMobile());
        }

        if (patient.getPatientName() != null) {
            nameEdit.setText(patient.getPatientName());
        }

        if (patient.getPatientTypeText() != null) {
            yibaoAreaView.setText(patient.getPatientTypeText());
        }
        // The ID field is locked in both cases, because the filled record belongs to this number.
        cardEdit.setEnabled(false);
        cardEdit.setDelIconShow(false);
    }

    /**
     * 患者信息请求失败回调
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorno, String errormsg) {

        }
    };


    /**
     * 患者信息请求成功回调
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        // On code 200 the "body" becomes both patient and foundPatient, and the card number, type,
        // phone, name and area are refreshed. Unlike fillPatient, it does not change which fields
        // are enabled.
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            if (response.result.indexOf("\"code\":200") != -1) {
                patient = null;
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    JSONObject body = jsonObject.getJSONObject("body");
                    patient = JsonUtils.fromJson(body.toString(), Patient.class);
                    foundPatient = patient;
                    cardNumber = "";
                    if (patient.getHealthCard() != null && !StringUtils.isEmpty(patient.getHealthCard().getCardId())) {
                        yibaoNumberView.setVisibility(View.VISIBLE);
                        cardNumber = patient.getHealthCard().getCardId();
                        yibaoNumberView.setText(cardNumber);
                    } else {
                        yibaoNumberView.setVisibility(View.INVISIBLE);
                    }
                    patientType = patient.getPatientType();

                    if (patient.getMobile() != null) {
                        phoneEdit.setText(patient.getMobile());
                    }
                    if (patient.getPatientName() != null) {
                        nameEdit.setText(patient.getPatientName());
                    }
                    if (patient.getPatientTypeText() != null) {
                        yibaoAreaView.setText(patient.getPatientTypeText());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * The record that savePatient fills and submits. It is null after any ID card edit and is the
     * same object as foundPatient once a patient is filled in.
     */
    private Patient patient;
}
