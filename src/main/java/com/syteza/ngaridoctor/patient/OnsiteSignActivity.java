/*
 * Runs the doctor-side flow for signing a patient on site. On create it fills the doctor card from
 * the logged-in session, fetches the doctor's signing price and term from the server, and
 * subscribes to the EventBus for the patient picked on the add-patient page. The patient-type
 * picker returns its choices through onActivityResult. The sign button becomes active only when
 * the patient's name, sex/age and type are all filled. Confirming the dialog builds an
 * OnsiteSignBean from the patient, doctor, session, stored fee and type keys and sends it through
 * SaveSignTask; a reply containing code 200 posts a refresh event and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveSignTask;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.model.OnsiteSignBean;
import com.syteza.ngaridoctor.http.request.OnsiteSignAgreementRequest;
import com.syteza.ngaridoctor.http.request.OnsiteSignRequest;
import com.syteza.ngaridoctor.http.response.OnsiteSignResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;
import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OnsiteSignActivity extends SysFragmentActivity {

    private LinearLayout backLayout;
    private TextView centerTitle;
    private ImageView photoView;
    private TextView nameView;
    private TextView proTitleView;
    private TextView departmentView;
    private TextView organView;
    private TextView signPriceView;
    private View signPatientView;
    private TextView signPatientNameView;
    private TextView patientSexAgeView;
    private TextView signDurationView;
    private TextView signButton;
    private TextView agreementView;

    /**
     * Taken from the login session in onCreate; initViews and submitSign both read it, so it must
     * be set first.
     */
    private Doctor doctor;
    /**
     * Set only by onEventMainThread; while it is null, showConfirmDialog returns at once and no
     * sign can be submitted.
     */
    private Patient patient;

    private TextView patientTypeView;
    /**
     * Latest selection from PatientTypeActivity; patientLabels holds the matching keys, is sent as
     * the patient labels, and is passed back to the picker as the current selection.
     */
    private ArrayList<DicItem> patientTypes = new ArrayList<>();
    private ArrayList<String> patientLabels = new ArrayList<>();
    /**
     * Filled from the server's sign price in loadSignInfo and sent as signPrice; stays null if
     * that request has not succeeded.
     */
    private Double signFee;//签约费用

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, OnsiteSignActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_onsite_sign);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        initViews();
        loadSignInfo();
        // Registering lets onEventMainThread receive the Patient posted by the add-patient page;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void showSignInfo(String price, String time) {
        signPriceView.setText(price);
        signDurationView.setText(time);
    }

    /**
     * Asks the server for this doctor's signing settings and shows the yearly price and term.
     */
    private void loadSignInfo() {
        OnsiteSignRequest signRequest = new OnsiteSignRequest();
        signRequest.doctorId = Integer.valueOf(AppSession.doctorId);

        JsonHttpUtil.postRequest(signRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                OnsiteSignResponse signResponse = (OnsiteSignResponse) obj;

                if (signResponse == null) {
                    return;
                }
                String price;
                String time;
                ConsultSet consultSet = signResponse.consultSet;

                signFee = consultSet.getSignPrice();

                // A price above zero is shown as a two-decimal amount followed by the per-year
                // unit string; zero or less shows the "free" string.
                price = consultSet.getSignPrice() > 0 ? NumberFormatUtils.formatTwoDecimals(consultSet.getSignPrice()) + getString(R.string.ngr_patient_yuan_per_year) : getString(R.string.ngr_patient_free);

                // An empty sign term shows "无"; otherwise the term is followed by the year string.
                time = StringUtils.isEmpty(consultSet.getSignTime()) ? "无" : consultSet.getSignTime() + OnsiteSignActivity.this.getString(R.string.year);

                showSignInfo(price, time);

            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Only error code 609 shows the server message; other failures leave the price and
                // term views empty.
                if (code == 609) {
                    ToastHelper.showShort(msg);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-initialises the app session only when the screen is actually closing, not on a plain
        // pause.
        if (this.isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        backLayout.setOnClickListener(mNoDoubleClickListener);
        centerTitle = (TextView) findViewById(R.id.lblcenter);
        centerTitle.setText("上门签约");

        photoView = (ImageView) findViewById(R.id.iv_photo);
        DoctorUtils.displayAvatar(doctor, photoView);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(doctor.getName());

        proTitleView = (TextView) findViewById(R.id.protitle);
        proTitleView.setText(doctor.getProTitleText());

        departmentView = (TextView) findViewById(R.id.dep);
        departmentView.setText(doctor.organProfessionText);

        organView = (TextView) findViewById(R.id.organ);
        organView.setText(doctor.getOrganText());

        signPriceView = (TextView) findViewById(R.id.tv_sign_price);

        signPatientView = findViewById(R.id.sign_patient);
        signPatientView.setOnClickListener(mNoDoubleClickListener);

        signPatientNameView = (TextView) findViewById(R.id.tv_sign_patient);
        patientSexAgeView = (TextView) findViewById(R.id.tv_patient_sex_age);

        signDurationView = (TextView) findViewById(R.id.tv_sign_duration);

        agreementView = (TextView) findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(mNoDoubleClickListener);

        signButton = (TextView) findViewById(R.id.tv_sign);
        // Starts gray and with no click listener; updateSignButton enables it once the patient and
        // type are filled.
        signButton.setBackgroundResource(R.drawable.ngr_patient_corner_bg_gray);

        RelativeLayout patientType = (RelativeLayout) findViewById(R.id.sign_patient_type);
        patientTypeView = (TextView) findViewById(R.id.tv_sign_patient_type);
        patientType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientTypeActivity.start(OnsiteSignActivity.this, patientLabels);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No requestCode check, so any OK result is read as a patient-type list under
        // "patienttype".
        if (resultCode == RESULT_OK) {
            patientTypes = (ArrayList) data.getSerializableExtra("patienttype");


            // Rebuilt from scratch each time so the keys match only the new selection.
            patientLabels.clear();
            StringBuffer typeText = new StringBuffer();
            for (int i = 0; i < patientTypes.size(); i++) {
                typeText.append(patientTypes.get(i).getText());
                // The separator is added after every item when there are several, and the trailing
                // one is cut below; e.g. types A, B, C give "A、B、C、" and then "A、B、C", while a
                // single type gives just "A" with no separator.
                if (patientTypes.size() > 1) {
                    typeText.append("、");
                }

                patientLabels.add(patientTypes.get(i).getKey());
            }

            if (patientTypes.size() > 1) {
                typeText.delete(typeText.length() - 1, typeText.length());
            }

            patientTypeView.setText(typeText.toString());

            // The type alone cannot enable signing; the button is rechecked only if a patient is
            // already shown.
            if (signPatientNameView.getText().toString().length() != 0) {
                updateSignButton();
            }
        }
    }

    /**
     * The button becomes clickable and blue only when the type, patient name and sex/age texts are
     * all non-empty; otherwise its listener is removed and it turns gray. When enabled it uses the
     * same shared listener as the back, patient and agreement views, so the tap ends up in
     * onClick.
     */
    private void updateSignButton() {
        if (patientTypeView.getText().toString().length() != 0 && signPatientNameView.getText().toString().length() != 0
                && patientSexAgeView.getText().length() != 0) {

            signButton.setOnClickListener(mNoDoubleClickListener);
            signButton.setBackgroundResource(R.drawable.ngr_patient_corner_bg_blue);
        } else {
            signButton.setOnClickListener(null);
            signButton.setBackgroundResource(R.drawable.ngr_patient_corner_bg_gray);
        }

    }

    public void onEventMainThread(Patient patient) {
        Date date;
        try {

            // Set before the birthday is parsed, so if parsing fails the patient stays stored
            // and the name and sex/age views are filled without an age.
            this.patient = patient;

            String patientName = patient.getPatientName() + "　";
            String patientSex = "1".equals(patient.getPatientSex()) ? "男" : "女";
            // The birthday must be "yyyy-MM-dd"; any exception from here on goes to the catch
            // block.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday());
            String patientAge = DateUtils.calculateAge(date) + "岁";

            String patientType = patient.getPatientTypeText();
            String patientSexAge = patientSex + "　" + patientAge + "　";
            patientSexAge += patientType;
            patientSexAgeView.setText(patientSexAge);

            signPatientNameView.setText(patientName);
            if (patientTypeView.getText().toString().length() != 0) {
                updateSignButton();
            }

        } catch (Exception e) {
            e.printStackTrace();
            signPatientNameView.setText(patient.getPatientName() + "　");
            patientSexAgeView.setText(("1".equals(patient.getPatientSex()) ? "男" : "女") + "　" + patient.getPatientTypeText());
            // The fallback shows the name and sex plus type with no age, then rechecks the button
            // without the type check used above.
            updateSignButton();
        }

    }

    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.showResource(R.string.ngr_patient_operation_failed, Config.shortTimeout);
        }

    };

    private ResponseHandler.SuccessListener successListener = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is found by searching the raw reply text for "code":200, not by parsing it;
            // on success a refresh event is posted so other screens can reload, and this screen
            // closes.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showShort(getResources().getString(R.string.ngr_patient_signsuccess));
                EventBus.getDefault().post(new InformRefreshEvent());
                finish();
            } else {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Other replies are parsed as JSON, and only code 609 shows the server
                    // message; anything else, or unparsable text, gives no feedback.
                    if (json.getInt("code") == 609) {
                        ToastHelper.showShort(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack finishes the activity, and the key is still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.llback) {
            goBack();
        } else if (i == R.id.sign_patient) {
            // Opens the add-patient page flagged as coming from signing; the chosen patient comes
            // back as an EventBus Patient event.
            ARouter.getInstance().build("/transfer/addpatient").withBoolean("fromSignPage", Boolean.valueOf(true)).navigation(getActivity());
        } else if (i == R.id.tv_agreement) {
            openAgreement();
        } else if (i == R.id.tv_sign) {
            showConfirmDialog();
        }
    }

    /** 打开协议信息 */
    private void openAgreement() {

        // Agreement type 0 is requested for the current employment's organ; the reply is a file
        // path or an empty/"0" value.
        OnsiteSignAgreementRequest signAgreementRequest = new OnsiteSignAgreementRequest();
        signAgreementRequest.organId = AppSession.getInstance().getLoginUser().getBody().getProperties()
                .getEmployment().getOrganId();
        signAgreementRequest.agreeType = 0;
        JsonHttpUtil.postRequest(signAgreementRequest, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String url) {
                // With no uploaded agreement the default sign info URL is shown; otherwise the
                // path is resolved under the host's "upload/" folder.
                if (StringUtils.isEmpty(url) || "0".equals(url)) {
                    url = Config.signInfoUrl;
                } else {
                    url = Config.hostUrl + "upload/" + url;
                }
                WebViewActivity.start(OnsiteSignActivity.this, url, null);
            }
        }, new JsonHttpUtil.FailCallback() {
            // Failures are ignored, so nothing opens and no message appears.
            @Override
            public void onFail(int code, String msg) {
            }
        });

    }

    /**
     * Only reached from the confirm dialog, which is shown only when patient is non-null.
     */
    private void submitSign() {
        SaveSignTask saveSignTask;

        OnsiteSignBean signBean = new OnsiteSignBean();

        //签约病人
        signBean.requestMpiId = patient.getMpiId();

        //当前执业医院
        signBean.organ = doctor.getOrgan();

        //当前登录科室
        signBean.depart = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment();

        //签约医生（请求人）
        signBean.doctor = doctor.doctorId;


        //签约费用
        signBean.signPrice = signFee;

        //患者标签
        signBean.patientLabel = patientLabels;


        String cardType = null;
        String cardId = null;

        // Patient type "1" sends no card; other types send the single health card if set, else the
        // first in the card list, else null type and id.
        boolean isSelf = "1".equals(patient.getPatientType());
        if (!isSelf) {

            if (patient.getHealthCard() != null) {
                cardType = patient.getHealthCard().getCardType();
                cardId = patient.getHealthCard().getCardId();
            } else if (patient.getHealthCards() != null && patient.getHealthCards().size() > 0) {
                cardType = ((HealthCard) patient.getHealthCards().get(0)).getCardType();
                cardId = ((HealthCard) patient.getHealthCards().get(0)).getCardId();
            }

        }
        saveSignTask = new SaveSignTask(OnsiteSignActivity.this, signBean, cardType, cardId);
        saveSignTask.setSuccessListener(successListener);
        saveSignTask.setFailureListener(failListener);
        saveSignTask.sendRequest();

    }

    private void showConfirmDialog() {
        if (patient == null) {
            return;
        }

        // Fills the dialog with the patient's name, ID number, type and phone so the doctor can
        // check them before submitting.
        final SignDialog signDialog = new SignDialog(OnsiteSignActivity.this);

        signDialog.patientNameView.setText(patient.getPatientName());
        signDialog.patientIdView.setText(patient.getIdcard());
        signDialog.patientTypeView.setText(patient.getPatientTypeText());
        signDialog.patientNumberView.setText(patient.getMobile());

        signDialog.setConfirmButton(getResources().getString(R.string.ngr_patient_action_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSign();
                signDialog.dismiss();
            }
        });
        // With cancelling off, the dialog closes only through its confirm or cancel views.
        signDialog.setCancelable(false);
        signDialog.show();
    }

    /** 签约确认对话框 */
    public class SignDialog {
        private Dialog dialog;
        private Context context;
        View contentView;
        public TextView patientNameView;
        public TextView patientIdView;
        public TextView patientTypeView;
        public TextView patientNumberView;
        private Button confirmButton;
        private TextView messageView;
        private View cancelView;

        public SignDialog(Context context) {
            dialog = new Dialog(context, R.style.sign_dialog);
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.ngr_patient_dialog_layout_sign, null);
            dialog.setContentView(contentView);
            patientNameView = (TextView) contentView.findViewById(R.id.tv_patient_name);
            patientIdView = (TextView) contentView.findViewById(R.id.tv_patient_id);
            patientTypeView = (TextView) contentView.findViewById(R.id.tv_patient_type);
            patientNumberView = (TextView) contentView.findViewById(R.id.tv_patient_number);
            confirmButton = (Button) contentView.findViewById(R.id.mBtnPositive);
            messageView = (TextView) contentView.findViewById(R.id.message);
            cancelView = contentView.findViewById(R.id.cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only if the dialog is still showing, so a second tap does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        public void show() {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Makes the confirm button visible and sets its label and click action; the caller's
         * listener must dismiss the dialog itself.
         */
        public void setConfirmButton(String text, View.OnClickListener listener) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(text);
            confirmButton.setOnClickListener(listener);
        }

        public void setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
        }
    }

}
