/*
 * Lets a doctor register a patient from an ID card number, name and phone, reusing an existing
 * patient record when the card matches one. A complete card number fills sex and birthday from the
 * card and starts a lookup; one editable match fills the form directly, while a non-editable match
 * or several matches open a selection dialog. A JSON string received through EventBus in
 * onEventMainThread sets the health card number and patient type code that saving later uses.
 * Saving checks card, name and phone in that order, builds a Patient from the form and, on
 * success, posts an AddLabelEvent. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Dialog;
import android.content.Context;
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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.patient.widget.SelectPatientDialog;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.IdCardFormatter;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPatientAddActivity extends SysFragmentActivity {
    /**
     * Matches from the last card lookup; showFoundPatientDialog lists them, and they are cleared
     * when a lookup fails.
     */
    ArrayList<DoctorFoundPatient> foundPatients;
    /**
     * Shown only while a found-patient dialog exists, so a tap on it can reopen that dialog
     * through onClick.
     */
    View selectDialogView;
    private ImageView yibaoIcon;
    private Button saveButton;
    private LinearLayout items;
    private TextView titleText;
    private LinearLayout rightLayout;
    private LinearLayout yibaoCardLayout;
    private SysEditText cardEdit;
    private SysEditText nameEdit;
    private SysEditText phoneEdit;
    private TextView yibaoNumberText;
    private TextView sexText;
    private TextView birthText;
    private TextView patientTypeText;
    /**
     * Dialog for the latest lookup; every lookup result or error resets it to null, so onClick
     * only reopens a dialog that belongs to the newest search.
     */
    SelectPatientDialog foundPatientDialog;
    /**
     * 当前患者
     */
    private Patient matchedPatient = null;
    /**
     * 患者类型
     */
    private String patientType = "1";
    /**
     * 医保卡号
     */
    private String yibaoCardId =  "";
    private ArrayList<String> idStrings = new ArrayList<>();
    private ArrayList<String> nameStrings = new ArrayList<>();
    private boolean searchInProgress = false;
    private boolean isEditingEnabled = false;
    /**
     * Holds the patient returned by the last successful save.
     */
    private Patient savedPatient = new Patient();
    private boolean isSaving = false, isLoading = false;
    private int counter = 0;
    /**
     * Card number sent with the most recent lookup.
     */
    String searchKey;
    /**
     * Observer of the lookup in flight: onSubscribe stores it and completion clears it. A new
     * search disposes it first, so an older reply cannot overwrite the form after the card has
     * changed.
     */
    RxObserver<?> searchObserver;

    /**
     * Patient the form edits. Null means a new patient: isEditablePatient treats null as editable,
     * and savePatientForm creates a fresh Patient when it finds null.
     */
    private Patient currentPatient;
    private List<Dialog> dialogs = new ArrayList<Dialog>();

    @Override
    public void handle(View v, Object tag) {

    }

    @Override
    public Object getInstanceParam(Object tag) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_new_patientadd);
        // Needed so onEventMainThread(String) receives the health card result; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        initViews();
        currentPatient = new Patient();
        EventStatistics.onEvent(this, "NRD_Patient_EnterNewPatient");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Carries the saved patient to EventBus subscribers once the server accepts the save.
     */
    public static class AddLabelEvent implements Serializable {
        public Patient mPatient;

        public AddLabelEvent(Patient p) {
            mPatient = p;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        selectDialogView = findView(R.id.ll_show_select_dialog);
        items = (LinearLayout) findViewById(R.id.llback);
        items.setOnClickListener(mNoDoubleClickListener);
        yibaoIcon = (ImageView) findViewById(R.id.iv_yibao);
        saveButton = (Button) findViewById(R.id.btn_save);


        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText("新的患者");
        rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
        rightLayout.setVisibility(View.GONE);


        yibaoCardLayout = (LinearLayout) findViewById(R.id.ll_yibaoka);

        cardEdit = (SysEditText) findViewById(R.id.et_card);


        nameEdit = (SysEditText) findViewById(R.id.et_name);
        phoneEdit = (SysEditText) findViewById(R.id.et_phone);


        sexText = (TextView) findViewById(R.id.tv_sex);
        birthText = (TextView) findViewById(R.id.tv_birth);
        patientTypeText = (TextView) findViewById(R.id.lblyibaoquyu);
        yibaoNumberText = (TextView) findViewById(R.id.tv_yibaonumber);

        // These ids are handled in onClick: the health card row, the save button and the row that
        // reopens the found-patient dialog.
        setClickableItems(new int[] {R.id.ll_yibaoka, R.id.btn_save, R.id.ll_show_select_dialog});

        //--------------- 身份证号输入完整后校验并查询已有患者
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, so the text set by the uppercase step below is
                // the text that gets checked.
                String cardTxt = cardEdit.getText().toString();
                // Any edit discards an earlier match, so a changed card number can never be saved
                // onto another person's record.
                matchedPatient = null;
                currentPatient = null;
                // Only the two card lengths go on to checks; shorter or longer input just stays
                // cleared.
                if (cardTxt.length() == 18 || cardTxt.length() == 15) {
                    // setText fires this watcher again with "X". The early return stops the
                    // lowercase text from being checked as well. Example: "…123x" is rewritten,
                    // and the next call sees "…123X" and passes.
                    if (cardTxt.length() == 18 && cardTxt.contains("x")) {
                        String cardTxtX = cardTxt.replace("x", "X");
                        cardEdit.setText(cardTxtX);
                        return;
                    }
                    String cardError = IdCardFormatter.checkIdCard(cardTxt);
                    // An empty string from checkIdCard means valid. Only an invalid 18-character
                    // number shows a toast here. A 15-character number reaches the parse branch
                    // whatever checkIdCard returned.
                    if (!cardError.equals("") && cardTxt.length() == 18) {
                        if (!cardError.equals("") && cardTxt.length() == 15) {
                            return;
                        }
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
                    } else {
                        final IdCardFormatter.IdCardInfo idCardInfo = IdCardFormatter.parseIdCard(cardTxt);
                        // An unparsable card fills nothing and starts no lookup.
                        if (idCardInfo == null) {
                            return;
                        }
                        sexText.setText(idCardInfo.getSex());
                        birthText.setText(idCardInfo.getBirthday());

                        searchPatientByCard(cardTxt);
                    }
                }

            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        //--------------- 姓名---------------
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon only appears while the current patient may be edited, so locked
                // fields of someone else's record cannot be cleared.
                if (hasFocus && isEditablePatient(currentPatient)) {
                    nameEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    nameEdit.setDelIconShow(false);
                    final String name = nameEdit.getText().toString();
                    // Checked on leaving the field; the same pattern is checked again in
                    // savePatientForm.
                    if (!namePattern.matcher(name).matches()) {
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }
                }
                nameEdit.refreshState();

            }
        });

        //---------------电话--------------
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isEditablePatient(currentPatient)) {
                    phoneEdit.setDelIconShow(true);
                }
                if (!hasFocus) {
                    phoneEdit.setDelIconShow(false);
                    final String phone = phoneEdit.getText().toString();
                    // Only the length is checked, so any 11 characters pass.
                    if (phone.length() != 11) {
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
                    }
                }
                phoneEdit.refreshState();
            }
        });


        cardEdit.setMaxLengthShow(false);
        nameEdit.setMaxLengthShow(false);
        phoneEdit.setMaxLengthShow(false);
    }

    private void searchPatientByCard(final String cardTxt) {
        // Guard against an empty key.
        if (cardTxt.equals("")) {
            return;
        }
        searchKey = cardTxt;
        // Cancels the previous lookup before the new one, keeping results in the order the card
        // number was typed.
        if ((searchObserver != null) && !searchObserver.disposable.isDisposed()) {
            searchObserver.disposable.dispose();
        }

        // bindUntilEvent(DESTROY) ends the request with the activity, so no callback touches views
        // after the screen is gone.
        ApiClient.getInstance().create(com.syteza.ngaridoctor.patient.http.PatientHttpApi.class)
                .findPatientByIdcardAndDoctorId(cardTxt, AppSession.doctor.doctorId)//
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))//
                .subscribe(new RxObserver() {
                      // One editable match fills the form at once. A single non-editable match or
                      // several matches go to the dialog so the user chooses. No match unlocks
                      // every field for a new patient.
                      public void onPatientsFound(@NonNull final ResponseWraper<ArrayList<DoctorFoundPatient>> arrayListResponseWraper) {
                          foundPatients = arrayListResponseWraper.body;
                          searchObserver = null;
                          foundPatientDialog = null;
                          if (CollectionUtils.isNotEmpty(foundPatients)) {
                              if (foundPatients.size() == 1) {
                                  if (isEditablePatient(foundPatients.get(0).patient)) {
                                      selectDialogView.setVisibility(View.GONE);
                                      fillPatient(foundPatients.get(0));
                                  } else {
                                      showFoundPatientDialog();
                                  }
                              } else {
                                  showFoundPatientDialog();
                              }

                          } else {
                              phoneEdit.setEnabled(true);
                              patientTypeText.setEnabled(true);
                              nameEdit.setEnabled(true);
                              nameEdit.setDelIconShow(true);
                              nameEdit.setMaxLenthEnable(true);
                              cardEdit.setEnabled(true);
                              cardEdit.setDelIconShow(true);
                              yibaoIcon.setVisibility(View.VISIBLE);
                              findViewById(R.id.ll_yibaoka).setEnabled(true);
                              selectDialogView.setVisibility(View.GONE);
                          }
                      }

                      @Override
                      public void onNext(@NonNull final Object object) {
                          // Casts the raw emission to the wrapper that the card lookup returns.
                          onPatientsFound(ResponseWraper.class.cast(object));
                      }

                      @Override
                      public void onError(@NonNull final Throwable e) {
                          // A failed lookup hides the reopen row, and the form stays unlocked for
                          // new input.
                          searchObserver = null;
                          foundPatients = null;
                          foundPatientDialog = null;
                          selectDialogView.setVisibility(View.GONE);
                      }

                      @Override
                      public void onSubscribe(@NonNull final io.reactivex.disposables.Disposable d) {
                          super.onSubscribe(d);
                          // Stored here rather than after subscribe() so a later search can
                          // dispose this one while it is still running.
                          searchObserver = this;
                      }
                  }
                );
    }

    /**
     * Makes the reopen row visible before the dialog opens, so a dismissed dialog can be brought
     * back from onClick.
     */
    private void showFoundPatientDialog() {
        selectDialogView.setVisibility(View.VISIBLE);
        foundPatientDialog = new SelectPatientDialog(getActivity());
        foundPatientDialog.setOnPatientSelectListener(new SelectPatientDialog.OnPatientSelectListener() {
            @Override
            public void onCancel() {
                // Cancel unlocks every field and clears both patient references, so the next save
                // creates a new Patient instead of updating a match.
                phoneEdit.setEnabled(true);
                patientTypeText.setEnabled(true);
                nameEdit.setEnabled(true);
                nameEdit.setMaxLenthEnable(true);
                cardEdit.setEnabled(true);
                cardEdit.setDelIconShow(true);
                yibaoIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_yibaoka).setEnabled(true);
                matchedPatient = currentPatient = null;
            }

            @Override
            public void onSure(DoctorFoundPatient foundPatient) {
                fillPatient(foundPatient);
            }
        });
        foundPatientDialog.showPatientList(foundPatients);
    }

    /**
     * Copies a chosen match into the form. Fields the doctor may not change are locked and greyed,
     * and the card field is always locked, since the card now identifies this record.
     */
    private void fillPatient(final DoctorFoundPatient foundPatient) {
        // Hides the keyboard that was left open from typing the card number.
        hideSoftKeyBoard(cardEdit);
        currentPatient = foundPatient.patient;
        matchedPatient = currentPatient;
        if (!isEditablePatient(currentPatient)) {
            phoneEdit.setEnabled(false);
            patientTypeText.setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setMaxLenthEnable(false);
            nameEdit.setDelIconShow(false);
            yibaoIcon.setVisibility(View.GONE);
            findViewById(R.id.ll_yibaoka).setEnabled(false);

            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        } else {
            phoneEdit.setEnabled(true);
            patientTypeText.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setMaxLenthEnable(true);
            nameEdit.setDelIconShow(true);
            yibaoIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_yibaoka).setEnabled(true);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
        }
        // Reset first, so a card number from an earlier match or from the card screen does not
        // carry over.
        yibaoCardId = "";
        if (currentPatient.getHealthCard() != null && !StringUtils.isEmpty(currentPatient.getHealthCard().getCardId())) {
            yibaoNumberText.setVisibility(View.VISIBLE);
            yibaoCardId = currentPatient.getHealthCard().getCardId();
            yibaoNumberText.setText(yibaoCardId);
        } else {
            yibaoNumberText.setVisibility(View.INVISIBLE);
        }
        patientType = currentPatient.getPatientType();
        // Null values leave the current field text unchanged rather than clearing it.
        if (currentPatient.getMobile() != null) {
            phoneEdit.setText(currentPatient.getMobile());
        }
        if (currentPatient.getPatientName() != null) {
            nameEdit.setText(currentPatient.getPatientName());
        }
        if (currentPatient.getPatientTypeText() != null) {
            patientTypeText.setText(currentPatient.getPatientTypeText());
        }

        // Only the dialog's onCancel re-enables the card field after a fill.
        cardEdit.setEnabled(false);
        cardEdit.setDelIconShow(false);
    }

    private boolean isEditablePatient(Patient currentPatient) {
        // A record is editable when it is new (null) or when its loginId equals the logged-in
        // doctor's loginId. Example: a match whose loginId is null is not editable.
        return (currentPatient == null) || (currentPatient.getLoginId() != null && currentPatient.getLoginId().equals(AppSession.doctor.loginId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_yibaoka) {
            // Passes the current type text and type code to the routed card screen. The card
            // number is only passed when one is already set.
            Postcard postcard = ARouter.getInstance().build("/transfer/cartevital").withSerializable("patienttypestr", patientTypeText.getText().toString()).withSerializable("patienttype", patientType);
            if (!StringUtils.isEmpty(yibaoCardId)) {
                postcard.withSerializable("cardnumber", yibaoCardId);
            }
            postcard.navigation(getActivity());
        } else if (id == R.id.btn_save) {
            savePatientForm();
        } else if (id == R.id.llback) {
            finish();

        } else if (id == R.id.ll_show_select_dialog) {
            if (foundPatientDialog != null) {
                foundPatientDialog.showDialogIfHidden();
            }
        }
    }


    /**
     * Expects JSON with "number" and "yibaoquyu", plus an optional "patienttype". A missing
     * required key throws at getString, and the catch leaves any fields set before that point as
     * they are.
     */
    public void onEventMainThread(String event) {
        if (event != null) {
            try {
                JSONObject jsonObject = new JSONObject(event);
                // An empty number hides the text and clears yibaoCardId, so savePatientForm then
                // passes no card id.
                if (!StringUtils.isEmpty(jsonObject.getString("number"))) {
                    yibaoNumberText.setVisibility(View.VISIBLE);
                    yibaoNumberText.setText(jsonObject.getString("number"));
                    yibaoCardId = jsonObject.getString("number");
                } else {
                    yibaoNumberText.setVisibility(View.INVISIBLE);
                    yibaoCardId = "";
                    yibaoNumberText.setText(yibaoCardId);
                }
                yibaoNumberText.setText(jsonObject.getString("number"));
                patientTypeText.setText(jsonObject.getString("yibaoquyu"));
                // The type code is only replaced when the key is present and not null; otherwise
                // the previous code is kept.
                if (!jsonObject.isNull("patienttype")) {
                    patientType = jsonObject.getString("patienttype");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the fields in order: card valid and non-empty, then name pattern, then no spaces,
     * then an 11-character phone. Only the first failure is reported, and it moves focus to that
     * field.
     */
    private void savePatientForm() {
        String card = cardEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String cardError = IdCardFormatter.checkIdCard(card);
        String yibaoQuyu = patientTypeText.getText().toString();
        final Matcher matcher = namePattern.matcher(name);

        if (cardError.equals("") && !"".equals(card)) {
            if (!matcher.matches() || "".equals(name)) {
                ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (name.contains(" ")) {
                ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_namewithoutspace), Toast.LENGTH_SHORT);
            } else if (phone.length() != 11 || "".equals(phone)) {
                ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
                phoneEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // Null after a card edit or a cancel. Otherwise the matched record is updated in
                // place, keeping its mpiId for the health card below.
                if (currentPatient == null) {
                    currentPatient = new Patient();
                }
                if (!StringUtils.isEmpty(card)) {
                    currentPatient.setIdcard(card);
                }

                IdCardFormatter.IdCardInfo idCardInfo = IdCardFormatter.parseIdCard(card);
                if (idCardInfo != null) {
                    String birthdayString = idCardInfo.getBirthday();
                    String sexString = idCardInfo.getSex();
                }

                // An empty card id leaves any id already on the patient unchanged.
                if (!StringUtils.isEmpty(yibaoCardId)) {
                    currentPatient.setCardId(yibaoCardId);
                }

                currentPatient.setMobile(phone);
                currentPatient.setPatientName(name);
                currentPatient.setPatientTypeText(yibaoQuyu);
                currentPatient.setPatientType(patientType);

                currentPatient.setPatientTypeText(patientTypeText.getText().toString());
                String birthday = birthText.getText().toString();
                // Any sex text other than the male string, including empty text, is sent as "2".
                if (sexText.getText().toString().equals(getString(R.string.ngr_patient_sex_male))) {
                    currentPatient.setPatientSex("1");
                } else {
                    currentPatient.setPatientSex("2");
                }
                currentPatient.setBirthday(birthday);
                currentPatient.setPatientType(patientType);
                // A fresh list is always set. It is empty when the condition below fails, so the
                // saved patient carries at most this one card.
                List<HealthCard> healthCards = new ArrayList<>();
                String yibaoCardNumber = yibaoNumberText.getText().toString();
                // A health card is attached only when a type other than "1" is set and a card
                // number is shown. The type code also becomes cardOrgan through Integer.parseInt,
                // so it must then be a numeric string.
                if (patientType != null && !"1".equals(patientType) && !StringUtils.isEmpty(yibaoCardNumber)) {
                    HealthCard healthCard = new HealthCard();
                    healthCard.setCardType("2");
                    if (currentPatient.getMpiId() != null) {
                        healthCard.setMpiId(currentPatient.getMpiId());
                    }
                    healthCard.setCardId(yibaoCardNumber);
                    healthCard.setCardOrgan(Integer.parseInt(patientType));
                    healthCards.add(healthCard);
                }
                currentPatient.setHealthCards(healthCards);
                // Dismissed in both submitPatient callbacks.
                LoadingDialog.show(NewPatientAddActivity.this);

                submitPatient(currentPatient);


            }
        } else {
            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
            cardEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the patient with the current doctor id. Success stores the server's copy and posts
     * AddLabelEvent. On failure only code 609 shows the server message; every other error only
     * dismisses the loading dialog.
     */
    private void submitPatient(Patient patient) {
        ApiClient.getInstance().create(com.syteza.ngaridoctor.patient.http.PatientHttpApi.class)
                .saveOrUpdatePatientInfo(patient, AppSession.doctor.getDoctorId(), 88)//
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))//
                .subscribe(new RxObserver() {
                      public void onPatientSaved(@NonNull final Patient response) {
                          LoadingDialog.dismiss();
                          EventStatistics.onEvent(NewPatientAddActivity.this, "NRD_Patient_save");
                          // The server's copy replaces the form object, so a second save updates
                          // that record.
                          currentPatient = savedPatient = response;
                          AddLabelEvent event = new AddLabelEvent(currentPatient);
                          EventBus.getDefault().post(event);
                      }

                      @Override
                      public void onNext(
                              @NonNull final java.lang.Object object) {
                          onPatientSaved(Patient.class.cast(object));
                      }

                      @Override
                      public void onError(
                              @NonNull final java.lang.Throwable e) {
                          LoadingDialog.dismiss();
                          if ((e instanceof ExceptionHandle.ResponeThrowable) && ((ExceptionHandle.ResponeThrowable) e).code == 609) {
                              ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                          }
                      }
                  }
                );
    }

    /**
     * 患者姓名校验
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020]+$");

    /**
     * Ignores every failure.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int retCode, String msg) {
        }
    };
    /**
     * Parses a raw response string. A 200 code found in the text leads to the body being turned
     * into currentPatient, and the fields are filled as in fillPatient, but without locking or
     * unlocking any field.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responce) {
            if (responce.result.indexOf("\"code\":200") != -1) { // success
                // Cleared first, so a JSONException below leaves no patient and the next save
                // builds a new one.
                currentPatient = null;
                try {
                    JSONObject jsonObject = new JSONObject(responce.result).getJSONObject("body");
                    currentPatient = (Patient) JsonUtils.fromJson(jsonObject.toString(), Patient.class);
                    matchedPatient = currentPatient;
                    yibaoCardId = "";
                    if (currentPatient.getHealthCard() != null && !StringUtils.isEmpty(currentPatient.getHealthCard().getCardId())) {
                        yibaoNumberText.setVisibility(View.VISIBLE);
                        yibaoCardId = currentPatient.getHealthCard().getCardId();
                        yibaoNumberText.setText(yibaoCardId);
                    } else {
                        yibaoNumberText.setVisibility(View.INVISIBLE);
                    }
                    patientType = currentPatient.getPatientType();
                    if (currentPatient.getMobile() != null) {
                        phoneEdit.setText(currentPatient.getMobile());
                    }
                    if (currentPatient.getPatientName() != null) {
                        nameEdit.setText(currentPatient.getPatientName());
                    }
                    if (currentPatient.getPatientTypeText() != null) {
                        patientTypeText.setText(currentPatient.getPatientTypeText());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
