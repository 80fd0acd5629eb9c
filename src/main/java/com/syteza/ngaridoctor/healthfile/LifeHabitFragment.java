/*
 * Fills the living-environment section of a patient's health record (kitchen exhaust, fuel type,
 * drinking water, toilet and poultry) from response.patient.lifeHabit. onViewCreated caches the
 * five TextViews through bindViews, and showLifeHabit, called after that, sets each view to its
 * text field, or "/" when that field is empty.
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

import eh.entity.base.LifeHabit;

/**
 * 健康档案生活方式
 *
 */
public class LifeHabitFragment extends SysFragment {

    private TextView kitchenText;
    private TextView fuelTypeText;
    private TextView drinkingWaterText;
    private TextView toiletText;
    private TextView birdText;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_patient_fragment_lifestyle;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        kitchenText = (TextView) findViewById(R.id.tv_kitchen);
        fuelTypeText = (TextView) findViewById(R.id.tv_fuelType);
        drinkingWaterText = (TextView) findViewById(R.id.tv_drinking_water);
        toiletText = (TextView) findViewById(R.id.tv_toilet);
        birdText = (TextView) findViewById(R.id.tv_bird);
    }

    public void showLifeHabit(GetHealthRecordByMpiIdResponse response) {
        // response and response.patient are dereferenced without a check and must be non-null.
        LifeHabit lifeHabit = response.patient.lifeHabit;
        if (lifeHabit == null) {
            // With no lifeHabit record the method returns before touching any view, so the rows
            // keep their layout text instead of showing "/".
            return;
        }

        //厨房排风
        if (StringUtils.isEmpty(lifeHabit.kitchenExhaustText)) {
            // Each row has its text replaced rather than appended to, so calling showLifeHabit
            // again gives the same result.
            kitchenText.setText("/");
        } else {
            kitchenText.setText(lifeHabit.kitchenExhaustText);
        }

        //燃料类型
        if (StringUtils.isEmpty(lifeHabit.fuelTypeText)) {
            fuelTypeText.setText("/");
        } else {
            fuelTypeText.setText(lifeHabit.fuelTypeText);
        }

        //饮水
        if (StringUtils.isEmpty(lifeHabit.drinkWaterText)) {
            drinkingWaterText.setText("/");
        } else {
            drinkingWaterText.setText(lifeHabit.drinkWaterText);
        }

        //厕所
        if (StringUtils.isEmpty(lifeHabit.toiletText)) {
            toiletText.setText("/");
        } else {
            toiletText.setText(lifeHabit.toiletText);
        }

        //禽类
        if (StringUtils.isEmpty(lifeHabit.birdText)) {
            birdText.setText("/");
        } else {
            birdText.setText(lifeHabit.birdText);
        }
    }

}
