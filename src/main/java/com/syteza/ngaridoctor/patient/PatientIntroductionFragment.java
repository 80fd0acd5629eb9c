/*
 * Shows a patient's photo, name, type, sex and age in a header card and routes four link taps to
 * the health indicator, health record, /emr/main route and form history screens. The host must
 * call setPatient after the views are bound, because refreshViews writes into them straight away.
 * setFollowUp supplies the value forwarded to the health record screen. When AppSession is not
 * enabled, onCreateView returns before binding views or click handlers.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PatientIntroductionFragment extends SysFragment {
    private ImageView photoView;
    private TextView nameView;
    private TextView typeView;
    private TextView sexView;
    private TextView ageView;
    private Patient patient;
    private FollowUpResponse followUp;

    @Override
    protected void init(Object param) {
        layoutId = ((PatientIntroductionParam) param).getLayoutId();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_patient_fragment_patient_introduction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // In this state the views stay unbound, so setPatient must not be called.
        if (!AppSession.getInstance().isEnabled())
            return mRootView;

        bindViews(mRootView);

        setClickableItems(new int[]{R.id.tv_vs, R.id.tv_healthcard, R.id.tv_electric, R.id.tv_form});
        return mRootView;
    }

    private void bindViews(View v) {
        photoView = (ImageView) v.findViewById(R.id.img_pi_Patient);
        nameView = (TextView) v.findViewById(R.id.tv_pi_name);
        typeView = (TextView) v.findViewById(R.id.tv_pi_type);
        sexView = (TextView) v.findViewById(R.id.tv_pi_sex);
        ageView = (TextView) v.findViewById(R.id.tv_pi_age);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppSession.getInstance().isActivityAllowed(mActivity)) return;

    }

    /**
     * Stores the patient and fills the views immediately, so it must come after onCreateView has
     * bound them.
     */
    public void setPatient(Patient patient) {
        this.patient = patient;

        refreshViews();
    }

    private void refreshViews() {
        // Reads the patient's type text, sex code and a yyyy-MM-dd birthday; age starts empty and
        // is filled only when the birthday parses.
        String type = patient.getPatientTypeText();
        String sex = patient.getPatientSex();
        String age = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (!StringUtils.isEmpty(patient.getBirthday())) {
            try {
                // E.g. "1980-05-02" parses to a Date that DateUtils.calculateAge turns into the
                // age text; a parse failure leaves age empty, which hides the age view.
                Date date = sdf.parse(patient.getBirthday());
                age = DateUtils.calculateAge(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        PatientAvatarLoader.loadPatientAvatarCircle(mActivity, patient, photoView);

        nameView.setText(patient.getPatientName());

        if (StringUtils.isEmpty(age)) {
            ageView.setVisibility(View.GONE);
        } else {
            ageView.setVisibility(View.VISIBLE);
            // Appends the localized age unit after the number.
            ageView.setText(age + getActivity().getString(R.string.ngr_patient_age_type_sui));
        }

        typeView.setText(type);

        if (StringUtils.isEmpty(sex)) {
            sexView.setVisibility(View.GONE);
        } else {
            sexView.setVisibility(View.VISIBLE);
            // Sex code "1" shows male; any other non-empty value shows female.
            if ("1".equals(sex)) {
                sexView.setText(R.string.ngr_patient_sex_male);
            } else {
                sexView.setText(R.string.ngr_patient_sex_female);
            }
        }
    }

    public static class PatientIntroductionParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_electric) {
            // Passes the whole Patient as a serializable extra to the /emr/main route.
            ARouter.getInstance().build("/emr/main").withSerializable("patient", patient).navigation(getActivity());
        } else if (v.getId() == R.id.tv_healthcard) {
            // The health record needs an ID card number; without one a toast is shown and nothing
            // opens.
            if (StringUtils.isEmpty(patient.getIdcard())) {
                ToastHelper.show("该患者未完善信息,暂无法查看", Toast.LENGTH_SHORT);
                return;
            }
            // followUp is null here unless setFollowUp was called first.
            HealthRecordActivity.start(mActivity, patient.getMpiId(), followUp);
        } else if (v.getId() == R.id.tv_vs) {
            PatientHealthIndicatorActivity.start(getActivity(), patient.getMpiId());
        } else if (v.getId() == R.id.tv_form) {
            HistoryFormActivity.start(getActivity(), patient.getMpiId(), patient.getPatientName(), 0, false);
        }
    }

    /**
     * Only stores the value; it is read when the health card link is tapped.
     */
    public void setFollowUp(FollowUpResponse followUp) {
        this.followUp = followUp;
    }
}
