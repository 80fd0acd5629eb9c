/*
 * Fills the health-information section of a patient's health record from response.patient and its
 * healthLog: blood type, body measurements, blood pressure, exposure, allergy, genetic and
 * disability history, and family disease history by relative. onViewCreated caches the TextViews
 * through bindViews, and showHealthInfo must be called after that. Values read from healthLog fall
 * back to "/" when healthLog is null, and coded history fields choose between 有 (has) followed by
 * details and 无 (none). The two static merge helpers replace an "other" choice inside a selection
 * text with the user's own description.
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
 * 健康信息
 *
 */
public class HealthInfoFragment extends SysFragment {

    private TextView bloodText;
    private TextView rhBloodText;
    private TextView heightText;
    private TextView weightText;
    private TextView waistText;
    private TextView hipText;
    private TextView systolicText;
    private TextView diastolicText;
    private TextView exposeHistoryText;
    private TextView allergyHistoryText;
    private TextView geneticHistoryText;
    private TextView deformityText;
    //家族遗传史
    private TextView familyDiseaseText;
    private TextView familySiblingsText;//兄弟姐妹
    private TextView familyFatherText;
    private TextView familyMotherText;
    private TextView familyChildrenText;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_patient_fragment_healthinfo;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews();
    }

    public void bindViews() {
        bloodText = (TextView) findViewById(R.id.tv_blood);
        rhBloodText = (TextView) findViewById(R.id.tv_RH);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        waistText = (TextView) findViewById(R.id.tv_waistline);
        hipText = (TextView) findViewById(R.id.tv_hip);
        systolicText = (TextView) findViewById(R.id.tv_systolic_pressure);
        diastolicText = (TextView) findViewById(R.id.tv_diastolic_pressure);
        exposeHistoryText = (TextView) findViewById(R.id.tv_exposure_history);
        allergyHistoryText = (TextView) findViewById(R.id.tv_drugexposure_history);
        geneticHistoryText = (TextView) findViewById(R.id.tv_genetichistory);
        deformityText = (TextView) findViewById(R.id.tv_deformity);
        familyDiseaseText = (TextView) findViewById(R.id.tv_familly_disease);
        // The four relative rows are appended to in showHealthInfo, so their layout text acts as
        // the label in front of the value.
        familySiblingsText = (TextView) findView(R.id.tv_hasFamilySickSiblings);
        familyFatherText = (TextView) findView(R.id.tv_hasFamilySickFather);
        familyMotherText = (TextView) findView(R.id.tv_hasFamilySickMother);
        familyChildrenText = (TextView) findView(R.id.tv_hasFamilySickChild);
    }

    public void showHealthInfo(GetHealthRecordByMpiIdResponse response) {
        // patient is dereferenced directly, so response and response.patient must be non-null;
        // only healthLog is null-checked.
        Patient patient = response.patient;

        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }

        //RH血型
        if (patient.healthLog != null && !StringUtils.isEmpty(patient.healthLog.rhBloodText)) { //RH血型
            // RH type lives on healthLog, so a null healthLog shows "/" even if other patient
            // fields are present.
            rhBloodText.setText(patient.healthLog.rhBloodText);
        } else {
            rhBloodText.setText("/");
        }
        //身高
        if (StringUtils.isEmpty(patient.height)) {
            heightText.setText("/");
        } else {
            // Height and weight are shown with their units, " cm" and " kg", after a single space.
            heightText.setText(patient.height + " cm");
        }

        //体重
        if (StringUtils.isEmpty(patient.weight)) {
            weightText.setText("/");
        } else {
            weightText.setText(patient.weight + " kg");
        }

        //腰围 疑似多数为 "120.0" 加了.0 先去掉
        if (patient.healthLog != null && !StringUtils.isEmpty(patient.healthLog.waist)) {
            // split takes a regex, hence the escaped dot. "120.0" splits to ["120","0"] and shows
            // "120 cm"; "120.5" keeps "120.5 cm"; "120." splits to ["120"] only, fails the length
            // check and shows "120. cm".
            if (patient.healthLog.waist.contains(".")) {
                String[] waistArr = patient.healthLog.waist.split("\\.");
                if (waistArr != null && waistArr.length > 1 && waistArr[1].matches("0+")) {
                    waistText.setText(waistArr[0] + " cm");
                } else {
                    waistText.setText(patient.healthLog.waist + " cm");
                }
            } else {
                waistText.setText(patient.healthLog.waist + " cm");
            }
        } else {
            waistText.setText("/");
        }

        //臀围 疑似多数为 "120.0" 加了.0 先去掉
        if (patient.healthLog != null && !StringUtils.isEmpty(patient.healthLog.hip)) {
            // Same trailing-zero rule as waist: "95.00" shows "95 cm".
            if (patient.healthLog.hip.contains(".")) {
                String[] hipArr = patient.healthLog.hip.split("\\.");
                if (hipArr != null && hipArr.length > 1 && hipArr[1].matches("0+")) {
                    hipText.setText(hipArr[0] + " cm");
                } else {
                    hipText.setText(patient.healthLog.hip + " cm");
                }
            } else {
                hipText.setText(patient.healthLog.hip + " cm");
            }
        } else {
            hipText.setText("/");
        }

        //血压（收缩)
        if (patient.healthLog != null && !StringUtils.isEmpty(patient.healthLog.systolic)) {
            // Systolic and diastolic values each get " mmHg" and fall back to "/" separately.
            systolicText.setText(patient.healthLog.systolic + " mmHg");
        } else {
            systolicText.setText("/");
        }

        //血压（舒张)
        if (patient.healthLog != null && !StringUtils.isEmpty(patient.healthLog.diastolic)) {
            diastolicText.setText(patient.healthLog.diastolic + " mmHg");
        } else {
            diastolicText.setText("/");
        }

        //毒物接触史
        if (patient.healthLog != null && !"1".equals(patient.healthLog.expose)) {
            // Any expose code other than "1", null included, counts as exposure and shows 有 with
            // exposeText on a new line; "1" shows 无, and a null healthLog "/".
            exposeHistoryText.setText("有\n" + patient.healthLog.exposeText);
        } else if (patient.healthLog == null) {
            exposeHistoryText.setText("/");
        } else {
            exposeHistoryText.setText("无");
        }

        //药物过敏史
        if (patient.healthLog != null && !"1".equals(patient.healthLog.hasAllergy)) {
            // Here the "1" case shows hasAllergyText itself instead of a fixed 无; otherwise the
            // text goes through mergeOtherAllergy so that a 其他 choice is replaced by
            // allergyDetail.
            allergyHistoryText.setText("有\n" + mergeOtherAllergy(patient.healthLog.hasAllergyText, patient.healthLog.allergyDetail));
        } else if (patient.healthLog == null) {
            allergyHistoryText.setText("/");
        } else {
            allergyHistoryText.setText(patient.healthLog.hasAllergyText);
        }

        //遗传病史
        if (patient.healthLog != null && patient.healthLog.hasHeredopathia) {
            // Genetic history uses a boolean flag rather than a string code, so only true shows 有
            // with heredopathiaDetail.
            geneticHistoryText.setText("有\n" + patient.healthLog.heredopathiaDetail);
        } else if (patient.healthLog == null) {
            geneticHistoryText.setText("/");
        } else {
            geneticHistoryText.setText("无");
        }

        //残疾情况
        if (patient.healthLog != null && !"8".equals(patient.healthLog.hasDisability)) {
            // Disability code "8" shows 无; any other code shows 有 with the selection text, where
            // 其他残疾 is replaced by disabilityDetail.
            deformityText.setText("有\n" + mergeOtherDisability(patient.healthLog.hasDisabilityText, patient.healthLog.disabilityDetail));
        } else if (patient.healthLog == null) {
            deformityText.setText("/");
        } else {
            deformityText.setText("无");
        }

        //家族疾病遗传史
        if (patient.healthLog == null) {
            // The summary starts as 无 ("/" with no healthLog), and each relative block below that
            // finds a flag other than "1" switches it to 有, so it must be set before those blocks.
            familyDiseaseText.setText("/");
        } else {
            familyDiseaseText.setText("无");
        }
        //兄弟姐妹
        if (patient.healthLog != null && !"1".equals(patient.healthLog.hasFamilySickSiblings)) {
            // Each relative row appends the merged text after its label, reusing mergeOtherAllergy
            // for the 其他 replacement; a flag of "1" or a null healthLog hides the row.
            familySiblingsText.setText(familySiblingsText.getText() + mergeOtherAllergy(patient.healthLog.hasFamilySickSiblingsText, patient.healthLog.familySickSiblingsDetail));
            familyDiseaseText.setText("有");
        } else {
            familySiblingsText.setVisibility(View.GONE);
        }

        //子女
        if (patient.healthLog != null && !"1".equals(patient.healthLog.hasFamilySickChildren)) {
            // Children follow the same rule as siblings, using the children flag, text and detail.
            familyChildrenText.setText(familyChildrenText.getText() + mergeOtherAllergy(patient.healthLog.hasFamilySickChildrenText, patient.healthLog.familySickChildrenDetail));
            familyDiseaseText.setText("有");
        } else {
            familyChildrenText.setVisibility(View.GONE);
        }

        //父亲
        if (patient.healthLog != null && !"1".equals(patient.healthLog.hasFamilySickFather)) {
            // Father and mother follow the same rule; any one of the four relatives with a flag
            // other than "1" is enough to make the summary 有.
            familyFatherText.setText(familyFatherText.getText() + mergeOtherAllergy(patient.healthLog.hasFamilySickFatherText, patient.healthLog.familySickFatherDetail));
            familyDiseaseText.setText("有");
        } else {
            familyFatherText.setVisibility(View.GONE);
        }

        //母亲
        if (patient.healthLog != null && !"1".equals(patient.healthLog.hasFamilySickMother)) {
            familyMotherText.setText(familyMotherText.getText() + mergeOtherAllergy(patient.healthLog.hasFamilySickMotherText, patient.healthLog.familySickMotherDetail));
            familyDiseaseText.setText("有");
        } else {
            familyMotherText.setVisibility(View.GONE);
        }


        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }
        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }
        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }
        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }
        //血型
        if (StringUtils.isEmpty(patient.bloodText)) {
            bloodText.setText("/");
        } else {
            bloodText.setText(patient.bloodText);
        }

    }

    /**
     * 如果有其他选项，则用户补充的描述代替
     *
     * @param text        过敏原的具体名称 ，其他  XXXX
     * @param otherAllery : 用户补充的描述
     */
    public static String mergeOtherAllergy(String text, String otherAllery) {
        // When either argument is empty there is nothing to substitute, so text is returned
        // unchanged, possibly null or empty.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(otherAllery)) {
            return text;
        }
        // Exactly 其他, ignoring surrounding spaces, yields only the user's description.
        if (text.trim().equals("其他")) {
            return otherAllery;
        }
        StringBuilder builder = new StringBuilder();
        if (text.contains("其他")) {
            // Every occurrence is replaced: "A，其他" with "B" becomes "A，B".
            text = text.replace("其他", otherAllery);
            return text;
        }
        return text;
    }

    /**
     * 如果有其他选项，则用户补充的描述代替
     *
     * @param text            残疾情况
     * @param otherDisability：用户补充的描述
     */
    public static String mergeOtherDisability(String text, String otherDisability) {
        // Same logic as mergeOtherAllergy, but only the full phrase 其他残疾 is matched; a bare 其他
        // stays as it is.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(otherDisability)) {
            return text;
        }
        if (text.trim().equals("其他残疾")) {
            return otherDisability;
        }
        StringBuilder builder = new StringBuilder();
        if (text.contains("其他残疾")) {
            text = text.replace("其他残疾", otherDisability);
            return text;
        }
        return text;
    }

}
