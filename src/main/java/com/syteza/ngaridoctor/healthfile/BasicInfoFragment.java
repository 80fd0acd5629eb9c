/*
 * Fills the basic-information section of a patient's health record: birthplace, education,
 * ethnicity, nationality, marital status, job, household type, residence and payment category.
 * onViewCreated caches the TextViews through bindViews, and showBasicInfo, called after that,
 * writes each view from response.patient. Unlike the detail rows of the habit section, every view
 * here has its text replaced, and an empty value shows "/".
 */
package com.syteza.ngaridoctor.healthfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response.GetHealthRecordByMpiIdResponse;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.Patient;

/**
 * 基础信息
 *
 */
public class BasicInfoFragment extends SysFragment {

    private TextView educationText;
    private TextView nationText;
    private TextView nationalityText;
    private TextView marryText;
    private TextView jobText;
    private TextView houseTypeText;
    private TextView residentTypeText;
    private TextView birthAddressText;
    private TextView payTypeText;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_patient_fragment_patient_basicinfo;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews();
    }

    public void bindViews() {
        educationText = (TextView) findViewById(R.id.tv_education);
        nationText = (TextView) findViewById(R.id.tv_nation);
        nationalityText = (TextView) findViewById(R.id.tv_nationality);
        marryText = (TextView) findViewById(R.id.tv_marry);
        jobText = (TextView) findViewById(R.id.tv_profersion);
        houseTypeText = (TextView) findViewById(R.id.tv_housetype);
        residentTypeText = (TextView) findViewById(R.id.tv_residentType);
        birthAddressText = (TextView) findViewById(R.id.tv_birthaddress);
        payTypeText = (TextView) findViewById(R.id.tv_paytype);
    }

    public void showBasicInfo(GetHealthRecordByMpiIdResponse response) {
        // patient is dereferenced field by field, so response and response.patient must be
        // non-null.
        Patient patient = response.patient;
        //出生地
        if (StringUtils.isEmpty(patient.birthPlaceDetail) && StringUtils.isEmpty(patient.birthPlaceText)) {
            birthAddressText.setText("/");
        } else {
            // The emptiness test uses birthPlaceDetail and birthPlaceText, while the text shown
            // joins fullBirthPlace and birthPlaceDetail, with a null part read as an empty string.
            birthAddressText.setText((patient.fullBirthPlace == null ? "" : patient.fullBirthPlace)
                    + (patient.birthPlaceDetail == null ? "" : patient.birthPlaceDetail));
        }

        //文化状况
        if (StringUtils.isEmpty(patient.educationText)) {
            educationText.setText("/");
        } else {
            educationText.setText(patient.educationText);
        }

        //民族
        if (StringUtils.isEmpty(patient.nationText)) {
            nationText.setText("/");
        } else {
            nationText.setText(patient.nationText);
        }

        //国籍
        if (StringUtils.isEmpty(patient.countryText) && StringUtils.isEmpty(patient.countryItem)) {
            // These three ifs are separate, not an else chain: a country code of "0" or "1"
            // overrides the "/" set here, and with any other code and some country text present
            // the view keeps its previous text.
            nationalityText.setText("/");
        }
        if ("0".equals(patient.getCountry())){
            nationalityText.setText(patient.countryText);
        }
        if ("1".equals(patient.getCountry())){
            // For code "1" an empty countryItem shows 其他 (other) rather than "/".
            nationalityText.setText(StringUtils.isEmpty(patient.countryItem)? "其他":patient.countryItem);
        }

        //婚姻状况
        if (StringUtils.isEmpty(patient.marryText)) {
            marryText.setText("/");
        } else {
            marryText.setText(patient.marryText);
        }

        //职业
        if (StringUtils.isEmpty(patient.jobText)) {
            jobText.setText("/");
        } else {
            jobText.setText(patient.jobText);
        }

        //户籍类型
        if (StringUtils.isEmpty(patient.houseHoldText)) {
            houseTypeText.setText("/");
        } else {
            houseTypeText.setText(patient.houseHoldText);
        }

        //居住类型
        String addressStr = (StringUtils.isEmpty(patient.residentText) ? "/" : patient.residentText)
                + "\n" + (StringUtils.isEmpty(patient.getAddress()) ? "" : patient.getAddress());
        // Residence type and address share one view on two lines: an empty residentText with
        // address "X" gives "/\nX", and an empty address leaves a trailing newline.
        residentTypeText.setText(addressStr);

        //费用类别
        if (StringUtils.isEmpty(patient.docPayTypeText)) {
            // The payment category shows docPayTypeText, or "/" when it is empty.
            payTypeText.setText("/");
        } else {
            payTypeText.setText(patient.docPayTypeText);
        }
    }
}
