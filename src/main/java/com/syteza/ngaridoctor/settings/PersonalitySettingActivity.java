/*
 * Lets a doctor view and change which consultation services are open, using a ConsultSet fetched
 * from the server. onResume runs loadConsultSet, whose reply consultSetCallback parses into
 * consultSet; bindConsultSet then draws it as prices, hint text and toggle states. Flipping a
 * toggle in onCheckedChanged changes consultSet in place and sends the whole object with
 * SaveConsultSetTask. Both the save's success and failure callbacks reload, so the screen ends up
 * showing what the server holds. Row clicks open per-service editors with the loaded consultSet,
 * and their edits appear when onResume reloads on return.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConsultSetByIdTask;
import com.syteza.ngaridoctor.action.SaveConsultSetTask;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.ConsultSetGetByIdResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Description： 个性化设置主界面
 */
@Route(path = "/settings/busssetting")
public class PersonalitySettingActivity extends SysFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    private ToggleButton meetClinicToggle;//会诊
    private ToggleButton signedToggle;//签约
    private TextView onlinePriceText;//在线咨询金额
    private TextView appointPriceText;//电话咨询金额
    private RelativeLayout teletextLayout;
    private RelativeLayout professionLayout;
    private RelativeLayout recipeLayout;
    private TextView recipeText;
    private TextView professionText;
    private RelativeLayout phoneLayout;
    /**
     * Filled in resloveIntent from the intent's "doctor" extra. onCreate and loadConsultSet
     * dereference it without a null check.
     */
    private Doctor doctor;

    private ToggleButton transferToggle;

    private ToggleButton patientTransferToggle;
    /**
     * Null until the first successful load; onCheckedChanged and onClick test for null before
     * using it.
     */
    private ConsultSet consultSet;


    /**
     * A flag of -1 leaves the intent's flags untouched; any other value replaces them via
     * setFlags.
     */
    public static void start(Context context, Doctor doctor, int flag) {
        Intent intent = new Intent(context, PersonalitySettingActivity.class);
        intent.putExtra("doctor", doctor);
        if (flag != -1) {
            intent.setFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_personality_setting, R.id.topbar_fragment,
                -1);
        recipeText = (TextView) findViewById(R.id.tv_recipe);
        professionText = (TextView) findViewById(R.id.tv_profersion);
        recipeLayout = (RelativeLayout) findViewById(R.id.rl_recipe);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_profession);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        teletextLayout = (RelativeLayout) findViewById(R.id.rl_teletext);
        onlinePriceText = (TextView) findViewById(R.id.gp_consultation_price);
        appointPriceText = (TextView) findViewById(R.id.tel_consultation_price);
        patientTransferToggle = (ToggleButton) findViewById(R.id.special_appointment);
        transferToggle = (ToggleButton) findViewById(R.id.transfer);
        meetClinicToggle = (ToggleButton) findViewById(R.id.consultation);
        signedToggle = (ToggleButton) findViewById(R.id.signed);
        // Listeners are attached here; bindConsultSet detaches them while it syncs the toggles
        // from data.
        transferToggle.setOnCheckedChangeListener(this);
        meetClinicToggle.setOnCheckedChangeListener(this);
        patientTransferToggle.setOnCheckedChangeListener(this);
        signedToggle.setOnCheckedChangeListener(this);
        // Every toggle shows the off background until the first load sets its real state.
        transferToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        meetClinicToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        patientTransferToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        signedToggle.setBackgroundResource(R.drawable.ngr_settings_guan);

        // getTeams() is a Boolean, so null is treated like false and the rows stay visible.
        if (doctor.getTeams() != null && doctor.getTeams()) {
            recipeLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_deep_recipe).setVisibility(View.GONE);
        } else {
            recipeLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_deep_recipe).setVisibility(View.VISIBLE);
        }
        // Runs after the team check, so for userType 5 the recipe rows stay hidden whatever
        // getTeams() returned. The phone row follows only the team check.
        if (doctor.getUserType() == 5) {
            recipeLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_deep_recipe).setVisibility(View.GONE);
        }

        // Makes these rows clickable so onClick receives them.
        setClickableItems(new int[]{R.id.rl_teletext, R.id.rl_phone, R.id.rl_profession, R.id.rl_recipe});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is how changes made in the editor screens opened from onClick
        // reach this screen.
        loadConsultSet();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session is re-initialized only when the activity is really closing, not on a plain
        // pause.
        if (isFinishing()) {
            AppSession.getInstance().init(this);
        }
    }

    private void loadConsultSet() {
        // Only a success listener is set, so a failed load leaves the screen as it was, with no
        // message.
        ConsultSetByIdTask task = new ConsultSetByIdTask(this, doctor.getDoctorId());
        task.setSuccessListener(consultSetCallback);
        task.sendRequest();
    }

    private void bindConsultSet() {
        //执业处方
        if (consultSet.recipeConsultStatus == 1) {
            recipeText.setText(SystemUtils.formatDouble(consultSet.recipeConsultPrice) + " 元");
            recipeText.setTextColor(getResources().getColor(R.color.textColorOrange));
        } else {
            recipeText.setText(R.string.ngr_settings_personality_setting_not_opened);
            recipeText.setTextColor(getResources().getColor(R.color.textColorHint));
        }

        // When this flag is false the whole row is hidden and its status is not read.
        if (consultSet.professorConsultShowFlag) {
            professionLayout.setVisibility(View.VISIBLE);
            if (consultSet.professorConsultStatus == 1) {
                // An opened service here, in the appointment row or in the online row turns the
                // service-guide preference off. Reading it first avoids rewriting a value that is
                // already false.
                if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, true)) {
                    PreferenceHelper.putValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, false);
                }
                professionText.setText(SystemUtils.formatDouble(consultSet.professorConsultPrice) + " 元");
                professionText.setTextColor(getResources().getColor(R.color.textColorOrange));
            } else {
                professionText.setText(R.string.ngr_settings_personality_setting_not_opened);
                professionText.setTextColor(getResources().getColor(R.color.textColorHint));
            }
        } else {
            professionLayout.setVisibility(View.GONE);
        }
        //双向转诊
        transferToggle.setOnCheckedChangeListener(null);
        transferToggle.setChecked(consultSet.getTransferStatus() == 1);
        transferToggle.setOnCheckedChangeListener(this);
        transferToggle.setBackgroundResource(consultSet.getTransferStatus() == 1 ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        //多学科会诊
        meetClinicToggle.setOnCheckedChangeListener(null);
        meetClinicToggle.setChecked(consultSet.getMeetClinicStatus() == 1);
        meetClinicToggle.setOnCheckedChangeListener(this);
        meetClinicToggle.setBackgroundResource(consultSet.getMeetClinicStatus() == 1 ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        //签约疾病
        String signedHint = getResources().getString(R.string.ngr_settings_accept_signed_hint);
        // Formats the sign price with two decimals, e.g. 5 becomes "5.00".
        DecimalFormat df = new DecimalFormat("0.00");
        signedHint = String.format(signedHint, consultSet.getSignTime(), df.format(consultSet.getSignPrice()));
        signedToggle.setOnCheckedChangeListener(null);
        // The toggle shows on only when signing is allowed and the status is true. When canSign is
        // false it shows off, whatever the stored status.
        signedToggle.setChecked(consultSet.canSign && consultSet.getSignStatus());
        signedToggle.setOnCheckedChangeListener(this);
        signedToggle.setBackgroundResource(consultSet.canSign && consultSet.getSignStatus() ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        patientTransferToggle.setOnCheckedChangeListener(null);
        patientTransferToggle.setChecked(consultSet.getPatientTransferStatus() == 1);
        patientTransferToggle.setOnCheckedChangeListener(this);
        patientTransferToggle.setBackgroundResource(consultSet.getPatientTransferStatus() == 1 ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        appointPriceText.setVisibility(View.VISIBLE);
        onlinePriceText.setVisibility(View.VISIBLE);

        // getAppointStatus() may be null; the text then keeps whatever it showed before.
        if (consultSet.getAppointStatus() != null) {
            if (consultSet.getAppointStatus() == 1) {
                if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, true)) {
                    PreferenceHelper.putValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, false);
                }
                String phone = SystemUtils.formatDouble(consultSet.getAppointConsultPrice());
                appointPriceText.setText(phone + " 元");
                appointPriceText.setTextColor(getResources().getColor(R.color.textColorOrange));
            }

        }
        // Status values other than 0 and 1 also leave the text unchanged.
        if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 0) {
            appointPriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
            appointPriceText.setTextColor(getResources().getColor(R.color.textColorHint));
        }
        // Same scheme as the appointment row: 1 shows the price, 0 the not-opened text, and null
        // or any other value leaves the text as it is.
        if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 1) {
            if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, true)) {
                PreferenceHelper.putValue(AppConstants.PREFS_FILE, AppConstants.KEY_SHOW_SERVICE_GUIDE, false);
            }
            String online = SystemUtils.formatDouble(consultSet.getOnLineConsultPrice());
            onlinePriceText.setText(online + " 元");
            onlinePriceText.setTextColor(getResources().getColor(R.color.textColorOrange));

        }
        if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 0) {
            onlinePriceText.setText(R.string.ngr_settings_personality_setting_not_opened);
            onlinePriceText.setTextColor(getResources().getColor(R.color.textColorHint));
        }
    }

    /**
     * On a failed save the data is reloaded, which rebinds the toggles to the server's values and
     * undoes the local flip on screen.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            loadConsultSet();
        }
    };

    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Stays null when parsing fails; then no toast is shown, but the reload below still
            // runs.
            BaseResponseMsg singlBody = null;
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                singlBody = objectMapper.readValue(responseInfo
                        .result, BaseResponseMsg.class);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (singlBody != null) {
                if (singlBody.getMsg() != null) {
                    ToastHelper.show(singlBody.getMsg(), Config.shortTimeout);
                }
            }
            // Reloads after every save reply, whatever it says, so the screen reflects the stored
            // settings.
            loadConsultSet();
        }
    };

    private ResponseHandler.SuccessListener consultSetCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Replies without the exact text "code":200 are ignored, leaving consultSet and
                // the views unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // The shared mapper's date format is set just before reading, because other
                    // screens set their own format on the same instance.
                    objectMapper.setDateFormat(new SimpleDateFormat("HH:mm"));
                    ConsultSetGetByIdResponse result = objectMapper
                            .readValue(responseInfo.result, ConsultSetGetByIdResponse.class);
                    consultSet = result.getBody();
                    bindConsultSet();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // Toggle changes before the first load are ignored; the toggle stays flipped on screen,
        // but nothing is saved.
        ConsultSet current = consultSet;
        if (current == null) {
            return;
        }
        int id = btn.getId();
        if (id == R.id.transfer) {
            // The whole consultSet is sent with only this field changed. The background is
            // switched at once rather than after the reply.
            current.setTransferStatus(isChecked ? 1 : 0);
            SaveConsultSetTask task = new SaveConsultSetTask(this, current);
            task.setSuccessListener(saveCallback);
            task.setFailureListener(failCallback);
            task.sendRequest();
            transferToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        } else if (id == R.id.consultation) {
            current.setMeetClinicStatus(isChecked ? 1 : 0);
            SaveConsultSetTask task = new SaveConsultSetTask(this, current);
            task.setSuccessListener(saveCallback);
            task.setFailureListener(failCallback);
            task.sendRequest();
            meetClinicToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        } else if (id == R.id.special_appointment) {
            current.setPatientTransferStatus(isChecked ? 1 : 0);
            SaveConsultSetTask task = new SaveConsultSetTask(this, current);
            task.setSuccessListener(saveCallback);
            task.setFailureListener(failCallback);
            task.sendRequest();

            patientTransferToggle.setBackgroundResource(isChecked ? R.drawable.ngr_settings_kai : R.drawable.ngr_settings_guan);
        } else if (id == R.id.signed) {
            // This branch leaves the background to bindConsultSet, which sets it when the reload
            // after the save completes.
            current.setSignStatus(isChecked);
            SaveConsultSetTask task = new SaveConsultSetTask(this, current);
            task.setSuccessListener(saveCallback);
            task.setFailureListener(failCallback);
            task.sendRequest();
        }
    }

    @Override
    public void handle(View v, Object result) {
        // Only the top bar's left button is handled; it closes the screen.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }

    }

    @Override
    public void resloveIntent(Intent intent) {
        // A missing extra leaves doctor null.
        doctor = (Doctor) intent.getSerializableExtra("doctor");
    }


    @Override
    public Object getInstanceParam(Object fragment) {
        // Exact class match, so only TopbarFragment gets a parameter and any other fragment gets
        // null.
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            p.setText(getText(R.string.ngr_settings_issue_setting).toString());
            return p;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This row and the phone row show a loading toast while consultSet is not loaded yet; the
        // other three rows ignore the click silently.
        if (id == R.id.layout_special_appointment) {//   特需预约
            if (consultSet == null) {
                ToastHelper.showResource(R.string.ngr_settings_person_geting_information, Config.shortTimeout);
                return;
            }
            // Each editor is started with the loaded consultSet. Its results show up through the
            // reload in onResume.
            EditSpecialAppointmentActivity.start(this, consultSet);
        } else if (id == R.id.rl_teletext) {//   图文咨询
            if (consultSet != null) {
                EditGraphicConsultationActivity.start(this, consultSet);
            }
        } else if (id == R.id.rl_phone) {//   电话预约
            if (consultSet == null) {
                ToastHelper.showResource(R.string.ngr_settings_person_geting_information, Config.shortTimeout);
                return;
            }
            EditAppointDetailActivity.start(this, consultSet);
        } else if (id == R.id.rl_profession) {//   专家咨询
            if (consultSet != null) {
                EditProfessionConsultationActivity.start(this, consultSet);
            }
        } else if (id == R.id.rl_recipe) {//   执业处方
            if (consultSet != null) {
                EditRecipeConsultationActivity.start(this, consultSet);
            }
        }
    }

}
