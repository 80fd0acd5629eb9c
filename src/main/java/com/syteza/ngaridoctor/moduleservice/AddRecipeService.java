/*
 * ARouter provider contract for starting the new-prescription screen; each of the three overloads
 * takes the launching Activity plus the data its own entry point supplies, and none returns a
 * result to the caller.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;

import eh.entity.mpi.Patient;

public interface AddRecipeService extends IProvider {

    //从会话查询 新建处方
    void startActivity(Activity activity, RecipeDetailModel mRecipeDetailModel, boolean isConsultRecipe);
    //从患者管理 新建处方
    void startActivity(Activity activity, Patient mPatient,boolean  isCheckPatient, boolean isConsultRecipe,String consultId);
    //从没有会话 新建处方
    void startActivity(Activity activity, boolean  isCheckPatient);
}
