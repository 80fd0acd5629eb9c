/*
 * Fills the behaviour-habit section of a patient's health record (smoking, drinking, exercise,
 * diet and sleep) from a GetHealthRecordByMpiIdResponse. getLayoutResource supplies the layout,
 * onViewCreated caches its TextViews through bindViews, and showActionHabit must be called after
 * that, since it writes into those cached fields. Most detail rows are filled by appending a value
 * to the text the view already holds, so the layout's label stays in front. Missing values become
 * "/" and rows that don't apply are hidden with GONE. Coded fields are compared as strings against
 * literals, so a null code matches none of them.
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

import eh.entity.mpi.ActionHabit;

/**
 * 健康档案行为习惯
 *
 */
public class ActionHabitFragment extends SysFragment {

    /**
     * Views cached by bindViews; they stay null until onViewCreated has run, so showActionHabit
     * called before that would throw on the first setText.
     */
    private TextView smokeText;
    private TextView startSmokeTime;
    private TextView endSmokeTime;
    private TextView smokeFrequency;
    private TextView smokeDuration;
    private TextView alcoholText;
    private TextView alcoholType;
    private TextView alcoholFrequency;
    private TextView alcoholRate;
    private TextView endAlcoholTime;
    private TextView trainingText;
    private TextView trainingDetail;
    private TextView trainingTime;
    private TextView trainingType;
    private TextView eatingType;
    private TextView eatingFrequency;
    private TextView sleepTime;
    private TextView sleepNormal;

    @Override
    public int getLayoutResource() {
        // Layout whose tv_ ids bindViews looks up for the smoking, drinking, exercise, diet and
        // sleep rows.
        return R.layout.ngr_patient_fragment_previoushistory;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Binding here, once the fragment's view exists, is what lets showActionHabit write into
        // the cached fields later.
        bindViews();
    }

    public void bindViews() {
        smokeText = (TextView) findViewById(R.id.tv_smoke);
        startSmokeTime = (TextView) findViewById(R.id.tv_startSmokeTime);
        endSmokeTime = (TextView) findViewById(R.id.tv_endSmokeTime);
        smokeFrequency = (TextView) findViewById(R.id.tv_smokeFrequency);
        smokeDuration = (TextView) findViewById(R.id.tv_smokeTime);
        alcoholText = (TextView) findViewById(R.id.tv_alcohol);
        alcoholType = (TextView) findViewById(R.id.tv_alcoholType);
        alcoholFrequency = (TextView) findViewById(R.id.tv_alcoholFrequency);
        alcoholRate = (TextView) findViewById(R.id.tv_alcoholRate);
        endAlcoholTime = (TextView) findViewById(R.id.tv_endAlcoholTime);
        trainingText = (TextView) findViewById(R.id.tv_training);
        trainingDetail = (TextView) findViewById(R.id.tv_trainingDetail);
        trainingTime = (TextView) findViewById(R.id.tv_trainingTime);
        trainingType = (TextView) findViewById(R.id.tv_trainingType);
        eatingType = (TextView) findViewById(R.id.tv_EatingType);
        eatingFrequency = (TextView) findViewById(R.id.tv_eatingFraquency);
        sleepTime = (TextView) findViewById(R.id.tv_sleepTime);
        sleepNormal = (TextView) findViewById(R.id.tv_sleepNormal);
    }

