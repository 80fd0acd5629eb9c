/*
 * ARouter provider contract for moving from a consultation detail response into the prescription
 * flow and for checking a patient before prescribing; the second goToRecipe overload differs from
 * the first only by its trailing fromType string.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;

import eh.entity.mpi.Patient;

public interface BaseRecipeService extends IProvider {
    //跳去处方
    void goToRecipe(Activity activity, GetConsultDetailByIdResponse response, int requestCode, boolean isDoubleByDoctorAndPatient);
    //跳去处方
    void goToRecipe(Activity activity, GetConsultDetailByIdResponse response, int requestCode, boolean isDoubleByDoctorAndPatient,String fromType);
    //判断患者信息：未实名认证，提示进入实名认证页面
    void checkPatientID(Activity activity, int appointRecipeId, Patient mPatient);
}