    public void showActionHabit(GetHealthRecordByMpiIdResponse response) {
        // patient is dereferenced without a check, so response and response.patient must be
        // non-null; only actionHabit itself may be null.
        ActionHabit actionHabit = response.patient.actionHabit;
        if (actionHabit == null) {
            // With no habit record, both headline rows show "/" and the smoking, drinking and
            // exercise detail rows are hidden; the diet and sleep rows stay visible and get "/"
            // appended further down.
            smokeText.setText("/");
            alcoholText.setText("/");
            startSmokeTime.setVisibility(View.GONE);
            endSmokeTime.setVisibility(View.GONE);
            smokeFrequency.setVisibility(View.GONE);
            smokeDuration.setVisibility(View.GONE);
            alcoholType.setVisibility(View.GONE);
            alcoholFrequency.setVisibility(View.GONE);
            alcoholRate.setVisibility(View.GONE);
            endSmokeTime.setVisibility(View.GONE);
            endAlcoholTime.setVisibility(View.GONE);
            trainingDetail.setVisibility(View.GONE);
            trainingTime.setVisibility(View.GONE);
            trainingType.setVisibility(View.GONE);
        } else {
            // The two headline rows are set directly, replacing the layout text, unlike the detail
            // rows below, which append to it.
            smokeText.setText(actionHabit.smokeText);
            alcoholText.setText(actionHabit.alcoholText);
            // Smoke codes "2" and "4" hide all four smoking detail rows; any other code, null
            // included, leaves them for the later checks.
            if ("2".equals(actionHabit.smoke) || "4".equals(actionHabit.smoke)) {
                startSmokeTime.setVisibility(View.GONE);
                endSmokeTime.setVisibility(View.GONE);
                smokeFrequency.setVisibility(View.GONE);
                smokeDuration.setVisibility(View.GONE);
            }

            // Same rule for drinking: "2" or "4" hides the four drinking detail rows.
            if ("2".equals(actionHabit.alcohol) || "4".equals(actionHabit.alcohol)) {
                alcoholType.setVisibility(View.GONE);
                alcoholFrequency.setVisibility(View.GONE);
                alcoholRate.setVisibility(View.GONE);
                endAlcoholTime.setVisibility(View.GONE);
            }

            // Runs after the block above, so for "2" or "4" the row is already gone; for any other
            // code except "3", such as "1", only this check hides it, and "3" keeps it visible.
            if (!"3".equals(actionHabit.alcohol)){ //饮酒 戒酒 有 戒酒年限
                endAlcoholTime.setVisibility(View.GONE);
            }

            if (!"3".equals(actionHabit.smoke)) {  //吸烟 戒烟 有 戒烟年限
                endSmokeTime.setVisibility(View.GONE);
            }
        }
        //吸烟
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.startSmokeTime)) {
            // Each detail row appends onto its current text, so this assumes one call per created
            // view; a second call would add a second suffix. Year-valued fields get the 年 (year)
            // unit.
            startSmokeTime.setText(startSmokeTime.getText() + actionHabit.startSmokeTime + "年");
        } else {
            // Hidden rows still receive the "/" suffix; it only shows if the row is visible.
            startSmokeTime.setText(startSmokeTime.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.endSmokeTime)) {
            endSmokeTime.setText(endSmokeTime.getText() + actionHabit.endSmokeTime + "年");
        } else {
            endSmokeTime.setText(endSmokeTime.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.smokeFrequencyText)) {
            smokeFrequency.setText(smokeFrequency.getText() + actionHabit.smokeFrequencyText);
        } else {
            smokeFrequency.setText(smokeFrequency.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.smokeTime)) {
            // smokeTime is shown as a count of years: "5" becomes the label followed by "5年".
            smokeDuration.setText(smokeDuration.getText() + actionHabit.smokeTime + "年");
        } else {
            smokeDuration.setText(smokeDuration.getText() + "/");
        }

        //饮酒
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.alcoholTypeText)) {
            // The drinking type, frequency and rate are appended as text with no unit.
            alcoholType.setText(alcoholType.getText() + actionHabit.alcoholTypeText);
        } else {
            alcoholType.setText(alcoholType.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.alcoholFrequencyText)) {
            alcoholFrequency.setText(alcoholFrequency.getText() + actionHabit.alcoholFrequencyText);
        } else {
            alcoholFrequency.setText(alcoholFrequency.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.alcoholRateText)) {
            alcoholRate.setText(alcoholRate.getText() + actionHabit.alcoholRateText);
        } else {
            alcoholRate.setText(alcoholRate.getText() + "/");
        }

        //戒酒
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.endAlcoholTime)) { //戒酒
            // Shown only when alcohol is "3", since the earlier checks hide this row for every
            // other code.
            endAlcoholTime.setText(endAlcoholTime.getText() + actionHabit.endAlcoholTime + "年");
        } else {
            endAlcoholTime.setText(endAlcoholTime.getText() + "/");
        }

        //体育锻炼
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.trainingText)) {
            // Only training code "1" fills the three detail rows; any other code with a non-empty
            // trainingText shows the headline and hides them.
            if ("1".equals(actionHabit.training)) {
                trainingText.setText(actionHabit.trainingText);
                // Each of the three detail rows falls back to "/" on its own when its text is
                // empty.
                if (StringUtils.isEmpty(actionHabit.trainingDetailText)) {
                    trainingDetail.setText(trainingDetail.getText() + "/");
                } else {
                    trainingDetail.setText(trainingDetail.getText() + actionHabit.trainingDetailText);
                }
                if (StringUtils.isEmpty(actionHabit.trainingTimeText)) {
                    trainingTime.setText(trainingTime.getText() + "/");
                } else {
                    trainingTime.setText(trainingTime.getText() + actionHabit.trainingTimeText);
                }
                if (StringUtils.isEmpty(actionHabit.trainingTypeText)) {
                    trainingType.setText(trainingType.getText() + "/");
                } else {
                    trainingType.setText(trainingType.getText() + actionHabit.trainingTypeText);
                }
            } else {
                // Training codes other than "1" keep the headline text but hide the detail, time
                // and type rows.
                trainingText.setText(actionHabit.trainingText);
                trainingDetail.setVisibility(View.GONE);
                trainingTime.setVisibility(View.GONE);
                trainingType.setVisibility(View.GONE);
            }
        } else {
            // Reached for a null record or an empty trainingText; only the headline is set, so the
            // detail rows are hidden in the null case and otherwise keep just their layout text.
            trainingText.setText("/");
        }

        //饮食习惯
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.eatingTypeText)) { //饮食类别
            eatingType.setText(eatingType.getText() + actionHabit.eatingTypeText);
        } else {
            eatingType.setText(eatingType.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.eatingFrequency)) { //每顿摄入量
            // Intake gets the 克/次 (grams per time) unit: "200" becomes the label followed by
            // "200克/次".
            eatingFrequency.setText(eatingFrequency.getText() + actionHabit.eatingFrequency + "克/次");
        } else {
            eatingFrequency.setText(eatingFrequency.getText() + "/");
        }

        //睡眠状况
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.sleepTimeText)) { //睡眠时间
            // Sleep time and whether sleep is normal are appended as text, each falling back to
            // "/".
            sleepTime.setText(sleepTime.getText() + actionHabit.sleepTimeText);
        } else {
            sleepTime.setText(sleepTime.getText() + "/");
        }
        if (actionHabit != null && !StringUtils.isEmpty(actionHabit.sleepingNormalText)) { //睡眠是否正常
            sleepNormal.setText(sleepNormal.getText() + actionHabit.sleepingNormalText);
        } else {
            sleepNormal.setText(sleepNormal.getText() + "/");
        }
    }


}
